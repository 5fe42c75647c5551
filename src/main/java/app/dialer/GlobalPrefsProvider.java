/*
 * Supplies the private GlobalSettings preferences, read from device-protected storage on API 24
 * and later so they are available before the user unlocks, else from normal app storage.
 */
package app.dialer;

import android.content.Context;
import android.os.Build;

import zendevex.zendevex.MyApp;

import kotlin.jvm.functions.Function0;

public final class GlobalPrefsProvider implements Function0 {

    @Override
    public Object invoke() {
        Context context;

        if (Build.VERSION.SDK_INT < 24) {
            context = MyApp.appContext;
        } else {
            context = MyApp.appContext.createDeviceProtectedStorageContext();
        }
        return context.getSharedPreferences("GlobalSettings", Context.MODE_PRIVATE);
    }
}
