/*
 * Draws edge decorations over a RecyclerView: an optional shadow gradient at the top, an optional
 * top hairline, and divider lines under visible children, all chosen by the values 1, 2, 4 and 8
 * tested in edgeFlags through AccountUtils.hasFlag. Flag 1 turns on the top-edge check, and flag 8
 * makes that check look for the last adapter item instead of calling AccountUtils.isAtTop. Flag 2
 * adds the top hairline while the list is at that edge, and flag 4 turns off the dividers. One
 * line paint is shared by every line; setProgress recolors it, and until then it keeps its default
 * color.
 */
package app.widget.decor;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import compat.AndroidCompat;
import app.ui.dialer.ProgressListener;

import zendevex.zendevex.R;

public final class EdgeShadowDecoration extends RecyclerView.ItemDecoration implements ProgressListener {
   public final Paint linePaint;
   public final int edgeFlags;
   public final float insetStart;
   public Paint gradientPaint;
   public float gradientHeight;

   public EdgeShadowDecoration(int edgeFlags, float insetStart) {
      this.insetStart = insetStart;
      this.edgeFlags = edgeFlags;
      this.linePaint = new Paint();
      this.linePaint.setAntiAlias(false);
      // The stroke width comes from dpToPx(0.54F), and anti-aliasing is turned off for this paint.
      this.linePaint.setStrokeWidth(AccountUtils.dpToPx(0.54F));
   }

   @Override
   public final void setProgress(float progress) {
      this.linePaint.setColor(AccountUtils.blendColor(progress, ThemeColors.dayLineColor, ThemeColors.nightLineColor));
   }

   @Override
   public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
      int childCount = parent.getChildCount();
      // An empty list gets neither a shadow nor any lines.
      if (childCount == 0) {
         return;
      }

      float width = (float)parent.getWidth();
      // When flag 1 is off, atEdge stays true, so the top hairline then depends only on flag 2.
      boolean atEdge = true;
      int flags = this.edgeFlags;
      if (AccountUtils.hasFlag(flags, 1)) {
         boolean reached;
         if (AccountUtils.hasFlag(flags, 8)) {
            // The loop scans children from the last one backward to find the visible child bound
            // to the final adapter item. reached becomes true only if that child's top is at or
            // below the list's top. The scan stops at the first bound child with a lower position,
            // and reached then stays false.
            int remaining = parent.getChildCount();
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (remaining != 0 && adapter != null) {
               reached = false;
               while(remaining > 0) {
                  --remaining;
                  View child = parent.getChildAt(remaining);
                  if (child.getVisibility() == View.VISIBLE) {
                     int position = parent.getChildAdapterPosition(child);
                     if (position != RecyclerView.NO_POSITION) {
                        if (position == adapter.getItemCount() - 1) {
                           reached = child.getTop() >= 0;
                           break;
                        }

                        if (position < adapter.getItemCount() - 1) {
                           break;
                        }
                     }
                  }
               }
            } else {
               // With no children or no adapter, the list counts as being at its edge, so no
               // shadow is drawn.
               reached = true;
            }
         } else {
            reached = AccountUtils.isAtTop(parent);
         }

         if (!reached) {
            // The gradient paint and its height are built on the first frame that needs a shadow
            // and are reused after that.
            if (this.gradientPaint == null) {
               Context context = parent.getContext();
               this.gradientHeight = context.getResources().getDimension(R.dimen.edge_shadow_height);
               this.gradientPaint = new Paint();
               int startColor = AndroidCompat.getColor(context, R.color.edge_shadow_start);
               Paint gradient = this.gradientPaint;
               // The gradient runs from y = gradientHeight up to y = 0. startColor therefore sits
               // at the bottom of the band and the end color at the top edge, and CLAMP holds
               // those colors outside that range.
               LinearGradient shader = new LinearGradient(0.0F, this.gradientHeight, 0.0F, 0.0F, startColor, AndroidCompat.getColor(context, R.color.edge_shadow_end), Shader.TileMode.CLAMP);
               gradient.setShader(shader);
            }

            canvas.drawRect(0.0F, 0.0F, width, this.gradientHeight, this.gradientPaint);
         }

         atEdge = reached;
      }

      Paint line = this.linePaint;
      if (atEdge && AccountUtils.hasFlag(flags, 2)) {
         // Offsetting the line by half the stroke width keeps the whole stroke on the canvas; a 2
         // px stroke puts the line at y = 1.
         float lineY = 0.5F * line.getStrokeWidth();
         canvas.drawLine(this.insetStart, lineY, width, lineY, line);
      }

      if (!AccountUtils.hasFlag(flags, 4)) {
         float height = (float)parent.getHeight();
         View lastVisible = null;

         // A divider is drawn at each visible child's bottom, with translationY added so that a
         // moving row carries its line. Lines at or below the list height are skipped. lastVisible
         // ends up as the last visible child in layout order.
         for(int index = 0; index < childCount; ++index) {
            View child = parent.getChildAt(index);
            if (child.getVisibility() == View.VISIBLE) {
               float bottom = child.getBottom() + child.getTranslationY();
               if (bottom < height) {
                  canvas.drawLine(this.insetStart, bottom, width, bottom, line);
               }

               lastVisible = child;
            }
         }

         // At the edge with flag 8 set, if the last visible child is the final adapter item, a
         // line is also drawn at that child's top, but only while that top is at or below y = 0.
         if (atEdge && AccountUtils.hasFlag(flags, 8) && lastVisible != null && parent.getChildAdapterPosition(lastVisible) == parent.getAdapter().getItemCount() - 1) {
            float y = lastVisible.getY();
            if (y >= 0.0F) {
               canvas.drawLine(this.insetStart, y, width, y, line);
            }
         }
      }

   }
}
