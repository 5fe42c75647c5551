/*
 * Lets a drag along the right edge of the list jump straight to items. A touch in the strip
 * records its Y and pointer. Once a move with that pointer has gone more than touchSlop from the
 * start, each move scrolls to the item at the same fraction of the track and keeps the parent from
 * intercepting. Lifting ends the drag, and other events go to normal list handling.
 */
package zendevex.zendevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.R;

public final class RecyclerViewScroll extends RecyclerView {
  public final float touchSlop;
  public final float bottomInset;
  // Touches within this distance of the right edge drive fast scrolling.
  public final int touchWidth;
  public float touchStartY;
  public int activePointerId;

  public RecyclerViewScroll(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    float density = getResources().getDisplayMetrics().density;
    touchSlop = 30.0f * density;
    bottomInset = 24.0f * density;
    touchWidth = getResources().getDimensionPixelSize(R.dimen.fast_scroll_touch_width);
    activePointerId = -1;
    touchStartY = -1.0f;
  }

  @Override
  public final boolean onTouchEvent(MotionEvent motionEvent) {
    int action = motionEvent.getActionMasked();
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        if (motionEvent.getX() > getWidth() - touchWidth) {
          touchStartY = motionEvent.getY();
          activePointerId = motionEvent.getPointerId(0);
          return true;
        }
        break;
      }
      case MotionEvent.ACTION_MOVE: {
        if (activePointerId != -1 && motionEvent.findPointerIndex(activePointerId) != -1) {
          if (Math.abs(touchStartY - motionEvent.getY()) > touchSlop) {
            // Example: 200 items, paddingTop 0 and a 1000 px track (height minus top padding and
            // the 24 dp inset) put Y 250 at item 50.
            int target = (int) (
                (float) getAdapter().getItemCount() * (motionEvent.getY() - (float) getPaddingTop())
                    / ((float) getHeight() - (float) getPaddingTop() - bottomInset)
            );
            stopScroll();
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(target, 0);
            getParent().requestDisallowInterceptTouchEvent(true);
          }
          // Moves within the slop are still consumed, so the list does not scroll by itself during
          // a fast-scroll drag.
          return true;
        }
        break;
      }
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL: {
        if (motionEvent.findPointerIndex(activePointerId) != -1) {
          activePointerId = -1;
          return true;
        }
        break;
      }
    }
    return super.onTouchEvent(motionEvent);
  }
}
