/*
 * Fills its bounds as a horizontal split. The left part, set by fraction, uses a fill paint in the
 * background color, and the rest uses a track paint in the bar color. setFraction changes the
 * split and creates the fill paint the first time a positive fraction arrives. setProgress
 * recolors both paints from the theme progress, and becoming visible applies the current theme
 * progress again.
 */
package app.widget.decor;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.ui.dialer.ProgressListener;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public final class SplitFillDrawable extends Drawable implements ProgressListener {
   public final Paint trackPaint = new Paint();
   public float fraction = 0.0F;
   public Paint fillPaint;

   /**
    * Setting an equal fraction returns early without a redraw. The value is not clamped here; draw
    * multiplies it directly by the width.
    */
   public final void setFraction(float fraction) {
      if (this.fraction == fraction) {
         return;
      }

      this.fraction = fraction;
      // The fill paint is created and colored at once so it is ready for the next draw; it is kept
      // when the fraction later returns to 0.
      if (fraction > 0.0F && this.fillPaint == null) {
         Paint fill = this.fillPaint = new Paint();
         ThemeManager theme = ThemeManager.instance;
         fill.setColor(AccountUtils.blendColor(AccountUtils.getThemeProgress(), ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
      }

      this.invalidateSelf();
   }

   @Override
   public final void draw(Canvas canvas) {
      Rect bounds = this.getBounds();
      float filled = this.fraction;
      Paint track = this.trackPaint;
      if (filled > 0.0F) {
         // For example, fraction 0.25 on bounds 200 px wide fills 50 px from the left, and the
         // track covers the remaining 150 px.
         filled *= (float)bounds.width();
         int left = bounds.left;
         canvas.drawRect((float)left, (float)bounds.top, (float)left + filled, (float)bounds.bottom, this.fillPaint);
         canvas.drawRect((float)bounds.left + filled, (float)bounds.top, (float)bounds.right, (float)bounds.bottom, track);
      } else {
         // A fraction of zero or below draws only the track, so this path never touches the fill
         // paint.
         canvas.drawRect(bounds, track);
      }

   }

   @Override
   public final int getOpacity() {
      // Both paints are assumed to cover the bounds fully.
      return PixelFormat.OPAQUE;
   }

   @Override
   public final void getOutline(Outline outline) {
      outline.setRect(this.getBounds());
   }

   @Override
   public final void setAlpha(int alpha) {
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
   }

   @Override
   public final boolean setVisible(boolean visible, boolean restart) {
      boolean changed = super.setVisible(visible, restart);
      if (changed && visible) {
         ThemeManager theme = ThemeManager.instance;
         // Applies the current theme progress again, which recolors both paints and invalidates
         // the drawable.
         this.setProgress(AccountUtils.getThemeProgress());
      }

      return changed;
   }

   @Override
   public final void setProgress(float progress) {
      // The track paint keeps its default color until the first setProgress call.
      this.trackPaint.setColor(AccountUtils.blendColor(progress, ThemeColors.dayBarColor, ThemeColors.nightBarColor));
      Paint fill = this.fillPaint;
      if (fill != null) {
         fill.setColor(AccountUtils.blendColor(progress, ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
      }

      this.invalidateSelf();
   }
}
