/*
 * Turns gestures caught by the fragment's touch overlay into list movement. Flings pass the
 * negated vertical velocity, so an upward swipe at velocityY -2000 becomes fling(0, 2000). Scrolls
 * pass the vertical distance unchanged, and both callbacks report the gesture as handled even when
 * there is no list.
 */
package contacts.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gesture listener that handles fling and scroll on the contact list.
 */
public final class ListFlingListener extends GestureDetector.SimpleOnGestureListener {

    public final ContactDetailFragment fragment;

    public ListFlingListener(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        RecyclerView rv = fragment.recyclerView;
        if (rv != null) {
            rv.fling(0, (int) (-velocityY));
        }
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        RecyclerView rv = fragment.recyclerView;
        if (rv != null) {
            rv.smoothScrollBy(0, (int) distanceY, null);
        }
        return true;
    }
}
