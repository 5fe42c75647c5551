/*
 * Draws a pill: a filled rounded rectangle whose corner radius is half its height, with a border
 * stroke in the call_decline color drawn inside it. The fill color comes from the start and end
 * colors and is computed in draw only when dirty is set. setProgress and becoming visible only set
 * dirty, so the progress value passed in is ignored and draw re-reads
 * AccountUtils.getThemeProgress instead.
 */
package app.widget.decor;

import app.dialer.AccountUtils;
import app.dialer.ThemeManager;
import app.ui.dialer.ProgressListener;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import compat.AndroidCompat;
import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

public final class PillDrawable extends Drawable implements ProgressListener {
   public final int startColor;
   public final int endColor;
   public final Paint fillPaint;
   public final Paint borderPaint;
   public boolean dirty;

   public PillDrawable(int startColor, int endColor) {
      this.startColor = startColor;
      this.endColor = endColor;
      this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Paint border = this.borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      border.setStrokeWidth(AccountUtils.dpToPx(2.0F));
      this.borderPaint.setStyle(Paint.Style.STROKE);
      border.setColor(AndroidCompat.getColor(MyApp.instance, R.color.call_decline));
      // Starting dirty makes the first draw compute the fill color.
      this.dirty = true;
   }

   @Override
   public final void draw(Canvas canvas) {
      boolean dirty = this.dirty;
      Paint fill = this.fillPaint;
      if (dirty) {
         this.dirty = false;
         ThemeManager theme = ThemeManager.instance;
         fill.setColor(AccountUtils.blendColor(AccountUtils.getThemeProgress(), this.startColor, this.endColor));
      }

      Rect bounds = this.getBounds();
      // The radius is half the height, so bounds 40 px high get 20 px semicircular ends.
      float radius = 0.5F * (float)bounds.height();
      float left = (float)bounds.left;
      float top = (float)bounds.top;
      float right = (float)bounds.right;
      float bottom = (float)bounds.bottom;
      Paint border = this.borderPaint;
      // The border is inset by half the stroke width so the stroke's outer edge lies on the
      // bounds. With a 4 px stroke, each side moves in by 2 px and the radius shrinks by 4 px.
      float inset = border.getStrokeWidth() * 0.5F;
      canvas.drawRoundRect(left, top, right, bottom, radius, radius, fill);
      canvas.drawRoundRect(left + inset, top + inset, right - inset, bottom - inset, radius - inset * 2.0F, radius - inset * 2.0F, border);
   }

   @Override
   public final void setProgress(float progress) {
      // If dirty is already set, the next draw will recompute the color anyway, so no further
      // invalidation is queued.
      if (this.dirty) {
         return;
      }

      this.dirty = true;
      this.invalidateSelf();
   }

   @Override
   public final int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public final void getOutline(Outline outline) {
      outline.setRoundRect(this.getBounds(), (float)this.getBounds().height() * 0.5F);
   }

   @Override
   public final void setAlpha(int alpha) {
      // Alpha reaches only the border paint; the fill paint is left unchanged.
      this.borderPaint.setAlpha(alpha);
   }

   @Override
   public final void setColorFilter(ColorFilter colorFilter) {
   }

   @Override
   public final boolean setVisible(boolean visible, boolean restart) {
      boolean changed = super.setVisible(visible, restart);
      if (changed && visible) {
         // Turning visible marks the color dirty, so the next draw re-reads the theme progress.
         this.dirty = true;
      }

      return changed;
   }
}
