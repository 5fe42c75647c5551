package app.launcher;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Launcher icon sizes before ShortcutManager reports them (API 25).
 */
public final class LauncherIcons {

    /** The launcher's icon edge in pixels; icons are square, so width and height are the same. */
    public static int iconSize(Context context, boolean width) {
        // The width flag has no effect because launcher icons are square.
        return context.getSystemService(ActivityManager.class).getLauncherLargeIconSize();
    }
}
