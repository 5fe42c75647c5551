package app.selection.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Outline for round views: an oval over the view's bounds.
 */
public final class CircleOutlineProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        // A non-square view gets an ellipse, not a circle.
        outline.setOval(0, 0, view.getWidth(), view.getHeight());
    }
}
