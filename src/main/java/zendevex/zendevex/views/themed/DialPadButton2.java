/*
 * Draws one dial-pad key: a large primary label from android:text and an optional smaller subText,
 * both painted straight onto the canvas. The constructor reads both strings once, setTextSize
 * fixes the two paint sizes, and onSizeChanged turns the view size and the measured glyph bounds
 * into the baselines that onDraw uses, so text sizes must be set before the first layout.
 * setProgress switches paint colours and background between two fixed looks at a 0.8 threshold,
 * and onAttachedToWindow applies the current value on attach.
 */
package zendevex.zendevex.views.themed;

import app.dialer.AttrSets;
import app.dialer.DialerUtils;
import app.dialer.ThemeColors;

import app.selection.ui.PressableView;

import app.ui.dialer.ProgressListener;

import compat.AndroidCompat;

import zendevex.zendevex.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;

public final class DialPadButton2 extends PressableView implements ProgressListener {
    /**
     * Look currently applied: 0 before the first setProgress, 2 below the 0.8 threshold, 1 at or
     * above it; checking it keeps repeated calls from reapplying colours and backgrounds.
     */
    public int state;
    /**
     * Positions computed in onSizeChanged and read by onDraw; they stay 0 until the first size
     * change.
     */
    public float primaryTextY;
    public float secondaryTextX;
    public float secondaryTextY;
    public final Paint primaryPaint;
    public final TextPaint secondaryPaint;
    public final String primaryText;
    public final String subText;
    /**
     * Zero selects the layout with the subtext to the right of the digit; any other value selects
     * the alternative layout, where the primary text is shrunk and any subtext sits below it.
     */
    public int textSizeDelta;

