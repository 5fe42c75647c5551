/*
 * Holds app-wide colours as statics. The final colours are read from resources once when the class
 * initialises. Other colours and both palettes are fetched on first use and kept. colorForName
 * maps a name to an avatar colour taken from the default palette.
 */
package app.dialer;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;

import compat.AndroidCompat;
import app.widget.decor.DecorColors;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

public abstract class ThemeColors {
    public static int selectedColorIndex;
    public static int[] defaultPalette;
    public static int[] accentPalette;
    public static int nightColorIndex;
    public static int dayColor;
    public static int nightColor;
    public static int accentColorIndex;
    public static int defaultColorIndex;
    public static int shadowIndex;
    public static int tintIndex;
    /**
     * Call-log glyph and missed-call text colours by day and by night (PhoneItemView), loaded on
     * first use; 0 means not loaded yet.
     */
    public static int incomingColorDay, incomingColorNight, outgoingColorDay, outgoingColorNight,
            missedTextColorDay, missedTextColorNight;

    /**
     * Like every final colour below, this is read once during class initialisation, so a later
     * configuration change does not reach these values.
     */
    public static final int dayTextColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.text_primary);
    public static final int nightTextColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.text_secondary);
    public static final int accentColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.accent_color);
    public static final int accentDark = AndroidCompat.getColor(
            MyApp.appContext, R.color.accent_dark);
    public static final int iconColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.icon_color);
    public static final int iconDisabled = AndroidCompat.getColor(
            MyApp.appContext, R.color.icon_disabled);
    public static final int dayLineColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.divider_color);
    public static final int nightLineColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.divider_dark);
    public static final int rippleColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.ripple_color);
    public static final int rippleDark = AndroidCompat.getColor(
            MyApp.appContext, R.color.ripple_dark);
    /**
     * Pairs a single colour with a colour-state list in one DecorColors object.
     */
    public static final DecorColors shadowStyle = new DecorColors(
            AndroidCompat.getColor(MyApp.appContext, R.color.shadow_color),
            AndroidCompat.getColorStateList(MyApp.appContext, R.color.shadow_text_color));
    public static final int selectorColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.selector_color);
    public static final int selectorDark = AndroidCompat.getColor(
            MyApp.appContext, R.color.selector_dark);
    public static final int badgeColor = AndroidCompat.getColor(
            MyApp.appContext, R.color.badge_color);
    public static final int badgeDark = AndroidCompat.getColor(
            MyApp.appContext, R.color.badge_dark);

    /** Page background by day and by night: windows, dialogs, list headers. */
    public static final int dayBackgroundColor = AndroidCompat.getColor(
            MyApp.instance, R.color.background_day);
    public static final int nightBackgroundColor = AndroidCompat.getColor(
            MyApp.instance, R.color.background_night);
    /** The bars by day and by night: the bottom bar and the top bar's progress track. */
    public static final int dayBarColor = AndroidCompat.getColor(
            MyApp.instance, R.color.bar_day);
    public static final int nightBarColor = AndroidCompat.getColor(
            MyApp.instance, R.color.bar_night);
    /** Hint text by day and by night (the same as ThresholdEditText's hint colours). */
    public static final int dayHintColor = AndroidCompat.getColor(
            MyApp.instance, R.color.hint_day);
    public static final int nightHintColor = AndroidCompat.getColor(
            MyApp.instance, R.color.hint_night);
    /** Colour of the touch ripples (ThemedRippleDrawable). */
    public static final ColorStateList rippleColors = ColorStateList.valueOf(rippleColor);

    // A configured color wins; otherwise a palette color is picked from the name's hash
    public static final int colorForName(CharSequence name) {
        // Example with an eight-colour palette: a hash of -13 gives -13 % 8 = -5, and Math.abs
        // turns that into index 5. A null name uses hash 0 and therefore index 0.
        int color = AppSettings.getColorAvatarsNight();
        if (color == 0) {
            // loadDefaultPalette reads the palette on the first call and returns the kept array
            // after that.
            int[] palette = loadDefaultPalette();
            // The remainder is taken before Math.abs, so a hash of Integer.MIN_VALUE gives no
            // negative index. An empty palette makes the modulo divide by zero.
            int index = Math.abs((name != null ? name.hashCode() : 0) % palette.length);
            color = palette[index];
        }
        return color;
    }

    /**
     * Reads the default palette once and keeps it. An entry that is not a colour is read as
     * Color.BLUE, and the TypedArray is recycled once its values are copied. An empty resource
     * array gives an empty palette, which stays cached.
     */
    public static final int[] loadDefaultPalette() {
        if (defaultPalette == null) {
            TypedArray array = MyApp.appContext.getResources().obtainTypedArray(R.array.palette_default);
            int[] palette = new int[array.length()];
            for (int i = 0; i < palette.length; i++) {
                palette[i] = array.getColor(i, Color.BLUE);
            }
            array.recycle();
            defaultPalette = palette;
        }
        return defaultPalette;
    }

    /**
     * Same pattern as loadDefaultPalette, kept in accentPalette.
     */
    public static final int[] loadAccentPalette() {
        if (accentPalette == null) {
            TypedArray array = MyApp.appContext.getResources().obtainTypedArray(R.array.palette_accent);
            int[] palette = new int[array.length()];
            for (int i = 0; i < palette.length; i++) {
                palette[i] = array.getColor(i, Color.BLUE);
            }
            array.recycle();
            accentPalette = palette;
        }
        return accentPalette;
    }

    /**
     * Each colour is read on first request and kept. Because 0 marks a colour as not yet read, a
     * resource colour equal to 0 is read again on every call.
     */
    public static final int getDayOrNightColor(boolean night) {
        int color;
        if (night) {
            if (nightColor == 0) {
                nightColor = AndroidCompat.getColor(
                        MyApp.appContext, R.color.night_color);
            }
            color = nightColor;
        } else {
            if (dayColor == 0) {
                dayColor = AndroidCompat.getColor(
                        MyApp.appContext, R.color.day_color);
            }
            color = dayColor;
        }
        return color;
    }
}
