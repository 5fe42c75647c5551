package zendevex.zendevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The main screen's navigation drawer layout.
 */
public final class DrawerLayout2 extends DrawerLayout {

    public DrawerLayout2(Context context) {
        super(context);
    }

    public DrawerLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The child whose layout gravity puts it on the given (relative or absolute) side, or null.
     */
    public View findDrawerWithGravity(int gravity) {
        int layoutDirection = getLayoutDirection();
        // Both sides are made absolute with the current layout direction, so START matches a left
        // drawer in LTR and a right one in RTL.
        int absHorizGravity = GravityCompat.getAbsoluteGravity(gravity, layoutDirection) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            View child = getChildAt(i);
            // Every child must carry DrawerLayout.LayoutParams, or this cast throws.
            int childGravity = GravityCompat.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, layoutDirection);
            // Only the horizontal bits count, and the first match in child order wins. A gravity
            // with no horizontal part matches a child with none.
            if ((childGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == absHorizGravity) {
                return child;
            }
        }
        return null;
    }

    /**
     * Opens the start drawer, or closes every drawer.
     */
    public void setOpen(boolean open) {
        if (open) {
            openDrawer(GravityCompat.START);
        } else {
            // Closes drawers on both sides, not only the start one.
            closeDrawers();
        }
    }
}
