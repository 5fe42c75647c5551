/*
 * Edit field that switches between day and night text and hint colours as theme progress crosses
 * 0.8. The colours are applied only when the band changes. Both constructors load the four colour
 * lists; the one-argument constructor also sets a rounded background, padding and text size. On
 * attach it applies the current theme progress, or 0 in a layout editor.
 */
package app.ui.dialer;

import app.dialer.AccountUtils;

import app.widget.decor.RoundRectDrawable;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import zendevex.zendevex.R;

public class ThresholdEditText extends AppCompatEditText implements ProgressListener {

    public ColorStateList dayTextColor;
    public ColorStateList nightTextColor;
    public ColorStateList dayHintColor;
    public ColorStateList nightHintColor;

    /**
     * 0 until the first setProgress, so the first call always applies a palette; after that 2
     * means day and 1 means night.
     */
    public int state;

    public ThresholdEditText(Context context) {
        // Only this constructor loads background, padding and text size; both load the colours.
        this(context, null);
        setBackground(new RoundRectDrawable());
        Resources res = getResources();
        int padding = res.getDimensionPixelSize(R.dimen.row_padding_vertical);
        float textSize = res.getDimension(R.dimen.edit_text_size);
        // One dimension gives the same padding on all four sides.
        super.setPadding(padding, padding, padding, padding);
        // The unit is pixels, matching the pixel value getDimension returns.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        setElegantTextHeight(true);
    }

    public ThresholdEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.dayTextColor = ContextCompat.getColorStateList(context, R.color.text_primary);
        this.dayHintColor = ContextCompat.getColorStateList(context, R.color.hint_day);
        this.nightTextColor = ContextCompat.getColorStateList(context, R.color.text_secondary);
        this.nightHintColor = ContextCompat.getColorStateList(context, R.color.hint_night);
    }

    @Override
    public final void setElegantTextHeight(boolean enabled) {
        super.setElegantTextHeight(enabled);
    }

    @Override
    public final void setTextCursorDrawable(int resId) {
        super.setTextCursorDrawable(resId);
    }

    @Override
    public final void setProgress(float progress) {
        int state = this.state;
        // Same threshold as ThresholdTextView: exactly 0.8 counts as night.
        if (state != 2 && progress < 0.8f) {
            // Example: progress 0.5 from state 0 applies the day colours and sets state 2. A later
            // 0.6 changes nothing, and 0.9 switches to night and state 1.
            this.state = 2;
            setTextColor(dayTextColor);
            setHintTextColor(dayHintColor);
        } else if (state != 1 && progress >= 0.8f) {
            this.state = 1;
            setTextColor(nightTextColor);
            setHintTextColor(nightHintColor);
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In a layout editor the theme progress is not read, and the day palette is shown.
        float progress = isInEditMode() ? 0f : AccountUtils.getThemeProgress();
        setProgress(progress);
    }
}
