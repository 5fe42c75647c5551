package app.widget.decor;

import android.content.res.ColorStateList;

/**
 * A colour for a row's or view's painted background together with the colour list for what is
 * drawn on it (text, icons): ThemeColors.shadowStyle, or the warning look of a permission row.
 */
public final class DecorColors {
    public final int color;
    public final ColorStateList colors;

    public DecorColors(int color, ColorStateList colors) {
        this.color = color;
        this.colors = colors;
    }

    /**
     * This is the background colour, not colors' own default colour.
     */
    public int getDefaultColor() {
        return color;
    }
}
