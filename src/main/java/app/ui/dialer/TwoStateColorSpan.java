/*
 * Text span whose colour follows the app's night mode, picking nightColor or dayColor each time
 * the span's draw state is updated.
 */
package app.ui.dialer;

import app.dialer.ThemeManager;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

public final class TwoStateColorSpan extends CharacterStyle implements UpdateAppearance {

    public static final int defaultFlag;

    public final int dayColor;
    public final int nightColor;

    static {
        defaultFlag = 0;
    }

    public TwoStateColorSpan(int dayColor, int nightColor) {
        this.dayColor = dayColor;
        this.nightColor = nightColor;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        // Night mode uses nightColor, otherwise dayColor.
        int color = ThemeManager.instance.nightMode ? nightColor : dayColor;
        // The mode is read at draw time rather than stored, so a mode change shows once the text
        // is redrawn.
        tp.setColor(color);
    }
}
