/*
 * A CoordinatorLayout behavior that sizes a header view to the gap above the view with id
 * ch_contactview_rv. The header's height is kept at that view's y minus the contact-card inset and
 * the normal margin. onLayoutChild sets the height on layout, and onDependentViewChanged keeps it
 * in step as the dependency moves. Both return true only when the height changed and a new layout
 * was requested. Only vertical nested scrolls are accepted.
 */
package zendevex.zendevex.contactCard;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import java.util.List;

import zendevex.zendevex.R;

public final class BehaviorContactCardHeader extends CoordinatorLayout.Behavior<View> {
	/**
	 * Both sizes are read once, at construction, in pixels.
	 */
	public final int margin;
	public final int inset;

	public BehaviorContactCardHeader(Resources resources) {
		margin = resources.getDimensionPixelSize(R.dimen.margin_normal);
		inset = resources.getDimensionPixelSize(R.dimen.contact_card_inset);
	}

	@Override
	public final boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int axes, int type) {
		return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
	}

	@Override
	public final boolean layoutDependsOn(CoordinatorLayout coordinatorLayout, View child, View dependency) {
		return dependency.getId() == R.id.ch_contactview_rv;
	}

	@Override
	public final boolean onDependentViewChanged(CoordinatorLayout coordinatorLayout, View view, View dependency) {
		ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
		int height = layoutparams.height;
		// For example, a dependency at y 1048 with an inset of 16 and a margin of 48 gives a
		// height of 984.
		int newHeight = (int) dependency.getY() - inset - margin;
		if (height != newHeight) {
			layoutparams.height = newHeight;
			view.requestLayout();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final boolean onLayoutChild(CoordinatorLayout coordinatorLayout, View view, int layoutDirection) {
		// The views this view depends on.
		Object dependencies = coordinatorLayout.getDependencies(view);
		// Throws if this view depends on no view, since the list is then empty.
		View dependency = (View) ((List) dependencies).get(0);
		ViewGroup.LayoutParams layoutparams = view.getLayoutParams();
		int height = layoutparams.height;
		// Same rule as onDependentViewChanged, applied to the first dependency in the list.
		int newHeight = (int) dependency.getY() - inset - margin;
		if (height != newHeight) {
			layoutparams.height = newHeight;
			view.requestLayout();
			return true;
		} else {
			return false;
		}
	}

}