    public DialPadButton2(Context context, AttributeSet attrs) {
        super(context, attrs);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Centre alignment makes the x passed in onDraw the middle of the text, so half the width
        // centres the primary label.
        paint.setTextAlign(Paint.Align.CENTER);
        primaryPaint = paint;
        secondaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        String primaryText = null;
        if (attrs != null) {
            int[] textAttrs = {android.R.attr.text};
            TypedArray a = getContext().obtainStyledAttributes(attrs, textAttrs);
            primaryText = a.getString(0);
            a.recycle();
        }
        this.primaryText = primaryText;
        String subText = null;
        if (attrs != null) {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, AttrSets.DIAL_PAD_BUTTON);
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = a.getIndex(i);
                // Only the subText attribute is wanted, so the loop stops at the first match.
                if (attr == R.styleable.DialPadButton2_subText) {
                    subText = a.getString(attr);
                    break;
                }
            }
            a.recycle();
        }
        this.subText = subText;
        setClickable(true);
        setFocusable(true);
    }

    /**
     * The subtext size is 34 percent of the primary size, e.g. 30px gives 10.2px; onSizeChanged
     * measures these paints, so this must run before layout to affect positions.
     */
    public void setTextSize(float textSize) {
        primaryPaint.setTextSize(textSize);
        secondaryPaint.setTextSize(0.34f * textSize);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CharSequence primary = primaryText;
        if (primary != null) {
            canvas.drawText(primary, 0, primary.length(), (float) getWidth() * 0.5f, primaryTextY,
                    primaryPaint);
        }
        CharSequence secondary = subText;
        if (secondary != null) {
            canvas.drawText(secondary, 0, secondary.length(), secondaryTextX, secondaryTextY,
                    secondaryPaint);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        int primaryHeight;
        int secondaryWidth;
        int freeHeight;
        int primaryTextHeight;
        Rect textBounds = new Rect();
        // The key labelled "0" gets a subtext 1.4 times larger than the other keys.
        if ("0".equals(primaryText)) {
            TextPaint textPaint = secondaryPaint;
            textPaint.setTextSize(textPaint.getTextSize() * 1.4f);
        }
        if (textSizeDelta == 0) {
            // Every key measures "8" rather than its own label, so all keys share the same
            // baselines and subtext offset.
            primaryPaint.getTextBounds("8", 0, 1, textBounds);
            int digitWidth = textBounds.width();
            primaryHeight = textBounds.height();
            secondaryPaint.getTextBounds("8", 0, 1, textBounds);
            int secondaryHeight = textBounds.height();
            // halfFreeHeight is half the free vertical space, e.g. h=100 and a 30px digit give 35, so
            // the baseline is 65 and the secondary baseline is its height plus 35.
            float halfFreeHeight = (((float) (h - primaryHeight)) * 0.5f);
            primaryTextY = ((float) h) - halfFreeHeight;
            // The subtext starts right of the centred digit plus a gap of 30 percent of its width:
            // w=100 and a 20px wide digit give 60 + 6 = 66.
            secondaryTextX = (((((float) (w + digitWidth)) * 0.5f) + (digitWidth * 0.3f)));
            secondaryTextY = ((float) secondaryHeight) + halfFreeHeight;
        } else {
            String sub = subText;
            if (sub == null) {
                // Without a subtext the primary text shrinks to 80 percent and is centred
                // vertically: h=100 and a 24px high digit give a baseline of 62.
                primaryPaint.setTextSize(primaryPaint.getTextSize() * 0.8f);
                primaryPaint.getTextBounds("8", 0, 1, textBounds);
                primaryTextY = ((float) (textBounds.height() + h)) * 0.5f;
            } else {
                if (sub.length() == 0) {
                    secondaryWidth = 0;
                } else {
                    this.secondaryPaint.getTextBounds(sub, 0, sub.length(), textBounds);
                    secondaryWidth = textBounds.width();
                }
                primaryPaint.setTextSize(this.primaryPaint.getTextSize() - (float) this.textSizeDelta);
                primaryPaint.getTextBounds("8", 0, 1, textBounds);
                primaryTextHeight = textBounds.height();
                freeHeight = h - primaryTextHeight;
                // The subtext is centred horizontally; an empty one is never measured and counts
                // as zero width.
                secondaryTextX = ((float) (w - secondaryWidth)) * 0.5f;
                // With h=100, a 30px digit and a delta of 4, freeHeight is 70, the subtext
                // baseline 35 + 30 + 4 = 69 and the primary baseline 26.4 + 30 = 56.4, so the
                // subtext sits under the digit.
                secondaryTextY = ((float) freeHeight) * 0.5f + (float) primaryTextHeight + textSizeDelta;
                primaryTextY = ((float) (freeHeight - textSizeDelta)) * 0.4f + (float) primaryTextHeight;
            }
        }
        // Primary sizes above 23 units, converted by DialerUtils.px, use the light sans-serif
        // face; smaller ones get null, the default face.
        primaryPaint.setTypeface(primaryPaint.getTextSize() > DialerUtils.px(23.0f) ? Typeface.create("sans-serif-light", Typeface.NORMAL) : null);
    }

    @Override
    public void setProgress(float progress) {
        // Below 0.8 the dark background and its colours apply, at or above it the light ones; each
        // branch runs only when the state actually changes.
        if (state != 2 && progress < 0.8f) {
            state = 2;
            String priText = primaryText;
            // The "*" and "#" keys take a separate resource colour; every other label uses the
            // shared ThemeColors text colour.
            primaryPaint.setColor(!("*".equals(priText)) && !("#".equals(priText)) ? ThemeColors.dayTextColor : AndroidCompat.getColor(getContext(), R.color.dark_symbols_active));
            secondaryPaint.setColor(AndroidCompat.getColor(getContext(), R.color.foreground_subtext_dark));
            setBackgroundResource(R.drawable.dialpad_button_background_dark);
        } else if (state != 1 && progress >= 0.8f) {
            state = 1;
            String priText = primaryText;
            primaryPaint.setColor(!("*".equals(priText)) && !"#".equals(priText) ? ThemeColors.nightTextColor : AndroidCompat.getColor(getContext(), R.color.light_symbols_special));
            secondaryPaint.setColor(AndroidCompat.getColor(getContext(), R.color.foreground_subtext_light));
            setBackgroundResource(R.drawable.dialpad_button_background_light);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor setProgress is skipped, leaving state 0 and the paints at their
        // default colours.
        if (isInEditMode()) {
            return;
        }
        setProgress(DialerUtils.getProgress());
    }
}
