/*
 * Builds one shared span from the day and night accent colours when the class first loads, so
 * MyApp.instance must already exist then.
 */
package app.ui.dialer;

import android.content.res.Resources;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

public abstract class ResourceStyles {

    public static final TwoStateColorSpan themedStyle;

    static {
        Resources res = MyApp.instance.getResources();
        themedStyle = new TwoStateColorSpan(
                res.getColor(R.color.accent_day),
                res.getColor(R.color.accent_night)
        );
    }
}
