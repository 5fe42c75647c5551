/*
 * Fills its bounds with one color computed by AccountUtils.blendColor from a start and end color
 * held in a shared ColorPairState. draw recomputes that color from the current theme progress on
 * every frame. setProgress computes it from the given progress and invalidates only when it
 * differs from currentColor, the value both paths write. Drawables built from the same state share
 * its color pair through getConstantState.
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
import android.graphics.drawable.Drawable;

public final class ColorPairDrawable extends Drawable implements ProgressListener {
   public final ColorPairState state;
   public final Paint paint = new Paint();
   public int currentColor;

   public ColorPairDrawable(Integer startColor, Integer endColor) {
      this.state = new ColorPairState(startColor, endColor);
   }

   @Override
   public final void draw(Canvas canvas) {
      ThemeManager theme = ThemeManager.instance;
      float progress = AccountUtils.getThemeProgress();
      ColorPairState colors = this.state;
      int blended = AccountUtils.blendColor(progress, colors.startColor, colors.endColor);
      // Remembering the drawn color lets a later setProgress that yields the same value skip
      // invalidation.
      this.currentColor = blended;
      this.paint.setColor(blended);
      canvas.drawRect(this.getBounds(), this.paint);
   }

   @Override
   public final void setProgress(float progress) {
      ColorPairState colors = this.state;
      int blended = AccountUtils.blendColor(progress, colors.startColor, colors.endColor);
      // An equal color means nothing visible would change, so no redraw is requested.
      if (blended == this.currentColor) {
         return;
      }

      this.currentColor = blended;
      this.invalidateSelf();
   }

   @Override
   public final Drawable.ConstantState getConstantState() {
      return this.state;
   }

   @Override
   public final int getOpacity() {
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

   /**
    * ColorPairState.newDrawable uses this constructor, so every copy refers to the same color pair
    * object.
    */
   public ColorPairDrawable(ColorPairState state) {
      this.state = state;
   }
}
