/*
 * Checked text view that swaps text colour, check-mark tint and compound-drawable tint between a
 * day set and a night set as theme progress crosses 0.8. It acts only when the band changes. Text
 * colours come from the constructor arguments or from ThemeColors. Drawable tints are loaded
 * lazily and cached, while check-mark tints are fetched again on each switch. On attach it applies
 * the current theme progress, or 0 in a layout editor.
 */
package app.ui.dialer;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import zendevex.zendevex.R;

public final class ThresholdTextView extends AppCompatCheckedTextView implements ProgressListener {

    public final int dayTintRes = R.color.icon_tint_day;
    public final int nightTintRes = R.color.icon_tint_night;

    public final ColorStateList dayTextColor;
    public final ColorStateList nightTextColor;

    public ColorStateList dayTint;
    public ColorStateList nightTint;

    /**
     * 0 until the first setProgress, so the first call always applies one set; after that 2 means
     * day and 1 means night.
     */
    public int state;

    public ThresholdTextView(Context context, ColorStateList dayTextColor, ColorStateList nightTextColor) {
        super(context);
        this.dayTextColor = dayTextColor;
        this.nightTextColor = nightTextColor;
    }

    public ThresholdTextView(Context context) {
        super(context);
        this.dayTextColor = ColorStateList.valueOf(ThemeColors.dayTextColor);
        this.nightTextColor = ColorStateList.valueOf(ThemeColors.nightTextColor);
    }

    /**
     * Loads each tint list on first request and reuses it afterwards; true selects icon_tint_night
     * and false selects icon_tint_day.
     */
    public ColorStateList resolveTint(boolean night) {
        if (night) {
            if (nightTint == null) {
                nightTint = ContextCompat.getColorStateList(getContext(), nightTintRes);
            }
            return nightTint;
        } else {
            if (dayTint == null) {
                dayTint = ContextCompat.getColorStateList(getContext(), dayTintRes);
            }
            return dayTint;
        }
    }

    @Override
    public void setProgress(float progress) {
        int state = this.state;
        // Below 0.8 is state 2 (day), 0.8 and up state 1 (night); exactly 0.8 counts as
        // night.
        if (state != 2 && progress < 0.8f) {
            // Example: moving from 0.9 to 0.3 applies the day text colour, the day check mark and
            // the cached day tint.
            this.state = 2;
            setTextColor(dayTextColor);
            setCheckMarkTintList(ContextCompat.getColorStateList(getContext(), R.color.check_mark_day));
            TextViewCompat.setCompoundDrawableTintList(this, resolveTint(false));
        } else if (state != 1 && progress >= 0.8f) {
            this.state = 1;
            setTextColor(nightTextColor);
            setCheckMarkTintList(ContextCompat.getColorStateList(getContext(), R.color.check_mark_night));
            TextViewCompat.setCompoundDrawableTintList(this, resolveTint(true));
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        float progress = isInEditMode() ? 0f : AccountUtils.getThemeProgress();
        setProgress(progress);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable background = getBackground();
        if (background != null) {
            // Resets the background hotspot bounds to the whole view on each draw, so touch
            // feedback covers the full area.
            background.setHotspotBounds(0, 0, getWidth(), getHeight());
        }
    }
}
