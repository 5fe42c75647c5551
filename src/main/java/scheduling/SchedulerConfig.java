/*
 * Holds a clock and per-priority backend settings, and computes how long to wait before a retry.
 * equals, hashCode and toString cover both fields.
 */
package scheduling;

import com.google.android.datatransport.Priority;
import com.google.android.datatransport.runtime.time.Clock;

import java.util.HashMap;

public final class SchedulerConfig {
    public final Clock clock;
    public final HashMap values;

    public SchedulerConfig(Clock clock, HashMap values) {
        this.clock = clock;
        this.values = values;
    }

    // Exponential backoff delay for the given attempt, bounded by the configured maximum.
    public final long backoffDelay(Priority priority, long minTimestamp, int attemptNumber) {
        long now = this.clock.getTime();
        // The map must hold an entry for this priority. A missing entry gives null, and the next
        // line then throws.
        BackendConfig backendConfig = (BackendConfig) this.values.get(priority);
        long baseDelay = backendConfig.baseDelay;
        long logBase = baseDelay > 1 ? baseDelay : 2L;
        // For attempt 1 the log argument is 0, the ratio is -0.0, and max makes the factor 1. With
        // baseDelay 1 (log base 2), attempt 2 gives a factor of 13.29 and a delay of (long)(3 *
        // 13.29) = 39. Attempt 3 gives 6.64 and (long)(9 * 6.64) = 59.
        double factor = Math.max(1.0d, Math.log(10000.0d) / Math.log(logBase * (attemptNumber - 1)));
        // Negative once minTimestamp has passed, so it raises the delay only while that time is
        // still ahead.
        long minDelay = minTimestamp - now;
        return Math.min(Math.max((long) (Math.pow(3.0d, attemptNumber - 1) * baseDelay * factor), minDelay), backendConfig.maxDelay);
    }

    @Override
    public final boolean equals(Object other) {
        return other == this || ((other instanceof SchedulerConfig) && this.clock.equals(((SchedulerConfig) other).clock) && this.values.equals(((SchedulerConfig) other).values));
    }

    @Override
    public final int hashCode() {
        return ((this.clock.hashCode() ^ 1000003) * 1000003) ^ this.values.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SchedulerConfig{clock=");
        sb.append(this.clock);
        sb.append(", values=");
        sb.append(this.values);
        sb.append("}");
        return sb.toString();
    }
}
