package app.dialer;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows the soft keyboard for a view that has focus; posted so it runs once the focus change has
 * been handled.
 */
public final class KeyboardShowTask implements Runnable {
    public final View view;
    /** Flags for InputMethodManager.showSoftInput. */
    public final int flags;

    public KeyboardShowTask(View view, int flags) {
        this.view = view;
        this.flags = flags;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput only works for the focused, attached view, which is why this runs after
        // the focus change.
        imm.showSoftInput(view, flags);
    }
}
