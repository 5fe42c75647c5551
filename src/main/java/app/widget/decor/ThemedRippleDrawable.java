/*
 * A RippleDrawable using ThemeColors.rippleColors that passes theme progress on to every non-mask
 * layer that implements ProgressListener. It also tracks in active whether progress is at or above
 * 0.8, and invalidates itself when that flips or when any layer was updated. Becoming visible
 * applies the current theme progress again.
 */
package app.widget.decor;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.ui.dialer.ProgressListener;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

public final class ThemedRippleDrawable extends RippleDrawable implements ProgressListener {
   public static final int DEFAULT_FLAG = 0;
   public boolean active;

   public ThemedRippleDrawable(RippleShapeDrawable content, RippleShapeDrawable mask) {
      super(ThemeColors.rippleColors, content, mask);
   }

   @Override
   public final void setProgress(float progress) {
      int index = this.getNumberOfLayers() - 1;
      boolean invalidate = true;

      boolean layerUpdated;
      // The loop walks the layers from last to first and skips the mask layer, so only content
      // layers are recolored.
      for(layerUpdated = false; index >= 0; --index) {
         Drawable layer = this.getDrawable(index);
         if (this.getId(index) != android.R.id.mask && layer instanceof ProgressListener) {
            ((ProgressListener)layer).setProgress(progress);
            layerUpdated = true;
         }
      }

      boolean wasActive = this.active;
      // Crossing 0.8 in either direction flips active and always invalidates; otherwise
      // invalidation happens only if a layer was updated.
      if (wasActive && progress < 0.8F) {
         this.active = false;
      } else if (!wasActive && progress >= 0.8F) {
         this.active = true;
      } else {
         invalidate = layerUpdated;
      }

      if (invalidate) {
         this.invalidateSelf();
      }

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

   public ThemedRippleDrawable(Drawable content) {
      // With a single content drawable, a new RippleShapeDrawable built with (byte)0 is passed as
      // the mask.
      super(ThemeColors.rippleColors, content, new RippleShapeDrawable((byte)0));
   }
}
