/*
 * A round button that paints a filled circle, a centred icon and an optional ring, and accepts
 * touches only inside the circle. The fill colour blends continuously between two colours as
 * setProgress is called, while the icon tint and ring colour flip between two values at the 0.8
 * threshold; the ring turns a fixed colour while the view is activated. Paints are created lazily
 * in onDraw, and since state starts at 0 no tint or ring colour is applied until the first
 * setProgress, which onAttachedToWindow supplies.
 */
package zendevex.zendevex.views.themed;

import app.dialer.AttrSets;
import app.dialer.DialerUtils;

import app.selection.ui.SquareView;
import app.selection.ui.CircleOutlineProvider;

import compat.AndroidCompat;

import app.ui.dialer.ProgressListener;

import zendevex.zendevex.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import ui.UiUtils;

public final class FloatingActionButtonThemed2 extends SquareView implements ProgressListener {
    /**
     * 0 before any setProgress, 2 below 0.8, 1 at or above; while it is 0, updateBorderColor does
     * nothing and setDrawable skips the tint.
     */
    public int state;
    public Paint borderPaint;
    public Paint bgPaint;
    public float borderWidth;
    public int activeColor;
    public int inactiveColor;
    public Drawable icon;
    public int drawableRes;
    public int colorFrom;
    public int colorTo;

