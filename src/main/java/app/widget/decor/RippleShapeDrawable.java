package app.widget.decor;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Opaque shape that bounds a ripple (used as the mask of a ThemedRippleDrawable). Kind 0 covers
 * the whole bounds; kind 2 (dialog buttons) is a pill with ends as round as half the height.
 */
public final class RippleShapeDrawable extends Drawable {
    public final byte kind;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RippleShapeDrawable(byte kind) {
        this.kind = kind;
        // Opaque white, so the mask's alpha lets the ripple through across the whole shape.
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Every kind other than 0 draws the pill, not only kind 2.
        if (kind == 0) {
            canvas.drawRect(bounds, paint);
        } else {
            float radius = bounds.height() * 0.5f;
            canvas.drawRoundRect(bounds.left, bounds.top, bounds.right, bounds.bottom, radius, radius, paint);
        }
    }

    @Override
    public void getOutline(Outline outline) {
        Rect bounds = getBounds();
        outline.setRoundRect(bounds, kind == 0 ? 0f : bounds.height() * 0.5f);
    }

    @Override
    public int getOpacity() {
        // Only kind 0 fills every pixel; the pill's corners stay transparent.
        return kind == 0 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
