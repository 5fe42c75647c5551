/*
 * An image button that tints its drawable with one of two colour-state lists, chosen by
 * setProgress at the 0.8 threshold. The resource ids default to light_symbols and
 * light_symbols_active and can be replaced from XML; each list is loaded on first use and then
 * cached. A drawable set after the first setProgress is tinted at once.
 */
package zendevex.zendevex.views.themed;

import app.dialer.AttrSets;
import app.dialer.DialerUtils;

import compat.AndroidCompat;

import app.ui.dialer.ProgressListener;

import zendevex.zendevex.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

public class ImageButtonThemed extends AppCompatImageButton implements ProgressListener {
    public ColorStateList defaultTint;
    public int activeTintRes;
    /**
     * 0 until the first setProgress, then 2 below 0.8 and 1 at or above; drawables set while it is
     * 0 stay untinted.
     */
    public int state;
    public ColorStateList activeTint;
    public int defaultTintRes;

    public ImageButtonThemed(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.imageButtonStyleNoBackground);
        defaultTintRes = R.color.light_symbols;
        activeTintRes = R.color.light_symbols_active;
        TypedArray a =
                getContext().obtainStyledAttributes(attrs, AttrSets.THEMED);
        int indexCount = a.getIndexCount();
        for (int i = 0; i < indexCount; i++) {
            int attr = a.getIndex(i);
            // Only a tintDay or tintNight value in XML overrides the defaults set above.
            if (attr == R.styleable.ThemedView_tintDay)
                defaultTintRes = a.getResourceId(attr, R.color.light_symbols);
            else if (attr == R.styleable.ThemedView_tintNight)
                activeTintRes = a.getResourceId(attr, R.color.light_symbols_active);
        }
        a.recycle();
    }

    @Override
    public void setProgress(float progress) {
        // Each branch sets the state before calling getDrawableColor, which picks the list by that
        // state.
        if (state != 2 && progress < 0.8f) {
            state = 2;
            Drawable d = getDrawable();
            if (d != null) d.setTintList(getDrawableColor());
        } else if (state != 1 && progress >= 0.8f) {
            state = 1;
            Drawable d = getDrawable();
            if (d != null) d.setTintList(getDrawableColor());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setProgress(isInEditMode() ? 0 : DialerUtils.getProgress());
    }

    /**
     * State 1 uses the active list, any other value the default list; each is read from its
     * resource id only once, so later changes to the id fields have no effect after the first
     * load.
     */
    private ColorStateList getDrawableColor() {
        if (state == 1) {
            if (activeTint == null) activeTint = AndroidCompat.getColorStateList(getContext(), activeTintRes);
            return activeTint;
        } else {
            if (defaultTint == null) defaultTint = AndroidCompat.getColorStateList(getContext(), defaultTintRes);
            return defaultTint;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        if (state != 0 && drawable != null) {
            drawable.setTintList(getDrawableColor());
        }
        super.setImageDrawable(drawable);
    }
}
