/*
 * Suspend lambda that edits a MutablePreferences. It stores value under key, or removes key when
 * value is null, and then rebuilds the store's SessionConfigs snapshot from the five settings
 * keys. create copies the captured value, key and store into a fresh instance bound to the
 * preferences it is given, and invoke runs that copy with Unit. There is no suspension point, so
 * invokeSuspend finishes in one call and returns Unit.
 */
package sessions;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class PreferenceUpdate extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Preferences.Key key;
    /**
     * Set only by create. invokeSuspend casts it to MutablePreferences.
     */
    public Object preferences;
    public final SettingsPreferencesStore configRepository;
    public final Object value;

    public PreferenceUpdate(Object value, Preferences.Key key, SettingsPreferencesStore configRepository, Continuation continuation) {
        super(2, continuation);
        this.value = value;
        this.key = key;
        this.configRepository = configRepository;
    }

    @Override
    public final Continuation create(Object preferences, Continuation continuation) {
        PreferenceUpdate update = new PreferenceUpdate(this.value, this.key, this.configRepository, continuation);
        update.preferences = preferences;
        return update;
    }

    @Override
    public final Object invoke(Object preferences, Object continuation) {
        return ((PreferenceUpdate) create((MutablePreferences) preferences, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the value it is resumed with is a failure.
        ResultKt.throwOnFailure(result);
        MutablePreferences mutablePreferences = (MutablePreferences) this.preferences;
        Object value = this.value;
        Preferences.Key key = this.key;
        if (value != null) {
            mutablePreferences.set(key, value);
        } else {
            mutablePreferences.remove(key);
        }
        SettingsPreferencesStore store = this.configRepository;
        store.getClass();
        // Read after the edit, so the snapshot includes the value just written. A key that is
        // absent from the preferences leaves its field null.
        Boolean sessionEnabled = (Boolean) mutablePreferences.get(SettingsPreferencesStore.sessionEnabledKey);
        Double sessionSamplingRate = (Double) mutablePreferences.get(SettingsPreferencesStore.sessionSamplingRateKey);
        Integer sessionRestartTimeout = (Integer) mutablePreferences.get(SettingsPreferencesStore.sessionRestartTimeoutKey);
        Integer cacheDuration = (Integer) mutablePreferences.get(SettingsPreferencesStore.cacheDurationKey);
        store.configs = new SessionConfigs(sessionEnabled, sessionSamplingRate, sessionRestartTimeout, cacheDuration, (Long) mutablePreferences.get(SettingsPreferencesStore.cacheUpdatedTimeKey));
        return Unit.INSTANCE;
    }
}
