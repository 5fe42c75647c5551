package app.contacts.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.collection.MutableObjectList;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.ContactInfo;
import app.dialer.MenuEntry;
import app.dialer.OnItemActionListener;
import app.selection.ui.ConfirmDialog;
import app.selection.ui.ContactSelectionDialog;
import app.tasks.TaskRunner;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityChooseContact;

/**
 * The contact list's menu (BasePickerFragment.showPopupMenu) for the selected contacts and the
 * shown group, and what its entries do. The popup itself is the presenter.
 */
public final class ContactsMenuActions implements OnItemActionListener, PopupWindow.OnDismissListener {
    public final Fragment owner;
    public final View anchor;
    public final MutableObjectList contacts;
    public final GroupEntry group;
    public final PopupWindow.OnDismissListener dismissListener;
    public app.dialer.ThemedPopupController presenter;

    public ContactsMenuActions(View anchor, Fragment owner, MutableObjectList contacts, GroupEntry group, PopupWindow.OnDismissListener dismissListener) {
        this.anchor = anchor;
        this.owner = owner;
        this.contacts = contacts;
        this.group = group;
        this.dismissListener = dismissListener;
    }

    @Override
    public final void onDismiss() {
        // The popup is gone, so the presenter is dropped before the owner's listener runs.
        this.presenter = null;
        this.dismissListener.onDismiss();
    }

    /**
     * 1 asks to delete the group (request 1 of onDialogResult), 3 picks contacts to add to it, 6 asks
     * to delete the contacts (request 2), 7 edits the contact, 8 stars or unstars them, 9 adds them to an
     * account (request 0), 10 opens the contact in the contacts app, 11 shares them as vCards, 14
     * clears the selection. The other entries (shortcut, SIM and call-log import, QR, NFC) have
     * nothing in this app to run them.
     */
    @Override
    public final void onItemAction(MenuEntry entry) {
        FragmentActivity activity = this.owner.requireActivity();
        // Null when nothing is selected; entries 7, 8 and 10 act on this first contact, so they
        // need at least one.
        ContactInfo first = this.contacts.isEmpty() ? null : (ContactInfo) this.contacts.first();
        switch ((int) entry.id) {
            case 1: {
                Bundle data = new Bundle(1);
                // Entries 1 and 3 use the group, so it must not be null for them.
                data.putLong("ARG_GROUP_ID", this.group.groupId);
                ConfirmDialog.showConfirm(this.owner.getChildFragmentManager(), R.string.menu_delete_group,
                        MyApp.instance.getString(R.string.this_group_will_be_deleted, this.group.getDisplayName()), data, 1);
                break;
            }
            case 3:
                // FLAGS bit 1: several contacts can be chosen (long press), all of them join the group
                activity.startActivity(new Intent(activity, ActivityChooseContact.class).putExtra("GROUP_ITEM_EXCLUDE", (GroupKey) this.group).putExtra("FLAGS", 1));
                break;
            case 6: {
                // Asks first; BasePickerFragment.onDialogResult (request 2) deletes the lookup keys.
                String[] keys = new String[this.contacts._size];
                StringBuilder names = new StringBuilder();
                for (int i = 0; i < keys.length; i++) {
                    ContactInfo contact = (ContactInfo) this.contacts.get(i);
                    keys[i] = contact.lookupKey;
                    // The names are joined one per line to form the confirmation text.
                    names.append(i == 0 ? "" : "\n").append(contact.getTitle());
                }
                Bundle data = new Bundle(1);
                // Only the lookup keys travel with the dialog, so the delete does not need this
                // list.
                data.putStringArray("ARG_LOOKUP_KEY", keys);
                ConfirmDialog.showConfirm(this.owner.getChildFragmentManager(), R.string.menu_delete, names.toString(), data, 2);
                break;
            }
            case 7:
                AccountUtils.startActivitySafely(activity, new Intent(Intent.ACTION_EDIT, first.getLookupUri()));
                break;
            case 8: {
                MutableObjectList starred = this.contacts;
                // The first contact decides for all: if it is starred, every selected contact is
                // unstarred, otherwise every one is starred.
                boolean star = !first.isStarred();
                // The writes go to the shared executor, one update for each contact.
                AppExecutors.executor.execute(() -> {
                    // One set of values serves every update.
                    ContentValues values = new ContentValues(1);
                    values.put("starred", star ? 1 : 0);
                    for (int i = 0; i < starred._size; i++) {
                        MyApp.instance.getContentResolver().update(((ContactInfo) starred.get(i)).getLookupUri(), values, null, null);
                    }
                });
                break;
            }
            case 9:
                ContactSelectionDialog.show(this.owner.getChildFragmentManager(), this.contacts,
                        this.group != null ? this.group.account : null, 0);
                break;
            case 10:
                AccountUtils.showContactActions(activity, first, null);
                break;
            case 11:
                AppExecutors.executor.execute(new TaskRunner(10, this.contacts));
                break;
            case 14:
                ((BasePickerFragment) this.owner).adapter.clearSelection();
                break;
            default:
                break;
        }
    }
}
