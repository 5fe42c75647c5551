/*
 * The line colour is blended between the day and night line colours by theme progress. The
 * constructor takes the current progress, and setProgress recolours it on later calls.
 */
package app.widget.decor;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.ui.dialer.ProgressListener;

/**
 * A one-pixel line along the bottom edge in the themed divider colour, separating list rows.
 */
public final class DividerDrawable extends Drawable implements ProgressListener {
    public final Paint paint = new Paint();

    public DividerDrawable() {
        setProgress(AccountUtils.getThemeProgress());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Only the bottom row of pixels is painted: bounds from 0 to 48 high draw from y 47 to 48.
        canvas.drawRect(bounds.left, bounds.bottom - 1, bounds.right, bounds.bottom, paint);
    }

    @Override
    public void setProgress(float progress) {
        int color = AccountUtils.blendColor(progress, ThemeColors.dayLineColor, ThemeColors.nightLineColor);
        // Repeated progress values that give the same colour cause no redraw.
        if (color != paint.getColor()) {
            paint.setColor(color);
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Alpha and colour filters are ignored; the paint keeps its blended colour.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
