package app.dialer;

import app.common.InsetsCallback;

import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Window-insets listener of the search screen: hands the system-bar and keyboard insets to its
 * callback, which pads the views, and consumes them.
 */
public final class SearchInsetsListener implements OnApplyWindowInsetsListener {
    public final InsetsCallback callback;

    public SearchInsetsListener(InsetsCallback callback) {
        this.callback = callback;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // The combined insets take the larger value per side, so the keyboard's bottom replaces
        // the navigation bar's.
        callback.onInsets(view, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.ime()));
        // CONSUMED stops the child views from padding for the same insets again.
        return WindowInsetsCompat.CONSUMED;
    }
}
