package sessions;

import android.util.Log;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.preferences.core.PreferencesKt;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * Session settings kept in a preferences DataStore. configs is refreshed from the stored values
 * inside every edit.
 */
public final class SettingsPreferencesStore {
    /**
     * These key names are what the DataStore saves, so renaming one makes the stored value
     * unreadable under the new name.
     */
    public static final Preferences.Key sessionEnabledKey = PreferencesKeys.booleanKey("firebase_sessions_enabled");
    public static final Preferences.Key sessionSamplingRateKey = PreferencesKeys.doubleKey("firebase_sessions_sampling_rate");
    public static final Preferences.Key sessionRestartTimeoutKey = PreferencesKeys.intKey("firebase_sessions_restart_timeout");
    public static final Preferences.Key cacheDurationKey = PreferencesKeys.intKey("firebase_sessions_cache_duration");
    public static final Preferences.Key cacheUpdatedTimeKey = PreferencesKeys.longKey("firebase_sessions_cache_updated_time");

    public final DataStore dataStore;
    public SessionConfigs configs;

    public SettingsPreferencesStore(DataStore dataStore) {
        this.dataStore = dataStore;
    }

    /**
     * Sets key to value in one edit, or removes it when value is null. A failed write is only
     * logged. A resumed continuation carries its own state, so key and value are then null.
     */
    public final Object update(Preferences.Key key, Object value, Continuation continuation) {
        SettingsUpdateContinuation state;
        // A continuation of this class with the top bit of labelBits set is this same call being
        // resumed. The bit is cleared and its saved label picks the branch.
        if (continuation instanceof SettingsUpdateContinuation && (((SettingsUpdateContinuation) continuation).labelBits & Integer.MIN_VALUE) != 0) {
            state = (SettingsUpdateContinuation) continuation;
            state.labelBits -= Integer.MIN_VALUE;
        } else {
            state = new SettingsUpdateContinuation(this, continuation);
        }
        try {
            // Label 0 is a first entry. Label 1 is stored before edit runs, so a resume takes the
            // other branch instead of editing twice.
            if (state.labelBits == 0) {
                state.labelBits = 1;
                Object result = PreferencesKt.edit(this.dataStore, new PreferenceUpdate(value, key, this, null), state);
                // The edit suspended: the marker goes back to the caller, and this method runs
                // again when the edit ends.
                if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return result;
                }
            } else {
                // On resume the edit's outcome is in state.input. A failure is rethrown here so it
                // reaches the same catch as a direct one.
                ResultKt.throwOnFailure(state.input);
            }
        } catch (Exception e) {
            // Only IOException is swallowed. Any other exception, including cancellation, still
            // reaches the caller.
            if (!(e instanceof IOException)) {
                throw e;
            }
            Log.w("SettingsCache", "Failed to update cache config value: " + e);
        }
        return Unit.INSTANCE;
    }
}
