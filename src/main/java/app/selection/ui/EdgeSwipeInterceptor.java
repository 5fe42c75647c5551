/*
 * Claims touch gestures that begin in a strip along either side edge of a RecyclerView, so the
 * list and its children never receive them.
 */
package app.selection.ui;

import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import androidx.recyclerview.widget.RecyclerView.OnItemTouchListener;

public final class EdgeSwipeInterceptor implements OnItemTouchListener {
    public final float edgeWidth;

    public EdgeSwipeInterceptor() {
        // The strip width reuses the profile header height dimension, in pixels.
        this.edgeWidth = MyApp.instance.getResources().getDimensionPixelSize(R.dimen.profile_header_height);
    }

    @Override 
    public final void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    // Intercepts touches that start near the left or right edge
    @Override 
    public final boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // Only the down event decides. Once this returns true, RecyclerView sends the rest of the
        // gesture to the empty onTouchEvent, so the gesture is swallowed.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        float x = motionEvent.getX();
        return x < this.edgeWidth || x > ((float) recyclerView.getWidth()) - this.edgeWidth;
    }

    @Override 
    public final void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
    }
}