    /**
     * -1 marks the touch slop as not yet read; onTouchEvent loads it on first use.
     */
    public int touchSlop = -1;
    public FloatingActionButtonThemed2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new CircleOutlineProvider());
        if (attrs != null) {
            TypedArray a =
                    getContext().obtainStyledAttributes(attrs, AttrSets.THEMED);
            int indexCount = a.getIndexCount();
            for (int i = 0; i < indexCount; i++) {
                // The symbol attribute loads the icon during construction, while width and state
                // are still 0, so its bounds and tint come later from onSizeChanged and
                // setProgress.
                int attr = a.getIndex(i);
                if (attr == R.styleable.ThemedView_tintDay)
                    inactiveColor = a.getColor(attr, 0);
                else if (attr == R.styleable.ThemedView_tintNight)
                    activeColor = a.getColor(attr, 0);
                else if (attr == R.styleable.ThemedView_fillColorDay)
                    colorFrom = a.getColor(attr, 0);
                else if (attr == R.styleable.ThemedView_fillColorNight)
                    colorTo = a.getColor(attr, 0);
                else if (attr == R.styleable.ThemedView_symbol)
                    setDrawable(a.getResourceId(attr, 0));
                else if (attr == R.styleable.ThemedView_ringWidth)
                    borderWidth = a.getDimension(attr, 0f);
            }
            a.recycle();
        }
    }

    /**
     * Created on first draw with the colour for the current global progress; afterwards only
     * setProgress changes it.
     */
    private Paint getBgPaint() {
        if (bgPaint == null) {
            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(DialerUtils.blendColor(DialerUtils.getProgress(), colorFrom, colorTo));
        }
        return bgPaint;
    }

    private Paint getBorderPaint() {
        if (borderPaint == null) {
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            // updateBorderColor only colours an existing paint, so it runs again here once the
            // paint exists; earlier calls had nothing to colour.
            updateBorderColor(isActivated());
        }
        return borderPaint;
    }

    @Override
    public void setProgress(float progress) {
        Paint bgPaint = this.bgPaint;
        boolean needsRedraw = false;
        if (bgPaint != null) {
            int old = bgPaint.getColor();
            int color = DialerUtils.blendColor(progress, colorFrom, colorTo);
            // The fill is recoloured on every call that changes the blend, even when the threshold
            // state stays the same.
            needsRedraw = false | (old != color);
            if (old != color) bgPaint.setColor(color);
        }

        if (state != 2 && progress < 0.8f) {
            needsRedraw = true;
            state = 2;
            Drawable drawable = icon;
            if (drawable != null) {
                drawable.setTint(inactiveColor);
            }
            // The ring colour depends on the state, so it is recomputed after each state change.
            updateBorderColor(isActivated());

        } else if (state != 1 && progress >= 0.8f) {
            needsRedraw = true;
            state = 1;
            Drawable drawable = icon;
            if (drawable != null) {
                drawable.setTint(activeColor);
            }
            updateBorderColor(isActivated());
        }

        if (needsRedraw) {
            invalidate();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // In the layout editor progress 0 is used, which selects state 2.
        setProgress(isInEditMode() ? 0 : DialerUtils.getProgress());
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Half the width serves as both centre coordinates and radius, so the circle is centred
        // only when height equals width.
        float centerX = (float) getWidth() * 0.5f;
        Paint bgPaint = getBgPaint();
        // A colour of 0, fully transparent, skips the fill circle.
        if (bgPaint.getColor() != 0) {
            canvas.drawCircle(centerX, centerX, centerX, bgPaint);
        }
        Drawable icon = this.icon;
        if (icon != null) {
            Rect bounds = icon.getBounds();
            float x = bounds.exactCenterX();
            // Translating by the gap between the view centre and the icon-bounds centre centres
            // the icon whatever its bounds; the reverse translate restores the canvas for the
            // ring.
            float tx = centerX - x;
            float y = bounds.exactCenterY();
            float ty = centerX - y;
            canvas.translate(tx, ty);
            icon.draw(canvas);
            canvas.translate(-tx, -ty);
        }
        if (borderWidth > 0.0f) {
            // The radius is reduced by half the stroke so the ring's outer edge meets the view
            // edge: width 100 and a 4px ring give radius 48.
            canvas.drawCircle(centerX, centerX, centerX - borderWidth * 0.5f, getBorderPaint());
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        Drawable drawable = icon;
        if (drawable != null) {
            // The icon takes the middle half of the view: w=100 gives pad 25 and bounds 25 to 75
            // on both axes.
            int pad = w >> 2;
            drawable.setBounds(pad, pad, w - pad, w - pad);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are tested against the circle, not the square: a down must land within the
        // radius, later events get the touch slop as extra margin, e.g. width 100 and slop 8 allow
        // 58 from the centre; squared distances avoid a square root.
        if (touchSlop == -1) {
            touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        float half = (float) getWidth() * 0.5f;
        float dX = event.getX() - half;
        float dY = event.getY() - half;
        float distance = dX * dX + dY * dY;

        int action = event.getActionMasked();
        int boundaryOffset = (action != MotionEvent.ACTION_DOWN ? touchSlop : 0);
        float radius = half + (float) boundaryOffset;
        if (distance > radius * radius) {
            // Dragging beyond that margin while pressed is turned into a cancel so the press ends
            // without a click; other events outside are ignored.
            if (action == MotionEvent.ACTION_MOVE && isPressed()) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                return super.onTouchEvent(event);
            }
            else return false;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void setActivated(boolean activated) {
        // While state is 0 this changes nothing, and the ring colour is set later by setProgress
        // or the first draw.
        updateBorderColor(activated);
        super.setActivated(activated);
    }

    private void updateBorderColor(boolean activated) {
        if (state == 0) {
            return;
        }
        if (borderWidth > 0) {
            if (activated) {
                Paint p = borderPaint;
                if (p != null) {
                    // Activated uses light_full in both states; otherwise the ring matches the
                    // icon tint for the current state.
                    p.setColor(AndroidCompat.getColor(getContext(), R.color.light_full));
                }
            } else {
                Paint p = borderPaint;
                if (p != null) {
                    p.setColor(state == 2 ? inactiveColor : activeColor);
                }
            }
        }
    }

    public void setDrawable(int resId) {
        // A repeated id is skipped; since drawableRes starts at 0, an id of 0 is ignored as well.
        // mutate gives this view its own drawable state, so tinting it leaves other drawables from
        // the same resource unchanged.
        if (resId == drawableRes) return;
        drawableRes = resId;
        Drawable d = UiUtils.loadDrawable(getContext(), resId);
        d = d.mutate();
        setDrawable(d);
    }

    private void setDrawable(Drawable drawable) {
        icon = drawable;
        int width = getWidth();
        // Bounds are set here only if the view already has a width; otherwise onSizeChanged sets
        // them.
        if (width != 0) {
            int pad = width >> 2;
            drawable.setBounds(pad, pad, width - pad, width - pad);
        }
        if (state != 0) {
            drawable.setTint(state == 1 ? activeColor : inactiveColor);
        }
        invalidate();
    }
}
