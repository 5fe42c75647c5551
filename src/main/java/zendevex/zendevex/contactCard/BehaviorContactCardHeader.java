package zendevex.zendevex.contactCard;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.List;

public final class BehaviorContactCardHeader extends CoordinatorLayout.Behavior<View> {
	/**
	 * Both margins are taken off the dependency's y to give this view's height.
	 */
	public final int contactCardMargin1;
	public final int contactCardMargin2;

	public BehaviorContactCardHeader(Resources resources) {
		contactCardMargin1 = resources.getDimensionPixelSize(0x7f070099);
		contactCardMargin2 = resources.getDimensionPixelSize(0x7f0700aa);
	}

	@Override
	public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int i, int type) {
		return i == 2;
	}

	@Override
	public final boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View child, View view) {
		return view.getId() == 0x7f0a0102;
	}

	@Override
	public final boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View view, View view1) {
		ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
		int i = layoutparams.height;
		// Example: dependency at y 900 with margins 48 and 16 gives height 836.
		int j = (int) view1.getY() - contactCardMargin2 - contactCardMargin1;
		if (i != j) {
			layoutparams.height = j;
			view.requestLayout();
			// Returns true only when the height changed, so layout is requested only then.
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
		// The views this view depends on.
		Object obj = coordinatorLayout.getDependencies(view);
		// Throws if this view depends on no view, since the list is then empty.
		View view1 = (View) ((List) obj).get(0);
		ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
		int i = layoutparams.height;
		int j = (int) view1.getY() - contactCardMargin2 - contactCardMargin1;
		if (i != j) {
			layoutparams.height = j;
			view.requestLayout();
			return true;
		} else {
			return false;
		}
	}

}
