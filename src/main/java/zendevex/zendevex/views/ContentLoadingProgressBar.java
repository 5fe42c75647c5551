/*
 * A progress bar that, on being attached to or detached from a window while a hide is pending,
 * removes its hide callback, clears the flag and makes itself visible again.
 */
package zendevex.zendevex.views;

import tasks.ViewRunnable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public final class ContentLoadingProgressBar extends ProgressBar {
  public final ViewRunnable hideRunnable = new ViewRunnable(6, this);
  /**
   * While true, both window callbacks cancel hideRunnable on this view and reset the bar to
   * visible.
   */
  public boolean pendingHide;

  public ContentLoadingProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs, 0);
  }

  @Override
  public final void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (pendingHide) {
      removeCallbacks(hideRunnable);
      pendingHide = false;
      setVisibility(VISIBLE);
    }
  }

  @Override
  public final void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (pendingHide) {
      removeCallbacks(hideRunnable);
      pendingHide = false;
      setVisibility(VISIBLE);
    }
  }
}
