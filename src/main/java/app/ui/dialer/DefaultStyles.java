package app.ui.dialer;

import app.dialer.ThemeColors;

/**
 * Holds one shared span coloured with the day and night hint colours.
 */
public abstract class DefaultStyles {

    public static final TwoStateColorSpan DEFAULT_STYLE =
            new TwoStateColorSpan(ThemeColors.dayHintColor, ThemeColors.nightHintColor);
}
