package sessions;

/**
 * Writes one preference inside a DataStore edit, then refreshes the store's cached SessionConfigs
 * from the edited preferences.
 */
public final class PreferenceUpdate extends o2.g implements u2.p_2 {
    public final W.d_2 key;
    public Object preferences;
    public final SettingsPreferencesStore configRepository;
    public final Object value;

    public PreferenceUpdate(Object obj, W.d_2 preferenceKey, SettingsPreferencesStore settingsPreferencesStore, m2.e continuation) {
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
    public final m2.e b(Object obj, m2.e continuation) {
        PreferenceUpdate preferenceUpdate = new PreferenceUpdate(this.value, this.key, this.configRepository, continuation);
        preferenceUpdate.preferences = obj;
        return preferenceUpdate;
    }

    @Override
    public final Object d(Object obj, Object obj2) {
        return ((PreferenceUpdate) b((W.b_2) obj, (m2.e) obj2)).m(j2.i_2.a);
    }

    @Override
    public final Object m(Object obj) {
        v0.F_2.N(obj);
        W.b_2 mutablePreferences = (W.b_2) this.preferences;
        Object obj2 = this.value;
        W.d_2 preferenceKey = this.key;
        // A non-null value sets the key, and null removes it.
        if (obj2 != null) {
            mutablePreferences.a(preferenceKey, obj2);
        } else {
            // Preferences already handed back to DataStore are frozen, and removing from them
            // throws.
            if (mutablePreferences.b.get()) {
                throw new IllegalStateException("Do mutate preferences once returned to DataStore.");
            }
            mutablePreferences.a.remove(preferenceKey);
        }
        // Rebuild the snapshot from all five keys so configs matches what was just written. Each
        // stored value must have the cast type, or ClassCastException follows.
        SettingsPreferencesStore settingsPreferencesStore = this.configRepository;
        settingsPreferencesStore.getClass();
        W.d_2 preferenceKey2 = SettingsPreferencesStore.sessionEnabledKey;
        Boolean bool = (Boolean) mutablePreferences.a.get(preferenceKey2);
        W.d_2 preferenceKey3 = SettingsPreferencesStore.sessionSamplingRateKey;
        Double d = (Double) mutablePreferences.a.get(preferenceKey3);
        Integer num = (Integer) mutablePreferences.a.get(SettingsPreferencesStore.sessionRestartTimeoutKey);
        Integer num2 = (Integer) mutablePreferences.a.get(SettingsPreferencesStore.cacheDurationKey);
        settingsPreferencesStore.configs = new SessionConfigs(bool, d, num, num2, (Long) mutablePreferences.a.get(SettingsPreferencesStore.cacheUpdatedTimeKey));
        return j2.i_2.a;
    }
}
