package app.widget.decor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.ui.dialer.ProgressListener;

/**
 * Mark drawn over a selected contact picture (SelectableContactImageView): a translucent accent
 * disc with a white check over the view's area, its colour following the theme progress.
 */
public final class SelectionOverlay implements ProgressListener {
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect bounds = new Rect();
    public final Path checkPath = new Path();

    public SelectionOverlay() {
        checkPaint.setColor(0xFFFFFFFF);
        checkPaint.setStyle(Paint.Style.STROKE);
        checkPaint.setStrokeCap(Paint.Cap.ROUND);
        checkPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    public void setProgress(float progress) {
        fillPaint.setColor(AccountUtils.blendColor(progress, ThemeColors.accentColor, ThemeColors.accentDark));
        // The alpha is set after the colour because setColor replaces it. 0xCC is 204 of 255,
        // about 80%.
        fillPaint.setAlpha(0xCC);
    }

    // Drawn from the view's onDraw, where the clip is the view's own area.
    public void draw(Canvas canvas) {
        // Takes the current clip as its area, so the disc follows whatever clip the caller has
        // set.
        canvas.getClipBounds(bounds);
        // Half the shorter side keeps the disc inside: a 100x80 area gives radius 40.
        float radius = Math.min(bounds.width(), bounds.height()) * 0.5f;
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        canvas.drawCircle(cx, cy, radius, fillPaint);
        // The stroke scales with the disc, e.g. 4.8 px at radius 40.
        checkPaint.setStrokeWidth(radius * 0.12f);
        // Reuses one path instead of allocating on every draw.
        checkPath.rewind();
        // The check runs through (-0.4r, 0), (-0.1r, 0.3r) and (0.45r, -0.3r) relative to the
        // centre.
        checkPath.moveTo(cx - radius * 0.4f, cy);
        checkPath.lineTo(cx - radius * 0.1f, cy + radius * 0.3f);
        checkPath.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
        canvas.drawPath(checkPath, checkPaint);
    }
}
