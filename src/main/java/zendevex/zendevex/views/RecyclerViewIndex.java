/*
 * A themed list that draws a column of section labels along its right edge and lets a touch in
 * that strip jump the list, either to the start of a section or, in posMode, to the item at the
 * same fraction of the track. Labels and section positions come from the fragment's source
 * LiveData, which the view observes only after scrollToTouchY first runs on a scrollable list.
 * Until then no labels are drawn and scroll events schedule nothing. Afterwards, scroll,
 * scroll-state and child-attach events post scrollRunnable at most once per 64 ms, and scrolling
 * re-arms a hide task for 1500 ms. updateVisibleRange turns the visible children into a band of
 * highlighted labels.
 */
package zendevex.zendevex.views;

import tasks.ViewRunnable;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.SectionIndexLoader;
import common.IndexData;
import app.dialer.ObserverAdapter;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;

import app.selection.ui.PointFloat;
import app.selection.ui.ItemProvider;
import app.selection.ui.ScrollRunnable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import zendevex.zendevex.views.themed.RecyclerViewThemed;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

import zendevex.zendevex.R;

public final class RecyclerViewIndex extends
    RecyclerViewThemed implements DefaultLifecycleObserver
{
  /**
   * Cast to ItemProvider, whose source supplies the labels and positions. While null, touch, range
   * and draw work returns early.
   */
  public Fragment baseFragment;
  public boolean posMode;
  /**
   * Pointer of the drag that started in the index strip, or -1 when there is none. While it is
   * set, scrolling does not re-arm the hide task.
   */
  public int activePointerId;
  /**
   * Stays true until scrollToTouchY registers dataObserver. While it is true, labels are not drawn
   * and scroll events schedule nothing.
   */
  public boolean observerPending;
  /**
   * Makes the next foreground draw re-read label colours. It starts true and is set again on
   * detach or when setProgress crosses 0.8.
   */
  public boolean redrawRequired;
  /**
   * Y of the first touch in the strip, used only for the slop test before the observer is
   * registered.
   */
  public float touchStartY;
  /**
   * Section last jumped to, so a drag scrolls only when it enters a different section.
   */
  public int lastSection;
  /**
   * Colour that normalPaint holds: 2 after the day colour, 1 after the night colour, 0 before the
   * first draw.
   */
  public int themeMode;
  public Paint normalPaint;
  public Paint highlightPaint;

  public final ScrollRunnable scrollRunnable;
  public final ViewRunnable hideIndexRunnable;
  public final ObserverAdapter dataObserver;
  /**
   * Pixel band, from x to y on the track, whose labels are highlighted. It is (0,0) when nothing
   * maps to a section.
   */
  public final PointFloat visibleRange;
  public final PointFloat lastRange;
  public final float touchSlop;
  public final float bottomInset;
  public final float baseTextSize;
  // Touches within this distance of the right edge drive the index.
  public final int touchWidth;

  public RecyclerViewIndex(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    setWillNotDraw(false);
    float density = getResources().getDisplayMetrics().density;
    // A 30 dp drag slop, 24 dp left free below the label track, and a 15 dp ceiling for label
    // text.
    touchSlop = 30.0f * density;
    bottomInset = 24.0f * density;
    baseTextSize = 15.0f * density;
    touchWidth = getResources().getDimensionPixelSize(R.dimen.fast_scroll_touch_width);
    visibleRange = new PointFloat();
    lastRange = new PointFloat();
    hideIndexRunnable = new ViewRunnable(7, this);
    dataObserver = new ObserverAdapter(9, this);
    observerPending = true;
    activePointerId = -1;
    touchStartY = -1.0f;
    lastSection = -1;
    redrawRequired = true;
    scrollRunnable = new ScrollRunnable(this);
  }

  /**
   * In section mode this also stops the parent from intercepting the rest of the gesture. posMode
   * does not.
   */
  public final void scrollToTouchY(float touchY) {
    if (posMode) {
      // Example: 200 items, paddingTop 0, height 1024 and bottomInset 24 give a 1000 px track, so
      // touchY 500 targets item 100.
      int target = (int) (
          (float) getAdapter().getItemCount() * (touchY - (float) getPaddingTop())
              / ((float) getHeight() - (float) getPaddingTop() - bottomInset));
      stopScroll();
      ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(target, 0);
      return;
    }
    if (baseFragment == null) {
      return;
    }
    // Start observing the index data only once the list is actually scrollable.
    if (observerPending) {
      int scrollOffset = computeVerticalScrollOffset();
      int scrollableRange = computeVerticalScrollRange() - computeVerticalScrollExtent();
      if (scrollableRange == 0) {
        return;
      }
      // With offset 0 this passes only when the scrollable range is at least 2 px. Once the
      // observer is registered, later calls skip this block.
      if ((scrollOffset > 0) || (scrollOffset < scrollableRange - 1)) {
        ((ItemProvider) baseFragment).getSource().liveData.observeForever(dataObserver);
        observerPending = false;
      } else {
        return;
      }
    }
    float trackTop = getPaddingTop();
    float trackHeight = ((float) getHeight()) - ((float) getPaddingTop()) - bottomInset;
    IndexData data = (IndexData) ((ItemProvider) baseFragment).getSource().liveData.getValue();
    ObjectList sections = data == null ? ObjectListKt.emptyObjectList() : data.sections;
    // Example: with 26 sections on a 1000 px track, a touch 500 px below trackTop gives 13.
    // Truncation toward zero maps a touch slightly above the track to 0 as well.
    int section = (int) (((touchY - trackTop) * sections._size) / trackHeight);
    if (section != lastSection) {
      lastSection = section;
      SectionIndexLoader sectionIndex =
          ((ItemProvider) baseFragment).getSource();
      int target;
      if (section >= 0) {
        IndexData indexData = (IndexData) sectionIndex.liveData.getValue();
        if (indexData != null && !indexData.positions.isEmpty()) {
          // A section past the end of positions uses the second element of the last entry. Any
          // other section uses the first element of its own entry.
          if (section >= indexData.positions._size) {
            int[] tail = (int[]) indexData.positions.get(indexData.positions._size - 1);
            target = tail[1];
          } else {
            int[] sectionPos = (int[]) indexData.positions.get(section);
            target = sectionPos[0];
          }
        } else {
          // A negative section, missing index data or an empty position list all jump to the top.
          target = 0;
        }
      } else {
        target = 0;
      }
      // Stopping the running scroll first keeps a fling from carrying the list past the target.
      stopScroll();
      ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(target, 0);
    }
    // This also runs when the section is unchanged, so the parent stays out of the whole drag.
    getParent().requestDisallowInterceptTouchEvent(true);
  }

  /**
   * Scans for the first and last children that are mostly on screen and maps their layout
   * positions through sectionOf. It stores the pixel band those sections cover and returns false
   * with a (0,0) range if no fragment, sections, qualifying child or mappable end exists.
   */
  public final boolean updateVisibleRange() {
    float trackTop = (float) getPaddingTop();
    float trackBottom = (float) getHeight();
    PointFloat range = visibleRange;
    if (baseFragment == null) {
      range.x = 0.0f;
      range.y = 0.0f;
      return false;
    }
    SectionIndexLoader sectionIndex =
        ((ItemProvider) baseFragment).getSource();
    IndexData data = (IndexData) sectionIndex.liveData.getValue();
    ObjectList sections = data == null ? ObjectListKt.emptyObjectList() : data.sections;
    int sectionCount = sections._size;
    if (sectionCount == 0) {
      range.x = 0.0f;
      range.y = 0.0f;
      return false;
    }
    int firstVisible = -1;
    int lastVisible = -1;
    int childCount = getChildCount();
    if (childCount != 0) {
      int scanIndex = 0;
      while (scanIndex < childCount) {
        View child = getChildAt(scanIndex);
        // A child counts as first once its top plus 35% of its height lies below the top padding.
        // Children with no layout position are passed over.
        if ((child.getVisibility() == View.VISIBLE)
            && ((float) child.getTop() + (float) child.getHeight() * 0.35f > trackTop)) {
          firstVisible = getChildLayoutPosition(child);
          if (firstVisible != -1) {
            break;
          }
        }
        scanIndex++;
      }
    }
    for (int i = getChildCount() - 1; i >= 0; i--) {
      View child = getChildAt(i);
      if ((child.getVisibility() == View.VISIBLE)
          && ((double) child.getTop() + (double) child.getHeight() * 0.4 < trackBottom)) {
        lastVisible = getChildLayoutPosition(child);
        if (lastVisible != -1) {
          break;
        }
      }
    }
    if (firstVisible != -1 && lastVisible != -1) {
      int firstIndex = sectionIndex.sectionOf(firstVisible);
      int lastIndex = sectionIndex.sectionOf(lastVisible);
      // An unmapped end is clamped to the last or the first section, so a partly mapped screen
      // still gets a band.
      if (firstIndex >= 0 && lastIndex < 0) {
        lastIndex = sectionCount - 1;
      } else if (firstIndex < 0 && lastIndex >= 0) {
        firstIndex = 0;
      }
      if (firstIndex < 0) {
        range.x = 0.0f;
        range.y = 0.0f;
        return false;
      }
      // Example: height 1024, paddingTop 0, bottomInset 24 and 10 sections give 100 px per
      // section, so sections 2 to 4 yield the band 200 to 500.
      float sectionHeight = (((float) getHeight() - (float) getPaddingTop()) - bottomInset)
          / (float) sectionCount;
      range.x = ((float) firstIndex * sectionHeight) + (float) getPaddingTop();
      range.y = (sectionHeight * (float) (lastIndex + 1)) + (float) getPaddingTop();
      return true;
    }
    range.x = 0.0f;
    range.y = 0.0f;
    return false;
  }

  /**
   * Of the lifecycle callbacks, only onDestroy does any work.
   */
  @Override
  public final void onStart(LifecycleOwner owner) {
  }

  @Override
  public final void onStop(LifecycleOwner owner) {
  }

  @Override
  public final void onPause(LifecycleOwner owner) {
  }

  @Override
  public final void onScrolled(int dx, int dy) {
    // scrollRunnable is posted for 64 ms after its last run, or as soon as possible if that time
    // has passed. The scheduled flag blocks further posts while it is set.
    if (!observerPending) {
      ScrollRunnable scrollTask = scrollRunnable;
      if (!scrollTask.scheduled) {
        scrollTask.scheduled = true;
        long scheduled = scrollTask.lastRunTime + 64L;
        AppExecutors.mainHandler.postAtTime(scrollTask, scheduled);
      }
    }
    // Re-posting on each event delays the hide task until 1500 ms after the last scroll. This is
    // skipped while a finger holds the index.
    if (!observerPending && activePointerId == -1) {
      Handler handler = AppExecutors.mainHandler;
      ViewRunnable hideTask = hideIndexRunnable;
      handler.removeCallbacks(hideTask);
      handler.postDelayed(hideTask, 1500L);
    }
  }

  @Override
  public final void setProgress(float fraction) {
    super.setProgress(fraction);
    if (redrawRequired) {
      return;
    }
    // Repaint only when the fraction crosses the threshold for the current label color.
    if ((themeMode != 2 && fraction < 0.8f) || (themeMode != 1 && fraction >= 0.8f)) {
      redrawRequired = true;
      invalidate();
    }
  }

  /**
   * Uses the same throttled post and hide delay as onScrolled.
   */
  @Override
  public final void onScrollStateChanged(int state) {
    if (!observerPending) {
      ScrollRunnable scrollTask = scrollRunnable;
      if (!scrollTask.scheduled) {
        scrollTask.scheduled = true;
        long scheduled = scrollTask.lastRunTime + 64L;
        AppExecutors.mainHandler.postAtTime(scrollTask, scheduled);
      }
    }
    if (!observerPending && activePointerId == -1) {
      Handler handler = AppExecutors.mainHandler;
      ViewRunnable hideTask = hideIndexRunnable;
      handler.removeCallbacks(hideTask);
      handler.postDelayed(hideTask, 1500L);
    }
  }

  @Override
  public final void onResume(LifecycleOwner owner) {
  }

  @Override
  public final void onCreate(LifecycleOwner owner) {
  }

  /**
   * Uses the same 64 ms throttle but leaves the hide task alone.
   */
  @Override
  public final void onChildAttachedToWindow(View child) {
    if (!observerPending) {
      ScrollRunnable scrollTask = scrollRunnable;
      if (!scrollTask.scheduled) {
        scrollTask.scheduled = true;
        long scheduled = scrollTask.lastRunTime + 64L;
        AppExecutors.mainHandler.postAtTime(scrollTask, scheduled);
      }
    }
  }

  @Override
  public final void onDestroy(LifecycleOwner owner) {
    // The observer is removed only if scrollToTouchY registered it. Clearing scheduled lets a
    // later post go through.
    if (!observerPending && baseFragment != null) {
      ((ItemProvider) baseFragment).getSource().liveData.removeObserver(dataObserver);
    }
    baseFragment = null;
    AppExecutors.mainHandler.removeCallbacks(hideIndexRunnable);
    AppExecutors.mainHandler.removeCallbacks(scrollRunnable);
    scrollRunnable.scheduled = false;
  }

  @Override
  public final void onDetachedFromWindow() {
    // Pending tasks are dropped while the view is off screen, and redrawRequired makes the next
    // draw re-read label colours.
    AppExecutors.mainHandler.removeCallbacks(hideIndexRunnable);
    AppExecutors.mainHandler.removeCallbacks(scrollRunnable);
    scrollRunnable.scheduled = false;
    redrawRequired = true;
    super.onDetachedFromWindow();
  }

  @Override
  public final void onDrawForeground(Canvas canvas) {
    super.onDrawForeground(canvas);
    if (observerPending || posMode) {
      return;
    }
    if (baseFragment == null) {
      return;
    }
    IndexData data = (IndexData) ((ItemProvider) baseFragment).getSource().liveData.getValue();
    ObjectList sections = data == null ? ObjectListKt.emptyObjectList() : data.sections;
    int sectionCount = sections._size;
    if (sectionCount == 0) {
      return;
    }
    float sectionHeight = (((float) getHeight() - (float) getPaddingTop()) - bottomInset)
        / (float) sectionCount;
    if (normalPaint == null) {
      Typeface boldMono = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
      Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTextScaleX(0.9f);
      textPaint.setTypeface(boldMono);
      normalPaint = textPaint;
      Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      currentPaint.setTextAlign(Paint.Align.CENTER);
      int selectedVariant = ThemeColors.selectedColorIndex;
      currentPaint.setColor(
          ThemeManager.instance.nightMode ? ThemeColors.accentDark : ThemeColors.accentColor);
      currentPaint.setTextScaleX(0.9f);
      currentPaint.setTypeface(boldMono);
      highlightPaint = currentPaint;
    }
    Paint normal = normalPaint;
    Paint highlight = highlightPaint;
    // Shrink the labels when a section is too short for the base text size.
    float slotTextSize = sectionHeight - 2.0f;
    float labelTextSize =
        slotTextSize > baseTextSize * 1.171875f * 0.85f
            ? baseTextSize
            : (slotTextSize / 1.171875f / 0.85f);
    normal.setTextSize(labelTextSize);
    highlight.setTextSize(labelTextSize);
    // Example: with text size 30 and 100 px sections, each baseline sits about 60.25 px below the
    // top of its slot.
    float yOffset = 0.5f * 1.171875f * labelTextSize
        - labelTextSize * 0.24414062f
        + sectionHeight * 0.5f;
    // The normal colour changes only when theme progress is on the other side of 0.8 from
    // themeMode. The highlight colour is refreshed from night mode on each pass.
    if (redrawRequired) {
      redrawRequired = false;
      ThemeManager tm = ThemeManager.instance;
      float progress = AccountUtils.getThemeProgress();
      if ((themeMode != 2 && progress < 0.8f)) {
        normal.setColor(ThemeColors.dayTextColor);
        themeMode = 2;
      } else if ((themeMode != 1 && progress >= 0.8f)) {
        normal.setColor(ThemeColors.nightTextColor);
        themeMode = 1;
      }
      int selectedVariant = ThemeColors.selectedColorIndex;
      highlightPaint.setColor(ThemeManager.instance.nightMode ? ThemeColors.accentDark : ThemeColors.accentColor);
    }
    // Labels are centred horizontally within the touch strip.
    float centerX = (float) getWidth() - touchWidth * 0.5f;
    for (int i = 0; i < sectionCount; i++) {
      float textY = yOffset + ((float) i) * sectionHeight + (float) getPaddingTop();
      String label = (String) sections.get(i);
      // Labels of the sections currently on screen use the highlight paint.
      Paint paintToUse;
      if ((textY > visibleRange.y) || (visibleRange.x > textY)) {
        paintToUse = normal;
      } else {
        paintToUse = highlight;
      }
      canvas.drawText(label, centerX, textY, paintToUse);
    }
  }

  @Override
  public final void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (observerPending) {
      return;
    }
    updateVisibleRange();
    lastRange.x = visibleRange.x;
    lastRange.y = visibleRange.y;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent motionEvent) {
    int action = motionEvent.getActionMasked();
    ViewRunnable hideTask = hideIndexRunnable;
    if (observerPending) {
      switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (motionEvent.findPointerIndex(activePointerId) != -1) {
            activePointerId = -1;
            return true;
          }
          break;
        case MotionEvent.ACTION_DOWN:
          if (motionEvent.getX() > (float) getWidth() - (float) touchWidth) {
            touchStartY = motionEvent.getY();
            activePointerId = motionEvent.getPointerId(0);
            return true;
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if (activePointerId != -1 && motionEvent.findPointerIndex(activePointerId) != -1) {
            if (Math.abs(touchStartY - motionEvent.getY()) > touchSlop) {
              scrollToTouchY(motionEvent.getY());
            }
            return true;
          }
          break;
      }
    } else {
      switch (action) {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          if (activePointerId != -1 && motionEvent.findPointerIndex(activePointerId) != -1) {
            activePointerId = -1;
            AppExecutors.mainHandler.postDelayed(hideTask, 1500L);
            return true;
          }
          break;
        case MotionEvent.ACTION_DOWN:
          if (motionEvent.getX() > (float) getWidth() - (float) touchWidth) {
            AppExecutors.mainHandler.removeCallbacks(hideTask);
            activePointerId = motionEvent.getPointerId(0);
            scrollToTouchY(motionEvent.getY());
            return true;
          }
          break;
        case MotionEvent.ACTION_MOVE:
          if (activePointerId != -1 && motionEvent.findPointerIndex(activePointerId) != -1) {
            scrollToTouchY(motionEvent.getY());
            return true;
          }
          break;
      }
    }
    return super.onTouchEvent(motionEvent);
  }

  /**
   * In posMode touches map straight to item positions, and no labels are drawn.
   */
  public final void setPosMode(boolean enabled) {
    posMode = enabled;
  }
}
