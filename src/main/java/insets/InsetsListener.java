package insets;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/**
 * Pads a screen's root view so its content stays clear of the system bars, by kind: 14 the
 * in-call screen (bars and display cutout), 15 the other screens (bars and keyboard). The insets
 * are consumed there.
 */
public final class InsetsListener implements OnApplyWindowInsetsListener {
    public final int kind;

    public InsetsListener(int kind) {
        this.kind = kind;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        int types = WindowInsetsCompat.Type.systemBars();
        switch (kind) {
            case 14:
                types |= WindowInsetsCompat.Type.displayCutout();
                break;
            // Any kind other than 14 takes the keyboard inset as well, so the content moves up
            // above the keyboard.
            default:
                types |= WindowInsetsCompat.Type.ime();
                break;
        }
        Insets padding = insets.getInsets(types);
        // The insets replace any padding the layout set on this view.
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        // CONSUMED keeps the insets from reaching child views, so nothing is padded twice.
        return WindowInsetsCompat.CONSUMED;
    }
}
