/*
 * Decorates a call-log RecyclerView with date section headers. getItemOffsets leaves headerHeight
 * of space above each item whose latest date falls on a different day from the previous item's,
 * and bottomInset below the final item. onDrawOver paints a fixed header band at the top, then
 * walks the visible children from bottom to top. Along the way it draws separators between rows of
 * the same day, and a header band with date text at each change of day. Last, it draws a sticky
 * date for the topmost section, shifted up and faded as the next header approaches. setProgress
 * recolors the separator, background and text paints.
 */
package app.widget.decor;

import app.calllog.CallLogAdapter;
import app.dialer.AccountUtils;
import app.dialer.CallLogEntry;
import app.dialer.DateTimeUtils;
import app.dialer.ThemeColors;
import app.ui.dialer.ProgressListener;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.R;


public final class SectionHeaderDecoration extends RecyclerView.ItemDecoration implements ProgressListener {
   public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   public final Paint backgroundPaint = new Paint();
   public final Paint separatorPaint = new Paint();
   public final Paint linePaint = new Paint();
   public int mode;
   public final int headerHeight;
   public final int bottomInset;
   public final float textBaseline;
   public final float textStart;
   public final float lineWidth;

   public SectionHeaderDecoration(Resources resources) {
      this.headerHeight = resources.getDimensionPixelSize(R.dimen.call_log_header_height);
      this.bottomInset = resources.getDimensionPixelSize(R.dimen.call_log_bottom_inset);
      this.textStart = resources.getDimension(R.dimen.call_log_header_text_start);
      this.lineWidth = AccountUtils.dpToPx(0.54F);
      // The text size derives from the header height: a 48 px header gives 48 / 0.9277344 /
      // 1.618034 ≈ 31.98 px.
      float textSize = (float)this.headerHeight / 0.9277344F / 1.618034F;
      float lineHeight = textSize * 1.171875F;
      // The baseline is an offset from a header's vertical middle. For text size 32 the line
      // height is 37.5, giving 18.75 − 7.8125 ≈ 10.94 px.
      this.textBaseline = lineHeight * 0.5F - textSize * 0.24414062F;
      this.textPaint.setTextSize(textSize);
      this.separatorPaint.setStrokeWidth(this.lineWidth);
      this.linePaint.setColor(resources.getColor(R.color.selector_color));
      this.linePaint.setStrokeWidth(this.lineWidth);
      this.linePaint.setAntiAlias(false);
      this.backgroundPaint.setAntiAlias(false);
   }

