package dialogs;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.contacts.ui.GroupEntry;
import app.selection.ui.ConfirmDialog;
import zendevex.zendevex.R;

/**
 * Asks whether a group's contacts should be hidden from the contact list; OK comes back to the
 * groups screen as request 2 with the group id under ARG_DATA.
 */
public abstract class HideGroupDialog {

    public static void show(FragmentManager fragmentManager, GroupEntry entry) {
        // The bundle holds one entry, the group id. The 2 passed below is the request the groups
        // screen answers to.
        Bundle data = new Bundle(1);
        data.putLong("ARG_GROUP_ID", entry.groupId);
        ConfirmDialog.showConfirm(fragmentManager, R.string.menu_hide, entry.getDisplayName(), data, 2);
    }
}
