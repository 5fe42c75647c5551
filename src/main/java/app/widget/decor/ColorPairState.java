/*
 * Holds the start and end colors as a Drawable constant state, so newDrawable can build further
 * ColorPairDrawable instances that share this object; it reports no changing configurations.
 */
package app.widget.decor;

import android.graphics.drawable.Drawable;

public final class ColorPairState extends Drawable.ConstantState {
   public final Integer startColor;
   public final Integer endColor;

   public ColorPairState(Integer startColor, Integer endColor) {
      this.startColor = startColor;
      this.endColor = endColor;
   }

   @Override
   public final int getChangingConfigurations() {
      return 0;
   }

   @Override
   public final Drawable newDrawable() {
      return new ColorPairDrawable(this);
   }
}