   @Override
   public final void setProgress(float progress) {
      this.separatorPaint.setColor(AccountUtils.blendColor(progress, ThemeColors.dayLineColor, ThemeColors.nightLineColor));
      this.backgroundPaint.setColor(AccountUtils.blendColor(progress, ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
      Paint text = this.textPaint;
      // The text color changes only when progress crosses 0.8. mode records the color last set (2
      // for day, 1 for night, 0 before the first call), so setColor is not repeated.
      if (progress < 0.8F && this.mode != 2) {
         this.mode = 2;
         text.setColor(ThemeColors.dayTextColor);
      } else if (progress >= 0.8F && this.mode != 1) {
         this.mode = 1;
         text.setColor(ThemeColors.nightTextColor);
      }

   }

   @Override
   public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      RecyclerView.Adapter rawAdapter = parent.getAdapter();
      // The adapter must be a CallLogAdapter, because its loader supplies the entries that are
      // compared by date.
      CallLogAdapter adapter = (CallLogAdapter)rawAdapter;
      if (rawAdapter == null) {
         return;
      }

      int position = parent.getChildAdapterPosition(view);
      // The first item and unbound views (NO_POSITION) get no offsets at all, so a list of one
      // item gets no bottom inset either.
      if (position <= 0) {
         return;
      }

      if (position == adapter.getItemCount() - 1) {
         outRect.bottom = this.bottomInset;
      }

      CallLogEntry previous = adapter.loader.getItem(position - 1);
      CallLogEntry current = adapter.loader.getItem(position);
      // An item on the same day as the one before gets no header space; only the item that starts
      // a new day is pushed down by headerHeight.
      if (DateTimeUtils.isSameDay(previous.getLatestDate(), current.getLatestDate())) {
         return;
      }

      outRect.top = this.headerHeight;
   }

   @Override
   public final void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
      int childCount = parent.getChildCount();
      if (childCount == 0) {
         return;
      }

      RecyclerView.Adapter rawAdapter = parent.getAdapter();
      CallLogAdapter adapter = (CallLogAdapter)rawAdapter;
      if (rawAdapter == null) {
         return;
      }

      float width = (float)parent.getWidth();
      float headerHeight = (float)this.headerHeight;
      float halfLine = 0.5F * this.lineWidth;
      // The fixed band's divider sits half a line width below the band, so the whole stroke lies
      // below it.
      float headerLineY = halfLine + headerHeight;
      Paint background = this.backgroundPaint;
      canvas.drawRect(0.0F, 0.0F, width, headerHeight, background);
      Paint line = this.linePaint;
      canvas.drawLine(0.0F, headerLineY, width, headerLineY, line);

      CallLogEntry entry = null;
      float stickyOffset = 0.0F;
      // Children are visited from the last one upward, so after the loop entry holds the item of
      // the topmost visible bound child, which the sticky header then uses.
      for(int index = childCount - 1; index >= 0; --index) {
         View child = parent.getChildAt(index);
         if (child.getVisibility() == View.VISIBLE) {
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
               entry = adapter.loader.getItem(position);
               // The final adapter item gets a separator at its bottom, including any translation.
               if (position == adapter.getItemCount() - 1) {
                  float bottom = child.getBottom() + child.getTranslationY();
                  canvas.drawLine(this.textStart, bottom, width, bottom, this.separatorPaint);
               }

               // The topmost child (index 0) gets no inline header here, since its date comes from
               // the sticky header drawn after the loop; position 0 has no previous item to
               // compare against.
               if (index != 0 && position >= 1) {
                  CallLogEntry previous = adapter.loader.getItem(position - 1);
                  if (DateTimeUtils.isSameDay(previous.getLatestDate(), entry.getLatestDate())) {
                     float y = child.getY();
                     // Separators between rows of the same day are drawn only below the fixed
                     // band's line.
                     if (y >= headerLineY) {
                        canvas.drawLine(this.textStart, y, width, y, this.separatorPaint);
                     }
                  } else {
                     float y = child.getY();
                     float twoHeaders = 2.0F * headerHeight;
                     // When a day change lies within two header heights of the list top,
                     // pushOffset becomes negative and is kept as the sticky header's shift. For
                     // example, headerHeight 48 and y 70 gives 70 − 96 = −26. Because the loop
                     // runs upward, the topmost such change wins.
                     float pushOffset = y - twoHeaders;
                     if (pushOffset < 0.0F) {
                        stickyOffset = pushOffset;
                     }

                     if (y > headerHeight) {
                        float headerTop = y - headerHeight;
                        // The band fills the header space above the child, but it starts no higher
                        // than the bottom of the fixed top band.
                        canvas.drawRect(0.0F, Math.max(headerTop, headerHeight), width, y, background);
                        if (y > twoHeaders) {
                           float lineY = headerTop + halfLine;
                           canvas.drawLine(0.0F, lineY, width, lineY, line);
                        }
                     }

                     // Inline headers are set back to full opacity because the sticky pass below
                     // changes alpha on this shared text paint.
                     this.textPaint.setAlpha(255);
                     canvas.drawText(entry.getDisplayDate(), this.textStart, y - 0.5F * headerHeight + this.textBaseline, this.textPaint);
                  }
               }
            }
         }
      }

      // Sticky header for the topmost visible section, faded out while the next header pushes it up
      if (entry != null) {
         Paint text = this.textPaint;
         int alpha;
         if (stickyOffset < 0.0F) {
            // Alpha falls linearly to 0 as the offset reaches −0.8 header heights. With
            // headerHeight 48 and offset −26, (−26 / 38.4 + 1) × 255 ≈ 82, and Math.max keeps the
            // result from going below 0.
            alpha = Math.max(0, (int)((stickyOffset / (headerHeight * 0.8F) + 1.0F) * 255.0F));
         } else {
            alpha = 255;
         }

         text.setAlpha(alpha);
         canvas.drawText(entry.getDisplayDate(), this.textStart, stickyOffset + 0.5F * headerHeight + this.textBaseline, this.textPaint);
      }

   }
}
