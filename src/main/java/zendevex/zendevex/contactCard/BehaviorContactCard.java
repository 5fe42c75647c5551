package zendevex.zendevex.contactCard;

import android.content.res.Resources;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Lets the contact card be dragged down by nested scrolling, up to maxOffset.
 */
public final class BehaviorContactCard extends CoordinatorLayout.Behavior<View> implements DefaultLifecycleObserver {

	public float maxOffset;

	public BehaviorContactCard() {
	}

	@Override
	public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int i, int type) {
		// Accepts only nested scroll type 2.
		return i == 2;
	}

	@Override
	public final boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
		int i = view.getTop();
		// maxOffset is computed once, on the first layout where the view sits below the top, and
		// onDestroy() resets it to be computed again.
		if (maxOffset == 0.0F && i > 0) {
			Resources resources = coordinatorLayout.getResources();
			int j = resources.getDimensionPixelSize(0x7f070099);
			int k = resources.getDimensionPixelSize(0x7f0700aa);
			// The smaller of width - j + k - top, and 60% of the height minus the top. The first
			// lets the card down until the header above it (sized by BehaviorContactCardHeader to
			// the card's y - k - j) is width - 2 * j tall; e.g. width 1080, j 48, k 16, top 200,
			// height 1920 gives min(848, 952) = 848.
			maxOffset = Math.min(coordinatorLayout.getWidth() - j + k - i, coordinatorLayout.getHeight() * 0.6F - i);
			float f = view.getTranslationY();
			float f1 = maxOffset;
			if (f < 0.0F) {
				f = 0.0F;
			} else if (f > f1) {
				f = f1;
			}
			view.setTranslationY(f);
		}
		return false;
	}

	// Moves the card within [0, maxOffset] and consumes the scroll while it is pulled down or the view can't scroll.
	@Override
	public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View view, View target, int dx, int i, int ai[], int type) {
		float f = view.getTranslationY();
		// An upward scroll with the card lowered always moves the card; otherwise the card moves
		// only once the view can't scroll further that way.
		if (!(i > 0 && f > 0.0F) && view.canScrollVertically(i)) {
			return;
		}
		float f1 = f - (float) i;
		float f2 = maxOffset;
		f = f1;
		if (f < 0.0F) {
			f = 0.0F;
		} else if (f > f2) {
			f = f2;
		}
		view.setTranslationY(f);
		ai[0] = 0;
		// Claims the whole vertical scroll even when clamping stopped the card partway.
		ai[1] = i;
	}

	@Override
	public final void onDestroy(LifecycleOwner owner) {
		maxOffset = 0.0F;
	}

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
	public final void onResume(LifecycleOwner owner) {
	}

	@Override
	public final void onCreate(LifecycleOwner owner) {
	}
}
