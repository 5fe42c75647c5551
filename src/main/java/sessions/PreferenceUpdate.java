package sessions;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Writes one preference inside a DataStore edit, then refreshes the store's cached SessionConfigs
 * from the edited preferences.
 */
public final class PreferenceUpdate extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Preferences.Key key;
    public Object preferences;
    public final SettingsPreferencesStore configRepository;
    public final Object value;

    public PreferenceUpdate(Object obj, Preferences.Key preferenceKey, SettingsPreferencesStore settingsPreferencesStore, Continuation continuation) {
        super(2, continuation);
        this.value = obj;
        this.key = preferenceKey;
        this.configRepository = settingsPreferencesStore;
    }

    /**
     * Binds the preferences passed in for this edit to a fresh copy and keeps value, key and
     * store.
     */
    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        PreferenceUpdate preferenceUpdate = new PreferenceUpdate(this.value, this.key, this.configRepository, continuation);
        preferenceUpdate.preferences = obj;
        return preferenceUpdate;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((PreferenceUpdate) create((MutablePreferences) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        MutablePreferences mutablePreferences = (MutablePreferences) this.preferences;
        Object obj2 = this.value;
        Preferences.Key preferenceKey = this.key;
        // A non-null value sets the key, and null removes it.
        if (obj2 != null) {
            mutablePreferences.set(preferenceKey, obj2);
        } else {
            // Preferences already handed back to DataStore are frozen, and removing from them
            // throws.
            mutablePreferences.remove(preferenceKey);
        }
        // Rebuild the snapshot from all five keys so configs matches what was just written. Each
        // stored value must have the cast type, or ClassCastException follows.
        SettingsPreferencesStore settingsPreferencesStore = this.configRepository;
        settingsPreferencesStore.getClass();
        Preferences.Key preferenceKey2 = SettingsPreferencesStore.sessionEnabledKey;
        Boolean bool = (Boolean) mutablePreferences.get(preferenceKey2);
        Preferences.Key preferenceKey3 = SettingsPreferencesStore.sessionSamplingRateKey;
        Double d = (Double) mutablePreferences.get(preferenceKey3);
        Integer num = (Integer) mutablePreferences.get(SettingsPreferencesStore.sessionRestartTimeoutKey);
        Integer num2 = (Integer) mutablePreferences.get(SettingsPreferencesStore.cacheDurationKey);
        settingsPreferencesStore.configs = new SessionConfigs(bool, d, num, num2, (Long) mutablePreferences.get(SettingsPreferencesStore.cacheUpdatedTimeKey));
        return Unit.INSTANCE;
    }
}
