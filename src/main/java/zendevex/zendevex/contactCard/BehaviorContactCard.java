package zendevex.zendevex.contactCard;

import android.content.res.Resources;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import zendevex.zendevex.R;

/**
 * Lets the contact card be dragged down by nested scrolling, up to maxOffset.
 */
public final class BehaviorContactCard extends CoordinatorLayout.Behavior<View> implements DefaultLifecycleObserver {

	public float maxOffset;

	public BehaviorContactCard() {
	}

	@Override
	public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
		// Accepts only vertical nested scrolls.
		return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
	}

	@Override
	public final boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
		int top = view.getTop();
		// maxOffset is computed once, on the first layout where the view sits below the top, and
		// onDestroy() resets it to be computed again.
		if (maxOffset == 0.0F && top > 0) {
			Resources resources = coordinatorLayout.getResources();
			int margin = resources.getDimensionPixelSize(R.dimen.margin_normal);
			int inset = resources.getDimensionPixelSize(R.dimen.contact_card_inset);
			// The smaller of width - margin + inset - top, and 60% of the height minus the top. The
			// first lets the card down until the header above it (sized by BehaviorContactCardHeader
			// to the card's y - inset - margin) is width - 2 * margin tall; e.g. width 1080, margin
			// 48, inset 16, top 200, height 1920 gives min(848, 952) = 848.
			maxOffset = Math.min(coordinatorLayout.getWidth() - margin + inset - top, coordinatorLayout.getHeight() * 0.6F - top);
			float translation = view.getTranslationY();
			float limit = maxOffset;
			if (translation < 0.0F) {
				translation = 0.0F;
			} else if (translation > limit) {
				translation = limit;
			}
			view.setTranslationY(translation);
		}
		return false;
	}

	// Moves the card within [0, maxOffset] and consumes the scroll while it is pulled down or the view can't scroll.
	@Override
	public final void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View view, View target, int dx, int dy, int consumed[], int type) {
		float translation = view.getTranslationY();
		// An upward scroll with the card lowered always moves the card; otherwise the card moves
		// only once the view can't scroll further that way.
		if (!(dy > 0 && translation > 0.0F) && view.canScrollVertically(dy)) {
			return;
		}
		float moved = translation - (float) dy;
		float limit = maxOffset;
		translation = moved;
		if (translation < 0.0F) {
			translation = 0.0F;
		} else if (translation > limit) {
			translation = limit;
		}
		view.setTranslationY(translation);
		consumed[0] = 0;
		// Claims the whole vertical scroll even when clamping stopped the card partway.
		consumed[1] = dy;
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
