package app.ui.dialer;

import app.dialer.ThemeManager;

import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Span that picks its colour at draw time from night mode, so one span follows theme changes
 * without being rebuilt.
 */
public final class TwoStateColorSpan extends CharacterStyle implements UpdateAppearance {

    public static final int defaultFlag;

    public final int normalColor;
    public final int selectedColor;

    static {
        defaultFlag = 0;
    }

    public TwoStateColorSpan(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        ThemeManager themeManager = ThemeManager.instance;
        // Night mode uses selectedColor, otherwise normalColor.
        int color = themeManager.nightMode ? selectedColor : normalColor;
        tp.setColor(color);
    }
}
