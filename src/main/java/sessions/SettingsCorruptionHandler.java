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

/**
 * Handles a corruption in the settings DataStore. It logs a warning that names the current
 * process, then returns a replacement value.
 */
public final class SettingsCorruptionHandler extends Lambda implements Function1 {
    public static final SettingsCorruptionHandler INSTANCE = new SettingsCorruptionHandler(1);

    @Override
    public final Object invoke(Object obj) {
        Throwable th = (CorruptionException) obj;
        StringBuilder sb = new StringBuilder("CorruptionException in settings DataStore in ");
        int i = Build.VERSION.SDK_INT;
        // myProcessName exists from API 33 and Application.getProcessName from API 28. Otherwise,
        // or on null, it falls back to Y0.a_2.a(), then to "".
        String str;
        if (i >= 33) {
            str = android.os.Process.myProcessName();
        } else if (i < 28 || (str = Application.getProcessName()) == null) {
            str = ProcessUtils.getMyProcessName();
            if (str == null) {
                str = "";
            }
        }
        sb.append(str);
        sb.append('.');
        Log.w("SessionsSettings", sb.toString(), th);
        return new MutablePreferences(new LinkedHashMap(), true);
    }

    public SettingsCorruptionHandler(int i) {
        super(i);
    }

}
