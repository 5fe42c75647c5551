package app.widget.decor;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Bottom layer of a settings row's background (AndroidCompat.createRowBackground): while a tint
 * is set the row is filled with the paint's colour, to mark it (a permission still missing).
 */
public final class RowBackgroundDrawable extends Drawable {
    public DecorColors tint;
    public final Paint paint = new Paint();

    @Override
    public void draw(Canvas canvas) {
        // The fill colour comes from paint, not tint, so whoever sets tint must also set the
        // paint's colour.
        if (tint != null) {
            canvas.drawRect(getBounds(), paint);
        }
    }

    @Override
    public int getOpacity() {
        // Translucent because nothing is drawn while tint is null.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
