/*
 * Draws a rounded rectangle in one of two modes chosen by kind. The no-argument constructor sets
 * kind 0: a stroked outline whose color snaps between the day and night line colors at a theme
 * progress of 0.8, with the field color reused as a -1/1 marker of which color is applied. The
 * three-argument constructor sets kind 1: a filled shape whose color is blended from dayColor and
 * nightColor, with the night color stored in strokeWidth. In both modes setProgress only marks the
 * drawable dirty and invalidates it, and draw then recomputes the paint color from
 * AccountUtils.getThemeProgress.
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

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

// kind 0: themed outline; otherwise a filled round rect blended between two colors
public class RoundRectDrawable extends Drawable implements ProgressListener {
   public final int kind;
   public boolean dirty = true;
   /**
    * In kind 1 this holds the day color to blend from. In kind 0 it starts at 0, then holds -1
    * once the day line color is applied or 1 once the night line color is.
    */
   public int color;
   public final float cornerRadius;
   public final Paint paint;
   /**
    * In kind 1 this holds nightColor rather than a width; in kind 0 it is the outline stroke width
    * in pixels.
    */
   public final int strokeWidth;

   public RoundRectDrawable(float cornerRadius, int dayColor, int nightColor) {
      this.kind = 1;
      this.color = dayColor;
      this.strokeWidth = nightColor;
      this.cornerRadius = cornerRadius;
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
   }

   public RoundRectDrawable() {
      this.kind = 0;
      this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // The kind 0 outline takes its corner radius from the outline_corner_radius dimension
      // resource.
      this.cornerRadius = MyApp.instance.getResources().getDimension(R.dimen.outline_corner_radius);
      this.dirty = true;
      this.strokeWidth = AccountUtils.dpToPx(1.5F);
      this.paint.setStyle(Paint.Style.STROKE);
      this.paint.setStrokeWidth((float)this.strokeWidth);
   }

   private void applyLevel(int level) {}

   private void applyAlpha(int alpha) {}

   private void applyTint(ColorFilter colorFilter) {}

   private void applyTintFilter(ColorFilter colorFilter) {}

   @Override
   public final void draw(Canvas canvas) {
      int strokeWidth = this.strokeWidth;

      switch (this.kind) {
         case 0: {
            if (this.dirty) {
               this.dirty = false;
               ThemeManager theme = ThemeManager.instance;
               float progress = AccountUtils.getThemeProgress();
               int state = this.color;
               // Below 0.8 the day line color is used, and at 0.8 or above the night color. The
               // marker check skips setColor when the right color is already applied; for example,
               // progress 0.5 with marker 1 switches to the day color and sets the marker to -1.
               if (state != -1 && progress < 0.8F) {
                  this.paint.setColor(ThemeColors.dayLineColor);
                  this.color = -1;
               } else if (state != 1 && progress >= 0.8F) {
                  this.paint.setColor(ThemeColors.nightLineColor);
                  this.color = 1;
               }
            }

            Rect bounds = this.getBounds();
            // Insetting by half the stroke keeps the whole outline inside the bounds; a 3 px
            // stroke moves each edge in by 1.5 px.
            float inset = 0.5F * (float)strokeWidth;
            float left = (float)bounds.left + inset;
            float top = (float)bounds.top + inset;
            float right = (float)bounds.right - inset;
            float bottom = (float)bounds.bottom - inset;
            canvas.drawRoundRect(left, top, right, bottom, this.cornerRadius, this.cornerRadius, this.paint);
            break;
         }
         default: {
            if (this.dirty) {
               this.dirty = false;
               ThemeManager theme = ThemeManager.instance;
               // In this mode strokeWidth holds the night color passed to the constructor.
               int blendedColor = AccountUtils.blendColor(AccountUtils.getThemeProgress(), this.color, strokeWidth);
               this.paint.setColor(blendedColor);
            }

            Rect rect = this.getBounds();
            float left = rect.left;
            float top = rect.top;
            float right = rect.right;
            float bottom = rect.bottom;

            canvas.drawRoundRect(left, top, right, bottom, this.cornerRadius, this.cornerRadius, this.paint);
            break;
         }
      }

   }

   @Override
   public final void setProgress(float progress) {
      switch (this.kind) {
         case 0:
            // For the outline, only a progress on the other side of 0.8 from the applied marker
            // marks it dirty. For example, marker -1 with progress 0.9 invalidates, while marker
            // -1 with 0.3 does nothing. The argument only decides whether to redraw; draw reads
            // the theme progress itself.
            if (!this.dirty) {
               int state = this.color;
               if (state != -1 && progress < 0.8F || state != 1 && progress >= 0.8F) {
                  this.dirty = true;
                  this.invalidateSelf();
               }
            }
            break;
         default:
            // The filled mode redraws on every progress update unless it is already dirty.
            if (!this.dirty) {
               this.dirty = true;
               this.invalidateSelf();
            }
      }

   }

   @Override
   public final int getOpacity() {
      byte opacity;
      switch (this.kind) {
         case 0:
            // Translucent, because the rounded corners leave transparent pixels.
            opacity = PixelFormat.TRANSLUCENT;
            break;
         default:
            opacity = PixelFormat.TRANSLUCENT;
      }

      return opacity;
   }

   @Override
   public void getOutline(Outline outline) {
      switch(this.kind) {
      // Only kind 1 supplies a rounded outline; kind 0 falls back to the Drawable default.
      case 1:
         outline.setRoundRect(this.getBounds(), this.cornerRadius);
         break;
      default:
         super.getOutline(outline);
      }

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
      switch (this.kind) {
         case 0:
            // Turning visible makes the next draw re-read the theme progress and reapply the
            // color.
            if (changed && visible) {
               this.dirty = true;
            }
            break;
         default:
            if (changed && visible) {
               this.dirty = true;
            }
      }

      return changed;
   }

}
