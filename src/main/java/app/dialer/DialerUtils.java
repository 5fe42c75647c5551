package app.dialer;

import androidx.core.graphics.ColorUtils;

/**
 * Static helpers for the dialer screens and the themed views.
 */
public abstract class DialerUtils {

    public static float currentProgress() {
        return ThemeManager.getThemeProgress();
    }

    /**
     * Blends from one colour to the other by the theme progress: 0 gives from, 1 gives to.
     */
    public static int blendColors(float progress, int from, int to) {
        return ColorUtils.blendARGB(from, to, progress);
    }
}
