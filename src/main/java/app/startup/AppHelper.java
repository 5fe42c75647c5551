package app.startup;

import android.content.Context;

/**
 * The context that the startup jobs of StartupCallable run with.
 */
public final class AppHelper {
    public final Context context;

    /**
     * Keeps the context exactly as passed.
     */
    public AppHelper(Context context) {
        this.context = context;
    }
}
