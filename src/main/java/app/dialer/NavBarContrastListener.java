package app.dialer;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Insets listener on a window's decor view (API 30 and up) for the screens drawn behind the
 * system bars. With gesture navigation (no tappable bar at the bottom) the navigation bar stays
 * fully see-through; with buttons the system keeps its contrast scrim there, except on the in-call
 * screen (kind 0), whose own background reaches under the buttons. The insets then go on to the
 * content, which pads itself.
 */
public final class NavBarContrastListener implements OnApplyWindowInsetsListener {
    public final Window window;
    public final int kind;

    public NavBarContrastListener(Window window, int kind) {
        this.window = window;
        this.kind = kind;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat insets) {
        // A tappable bottom inset means button navigation; with gestures it is 0 even though a
        // gesture inset remains.
        boolean buttons = insets.getInsets(WindowInsetsCompat.Type.tappableElement()).bottom > 0;
        window.setNavigationBarContrastEnforced(buttons && kind != 0);
        // Not consumed: the content still receives the insets and pads itself.
        return ViewCompat.onApplyWindowInsets(view, insets);
    }
}
