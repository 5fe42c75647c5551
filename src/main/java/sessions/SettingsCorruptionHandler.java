/*
 * Handler given a CorruptionException from the settings DataStore. It logs a warning that names
 * the current process and returns a new, empty MutablePreferences built on a fresh LinkedHashMap.
 */
package sessions;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.preferences.core.MutablePreferences;

import com.google.android.gms.common.util.ProcessUtils;

import java.util.LinkedHashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class SettingsCorruptionHandler extends Lambda implements Function1 {
    /**
     * One shared instance with arity 1. It keeps no state between calls.
     */
    public static final SettingsCorruptionHandler INSTANCE = new SettingsCorruptionHandler(1);

    @Override
    public final Object invoke(Object corruption) {
        // Any argument other than a CorruptionException fails this cast with ClassCastException.
        Throwable exception = (CorruptionException) corruption;
        StringBuilder message = new StringBuilder("CorruptionException in settings DataStore in ");
        int sdkInt = Build.VERSION.SDK_INT;
        // myProcessName exists from API 33 and Application.getProcessName from API 28. Otherwise,
        // or on null, it falls back to ProcessUtils.getMyProcessName(), then to "".
        String processName;
        if (sdkInt >= 33) {
            processName = android.os.Process.myProcessName();
        } else if (sdkInt < 28 || (processName = Application.getProcessName()) == null) {
            processName = ProcessUtils.getMyProcessName();
            if (processName == null) {
                processName = "";
            }
        }
        message.append(processName);
        message.append('.');
        Log.w("SessionsSettings", message.toString(), exception);
        return new MutablePreferences(new LinkedHashMap(), true);
    }

    public SettingsCorruptionHandler(int arity) {
        super(arity);
    }

}
