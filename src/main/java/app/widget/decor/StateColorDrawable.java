/*
 * Paints a selector color blended for the theme over its bounds, but only while the view's state
 * includes state_selected; otherwise it draws nothing. onStateChange records the selection and
 * reports a change only when the selection flips. The paint is created on the first selected draw,
 * which also computes the color from the theme progress. setProgress, which also runs on becoming
 * visible, recomputes the color and invalidates only when the color differs.
 */
package app.widget.decor;

import app.dialer.AccountUtils;
import app.dialer.DialerUtils;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.ui.dialer.ProgressListener;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class StateColorDrawable extends Drawable implements ProgressListener {
   public int color;
   public boolean selected;
   public Paint paint;

   @Override
   public final void draw(Canvas canvas) {
      if (!this.selected) {
         return;
      }

      if (this.paint == null) {
         Paint created = new Paint();
         this.paint = created;
         ThemeManager theme = ThemeManager.instance;
         // The color is computed from the current theme progress before the new paint is first
         // used.
         this.setProgress(AccountUtils.getThemeProgress());
      }

      this.paint.setColor(this.color);
      canvas.drawRect(this.getBounds(), this.paint);
   }

   @Override
   public final void setProgress(float progress) {
      int blended = AccountUtils.blendColor(progress, ThemeColors.selectorColor, ThemeColors.selectorDark);
      // An unchanged color needs no redraw.
      if (blended == this.color) {
         return;
      }

      this.color = blended;
      this.invalidateSelf();
   }

   @Override
   public final int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   @Override
   public final boolean isStateful() {
      return true;
   }

   @Override
   public final boolean onStateChange(int[] state) {
      boolean wasSelected = this.selected;
      // An index other than −1 means state_selected is present in the state array.
      int index = DialerUtils.indexOf(state, android.R.attr.state_selected);
      boolean unchanged = false;
      boolean result;
      if (index != -1) {
         result = true;
      } else {
         result = false;
      }

      this.selected = result;
      result = unchanged;
      // The method returns true only when the selection flips, which tells the Drawable framework
      // a redraw is needed; an unchanged selection returns false.
      if (wasSelected != this.selected) {
         result = true;
      }

      return result;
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
         this.setProgress(AccountUtils.getThemeProgress());
      }

      return changed;
   }
}
