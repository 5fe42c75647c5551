/*
 * The static initializer runs on first use. It starts from the default locale, registers for
 * configuration callbacks and then applies the language from R.string.local_language; each later
 * configuration change repeats that check.
 */
package app.dialer;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import java.util.Locale;

/**
 * Keeps locale aligned with the language of the app's resources, refreshed on every
 * configuration change.
 */
public final class LocaleTracker implements android.content.ComponentCallbacks {
    public static Locale locale;

    static {
        LocaleTracker localeTracker = new LocaleTracker();
        locale = Locale.getDefault();
        MyApp.instance.registerComponentCallbacks(localeTracker);
        updateLocale();
    }

    public static void updateLocale() {
        final String lang = MyApp.instance.getResources().getString(R.string.local_language);
        // Only the language is compared, so a default locale with a region, such as en_GB, is kept
        // when the resource language is "en".
        if(!locale.getLanguage().equals(lang)) {
            locale = new Locale(lang);
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        updateLocale();
    }

    @Override
    public final void onLowMemory() {
    }
}
