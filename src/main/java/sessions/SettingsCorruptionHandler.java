package sessions;

import android.app.Application;
import android.os.Build;
import android.util.Log;

/**
 * Handles a corruption in the settings DataStore. It logs a warning that names the current
 * process, then returns a replacement value.
 */
public final class SettingsCorruptionHandler extends v2.h_2 implements u2.l_2 {
    public static final SettingsCorruptionHandler INSTANCE = new SettingsCorruptionHandler(1);

    @Override
    public final Object i(Object obj) {
        Throwable th = (T.a_2) obj;
        StringBuilder sb = new StringBuilder("CorruptionException in settings DataStore in ");
        int i = Build.VERSION.SDK_INT;
        // myProcessName exists from API 33 and Application.getProcessName from API 28. Otherwise,
        // or on null, it falls back to Y0.a_2.a(), then to "".
        String str;
        if (i >= 33) {
            str = android.os.Process.myProcessName();
        } else if (i < 28 || (str = Application.getProcessName()) == null) {
            str = Y0.a_2.a();
            if (str == null) {
                str = "";
            }
        }
        sb.append(str);
        sb.append('.');
        Log.w("SessionsSettings", sb.toString(), th);
        return new W.b_2(true);
    }

    public SettingsCorruptionHandler(int i) {
        super(i);
    }

}
