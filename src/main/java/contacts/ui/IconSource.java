package contacts.ui;

import android.graphics.drawable.BitmapDrawable;

/**
 * Source of an action icon on a contact data row. The label is the key under which
 * ContactIconBinder keeps the loaded icon.
 */
public abstract class IconSource {
    /**
     * Sources with the same label share one cached icon, so the label must tell their icons apart.
     */
    public final String label;

    public IconSource(String label) {
        this.label = label;
    }

    /**
     * Loads the icon; may be slow (package manager), so it runs once per label.
     */
    public abstract BitmapDrawable getIcon();
}
