package contacts.ui;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the contact detail fragment, delegates to its gesture detector.
 */
public final class FragmentTouchListener implements View.OnTouchListener {

    public final ContactDetailFragment fragment;

    public FragmentTouchListener(ContactDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Always returns true, so the overlay consumes every touch and the gesture detector sees
        // the whole sequence.
        fragment.gestureDetector.onTouchEvent(event);
        return true;
    }
}
