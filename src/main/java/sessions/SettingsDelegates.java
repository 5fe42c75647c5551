/*
 * Builds, once when the class loads, a one-element array holding a property reference named
 * dataStore, whose getter takes a Context and returns a DataStore.
 */
package sessions;

import kotlin.jvm.internal.PropertyReference2Impl;
import kotlin.reflect.KProperty;

public final class SettingsDelegates {
    public static final KProperty[] propertyDelegates;

    static {
        PropertyReference2Impl classReference = new PropertyReference2Impl(SettingsDelegates.class, "dataStore", "getDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 0);
        propertyDelegates = new KProperty[]{classReference};
    }
}
