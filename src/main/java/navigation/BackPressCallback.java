package navigation;

import androidx.activity.OnBackPressedCallback;

import app.contacts.ui.BasePickerFragment;
import app.contacts.ui.ContactPickerFragment;

import zendevex.zendevex.contacts.ActivityTabs;

/**
 * Back handling chosen by kind: 1 closes ActivityTabs' drawer, enabled only while the drawer is
 * open; 2 clears the contact picker's selection, 3 the contact list's (BasePickerFragment), both
 * enabled only while something is selected.
 */
public final class BackPressCallback extends OnBackPressedCallback {
    public final int kind;
    public final Object target;

    public BackPressCallback(int kind, Object target) {
        // The callback starts disabled, so back goes to the next handler until the owner enables
        // it.
        super(false);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void handleOnBackPressed() {
        switch (kind) {
            case 2:
                // The contact picker's back: with contacts selected it clears the selection.
                ((ContactPickerFragment) target).adapter.clearSelection();
                break;
            case 3:
                ((BasePickerFragment) target).adapter.clearSelection();
                break;
            // Kind 1, and any unknown kind, closes the drawer; target must then be an
            // ActivityTabs, or the cast throws.
            default:
                ((ActivityTabs) target).closeDrawer(true);
                break;
        }
    }
}
