/*
 * An edit field whose text shrinks to fit its width: each size change and each text change calls
 * fitTextToWidth, which starts from the size read at construction, capped by the view height, and
 * scales down only when the text overflows. It also reads optional night colours from the themed
 * attributes and lets a caller intercept keys before the input method sees them.
 */
package zendevex.zendevex.views.themed;

import app.dialer.AttrSets;

import app.ui.dialer.ThresholdEditText;

import zendevex.zendevex.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;

public class EditTextResizable extends ThresholdEditText {
    public View.OnKeyListener preImeKeyListener;
    public final int originalTextSize;
    public final int minTextSize;

    // Shrinks the text so that it fits the available width, but not below minSize.
    public static void fitTextToWidth(EditTextResizable editTextResizable, int minSize, int originalTextSize) {
        int width = editTextResizable.getWidth();
        if (width == 0) {
            return;
        }

        // Restarting from the same base each time lets the text grow back as characters are
        // deleted; height 60 and a 48px original size give a base of 40.2.
        float baseSize = Math.min(editTextResizable.getHeight() * 0.67f, (float) originalTextSize);
        editTextResizable.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseSize);

        Paint paint = editTextResizable.getPaint();
        CharSequence text = editTextResizable.getEditableText();
        float textWidth = paint.measureText(text, 0, text.length());

        int availableWidth = width - editTextResizable.getPaddingStart() - editTextResizable.getPaddingEnd();
        // An empty text measures 0, giving an infinite or NaN ratio, and both fail the test below,
        // so the base size stays.
        float fitRatio = availableWidth / textWidth;

        if (fitRatio <= 1.0f) {
            // The 0.97 factor leaves a margin: 400px of text in 300px gives 40.2 * 0.75 * 0.97,
            // about 29.2px, unless minSize is larger, in which case the text can still overflow.
            editTextResizable.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max((float) minSize, baseSize * fitRatio * 0.97f));
        }
    }

    public EditTextResizable(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours from XML become the day colours; the themed attributes below supply night
        // colours and leave them untouched when absent.
        dayTextColor = getTextColors();
        dayHintColor = getHintTextColors();
        if (attrs != null) {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, AttrSets.THEMED);
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                int attr = a.getIndex(i);
                if (attr == R.styleable.ThemedView_tintNightText)
                    nightTextColor = a.getColorStateList(attr);
                else if (attr == R.styleable.ThemedView_tintNightHint)
                    nightHintColor = a.getColorStateList(attr);
            }
            a.recycle();
        }
        // Captured once, before any fit changes the size, so every fit starts from the XML size.
        originalTextSize = (int) getTextSize();
        minTextSize = getResources().getDimensionPixelSize(R.dimen.dial_string_min_text_size_resize);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        EditTextResizable.fitTextToWidth(this, minTextSize, originalTextSize);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // A listener that returns true consumes the key before the input method and the default
        // handling see it.
        if (preImeKeyListener != null && preImeKeyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEventPreIme(event);
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        EditTextResizable.fitTextToWidth(this, minTextSize, originalTextSize);
    }

    public void setPreImeKeyListener(View.OnKeyListener preImeKeyListener) {
        this.preImeKeyListener = preImeKeyListener;
    }
}
