/*
 * Immutable value holding five optional session settings, each null when unset. equals, hashCode
 * and toString all cover every field and accept nulls.
 */
package sessions;

import kotlin.jvm.internal.Intrinsics;

public final class SessionConfigs {
    public final Integer cacheDuration;
    public final Long cacheUpdatedTime;
    public final Boolean sessionEnabled;
    public final Integer sessionRestartTimeout;
    public final Double sessionSamplingRate;

    public SessionConfigs(Boolean sessionEnabled, Double sessionSamplingRate, Integer sessionRestartTimeout, Integer cacheDuration, Long cacheUpdatedTime) {
        this.sessionEnabled = sessionEnabled;
        this.sessionSamplingRate = sessionSamplingRate;
        this.sessionRestartTimeout = sessionRestartTimeout;
        this.cacheDuration = cacheDuration;
        this.cacheUpdatedTime = cacheUpdatedTime;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SessionConfigs)) {
            return false;
        }
        SessionConfigs other = (SessionConfigs) obj;
        // Intrinsics.areEqual counts two nulls as equal and otherwise uses equals, so a null field
        // matches only null.
        return Intrinsics.areEqual(this.sessionEnabled, other.sessionEnabled) && Intrinsics.areEqual(this.sessionSamplingRate, other.sessionSamplingRate) && Intrinsics.areEqual(this.sessionRestartTimeout, other.sessionRestartTimeout) && Intrinsics.areEqual(this.cacheDuration, other.cacheDuration) && Intrinsics.areEqual(this.cacheUpdatedTime, other.cacheUpdatedTime);
    }

    @Override
    public final int hashCode() {
        Boolean sessionEnabled = this.sessionEnabled;
        // A null field adds 0, and each partial sum is multiplied by 31 before the next field is
        // added. With only sessionEnabled = true set, the result is 1231 (Boolean.TRUE's hash)
        // times 31^4, which is 1,136,854,351. With all fields null, the result is 0.
        int hashCode = (sessionEnabled == null ? 0 : sessionEnabled.hashCode()) * 31;
        Double sessionSamplingRate = this.sessionSamplingRate;
        // Double.hashCode and Double.equals both treat 0.0 and -0.0 as different and NaN as equal
        // to itself, so the two methods stay consistent.
        int hashCode2 = (hashCode + (sessionSamplingRate == null ? 0 : sessionSamplingRate.hashCode())) * 31;
        Integer sessionRestartTimeout = this.sessionRestartTimeout;
        int hashCode3 = (hashCode2 + (sessionRestartTimeout == null ? 0 : sessionRestartTimeout.hashCode())) * 31;
        Integer cacheDuration = this.cacheDuration;
        int hashCode4 = (hashCode3 + (cacheDuration == null ? 0 : cacheDuration.hashCode())) * 31;
        Long cacheUpdatedTime = this.cacheUpdatedTime;
        return hashCode4 + (cacheUpdatedTime != null ? cacheUpdatedTime.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // Produces SessionConfigs(sessionEnabled=…, …, cacheUpdatedTime=…), with null printed for
        // unset fields.
        StringBuilder sb = new StringBuilder("SessionConfigs(sessionEnabled=");
        sb.append(this.sessionEnabled);
        sb.append(", sessionSamplingRate=");
        sb.append(this.sessionSamplingRate);
        sb.append(", sessionRestartTimeout=");
        sb.append(this.sessionRestartTimeout);
        sb.append(", cacheDuration=");
        sb.append(this.cacheDuration);
        sb.append(", cacheUpdatedTime=");
        sb.append(this.cacheUpdatedTime);
        sb.append(')');
        return sb.toString();
    }
}
