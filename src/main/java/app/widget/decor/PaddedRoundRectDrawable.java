package app.widget.decor;

import android.graphics.Rect;

/**
 * Grows the bounds downward by the corner radius, so the bottom rounded corners fall outside the
 * visible area.
 */
public final class PaddedRoundRectDrawable extends RoundRectDrawable {
   @Override
   public final void onBoundsChange(Rect bounds) {
      // Drawable.setBounds passes its own bounds rect here, so this grows the drawable itself.
      bounds.bottom += (int)this.cornerRadius;
   }

   public PaddedRoundRectDrawable(float cornerRadius, int dayColor, int nightColor) {
      super(cornerRadius, dayColor, nightColor);
   }
}
