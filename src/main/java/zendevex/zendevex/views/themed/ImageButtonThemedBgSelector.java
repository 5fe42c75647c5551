/*
 * Adds to the themed image button a background that switches between dark and light dial-pad
 * drawables at the same 0.8 threshold, plus optional padding proportional to the smaller side.
 */
package zendevex.zendevex.views.themed;

import app.dialer.AttrSets;

import zendevex.zendevex.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class ImageButtonThemedBgSelector extends ImageButtonThemed {
    public float paddingFraction;
    /**
     * 0 initially, -1 below 0.8 and 1 at or above, so the first setProgress always sets a
     * background.
     */
    public int backgroundState;

    public ImageButtonThemedBgSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        // -1 means no paddingFraction was given, and onSizeChanged then leaves the padding alone.
        paddingFraction = -1.0f;
        if (attrs != null) {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, AttrSets.BG_SELECTOR);
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.ImageButtonThemedBgSelector_paddingFraction) {
                    paddingFraction = a.getFloat(attr, -1.0f);
                    break;
                }
            }
            a.recycle();
        }
    }

    @Override
    public void setProgress(float progress) {
        // The parent handles the icon tint; the background is tracked by its own state so both
        // update independently.
        super.setProgress(progress);
        if (backgroundState != -1 && progress < 0.8f) {
            backgroundState = -1;
            setBackgroundResource(R.drawable.dialpad_button_background_dark);
        } else if (backgroundState != 1 && progress >= 0.8f) {
            backgroundState = 1;
            setBackgroundResource(R.drawable.dialpad_button_background_light);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (paddingFraction == -1.0f) {
            return;
        }
        // A 120 by 80 view with fraction 0.25 gets 20px padding on every side.
        int padding = (int) ((float) Math.min(w, h) * paddingFraction);
        setPadding(padding, padding, padding, padding);
    }
}
