package app.widget.decor;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;

/**
 * Navigation icon that turns from the three-bar menu into a back arrow (backArrow), animated by
 * getAnimator(). Its colour follows the theme progress while the owner's lifecycle lasts.
 */
public final class MenuIconDrawable extends Drawable implements Observer<Float>, ValueAnimator.AnimatorUpdateListener {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The icon is a 24dp square, used for both intrinsic sizes.
     */
    public final int size = AccountUtils.dpToPx(24f);
    public boolean backArrow;
    public ValueAnimator animator;
    /** 0 shows the menu bars, 1 the back arrow. */
    public float fraction;

    public MenuIconDrawable(LifecycleOwner owner) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(AccountUtils.dpToPx(2f));
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // Tied to the owner's lifecycle, so the observer is removed on destroy. The current
        // progress is delivered once the owner is active, which sets the first colour.
        ThemeManager.instance.progressLiveData.observe(owner, this);
    }

    /** Shows the arrow or the bars at once, without animating. */
    public void setBackArrow(boolean backArrow) {
        this.backArrow = backArrow;
        // A running animator is not stopped, and its next update overwrites this fraction.
        fraction = backArrow ? 1f : 0f;
        invalidateSelf();
    }

    /** Runs from the bars (0) to the arrow (1); reverse() goes back. */
    public ValueAnimator getAnimator() {
        // Created once and reused, so the update listener is added only once.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(250L);
            animator.addUpdateListener(this);
        }
        return animator;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        fraction = (Float) animation.getAnimatedValue();
        invalidateSelf();
    }

    @Override
    public void onChanged(Float progress) {
        paint.setColor(AccountUtils.blendColor(progress, ThemeColors.dayTextColor, ThemeColors.nightTextColor));
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        // At size 24 px: half 9, gap 6, head about 7.64. At fraction 0 the outer bars run flat at
        // cy ± 6. At 1 they run from (cx - 9, cy) to (cx - 1.36, cy ± 7.64), i.e. 45-degree arms
        // of length 1.2 × half.
        float half = size * 0.375f;
        float gap = size * 0.25f;
        float head = half * 1.2f * 0.70710677f;
        float f = fraction;
        // The middle bar never moves and becomes the arrow's shaft.
        canvas.drawLine(cx - half, cy, cx + half, cy, paint);
        // The outer bars swing from above and below the middle one to the arrow's head.
        float startY = gap * (1f - f);
        float endX = cx + half + (head - 2f * half) * f;
        float endY = gap + (head - gap) * f;
        canvas.drawLine(cx - half, cy - startY, endX, cy - endY, paint);
        canvas.drawLine(cx - half, cy + startY, endX, cy + endY, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
