/*
 * Hosts a contact list in a RecyclerView whose multi-selection lives in the adapter's selectedIds,
 * a LongSparseArray keyed by contact id. The selection survives recreation: onSaveInstanceState
 * writes the ids under "SELECTED_STATE" and onCreate reads them back. showPopupMenu builds a
 * context menu whose entries depend on how many contacts are selected and on the current group,
 * and keeps it in popupMenu until onDismiss clears it. refreshPopupMenu closes that menu once the
 * selection or the group no longer matches what it was built for. onDialogResult sends confirmed
 * dialog results to numbered background tasks on AppExecutors.executor.
 */
package app.contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.ArgsRunnable;
import app.dialer.ContactInfo;
import app.dialer.ListActionsListener;
import app.dialer.MenuEntry;
import app.selection.ui.DialogResultListener;
import app.selection.ui.EdgeSwipeInterceptor;
import app.selection.ui.ThemedActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.collection.LongSparseArray;
import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import zendevex.zendevex.R;

public abstract class BasePickerFragment extends Fragment implements ListActionsListener, DialogResultListener, PopupWindow.OnDismissListener {
	/**
	 * Created in the constructor. Its host points back to this fragment, so one adapter instance
	 * serves every view this fragment creates.
	 */
	public final ContactListAdapter adapter;
	/**
	 * Non-null only from showPopupMenu until onDismiss, so refreshPopupMenu does nothing while no
	 * menu is open.
	 */
	public ContactsMenuActions popupMenu;
	/**
	 * Null until onViewCreated runs; the subclass layout must contain a RecyclerView with id list,
	 * and onStop dereferences this field.
	 */
	public RecyclerView listView;

	public BasePickerFragment(final int layoutId) {
		super(layoutId);
		final ContactListAdapter adapter = new ContactListAdapter();
		adapter.host = this;
		// Registered on the fragment lifecycle rather than the view lifecycle, so the adapter's
		// observation outlives view recreation.
		getLifecycle().addObserver(adapter);
		this.adapter = adapter;
	}

	@Override
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		if (bundle != null) {
			final long[] selectedIds = bundle.getLongArray("SELECTED_STATE");
			if (selectedIds != null) {
				// Only the ids are restored, each with a null value; duplicate ids in the array
				// collapse into a single key.
				for (int length = selectedIds.length, i = 0; i < length; ++i) {
					this.adapter.selectedIds.put(selectedIds[i], null);
				}
			}
		}
	}

	@Override
	public void onStop() {
		// Halts any running fling before the fragment stops.
		this.listView.stopScroll();
		super.onStop();
	}

	@Override
	public final void onSaveInstanceState(final Bundle bundle) {
		final LongSparseArray selected = this.adapter.selectedIds;
		// The key is written only when something is selected; with an empty selection onCreate
		// finds no array and restores nothing.
		if (selected.size() > 0) {
			bundle.putLongArray("SELECTED_STATE", AccountUtils.toLongArray(selected));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
		// The cast requires the view's context to be a ThemedActivity; lists in that activity then
		// share one recycled view pool.
		recyclerView.setRecycledViewPool(((ThemedActivity) view.getContext()).getListViewPool());
		recyclerView.setAdapter(this.adapter);
		recyclerView.addOnItemTouchListener(new EdgeSwipeInterceptor());
		this.listView = recyclerView;
	}

	public final void showPopupMenu(final View view, final GroupEntry group) {
		if (!this.isAdded()) {
			return;
		}
		// Snapshot of the selected contacts when the menu opens. The popup keeps it as
		// popup.contacts, and refreshPopupMenu later compares the live selection against it.
		final MutableObjectList selected = AccountUtils.selectedContacts(this.adapter.selectedIds);
		final ContactsMenuActions popup = new ContactsMenuActions(view, this, selected, group, this);
		this.popupMenu = popup;
		final int size = selected._size;
		final MutableObjectList entries;
		// One contact selected gives a non-selectable title header (id -1), then delete, share, an
		// optional open-in-app, star, edit and add-person entries. That is at most 7 entries,
		// which matches the list capacity.
		if (size == 1) {
			entries = new MutableObjectList(7);
			final ContactInfo contact = (ContactInfo) selected.first();
			final MenuEntry header = new MenuEntry(-1L, contact.getTitle(), null);
			header.isTitle = true;
			entries.add(header);
			final MenuEntry delete;
			(delete = new MenuEntry(6L, R.string.menu_delete, null)).iconRes = R.drawable.ic_delete_32dp;
			entries.add(delete);
			final MenuEntry share;
			(share = new MenuEntry(11L, R.string.contact_SHARECONTACT_createMenu, null)).iconRes = R.drawable.ic_share_32dp;
			entries.add(share);
			// Open-in-app appears only for a group with a non-negative groupId; a null group or a
			// negative id leaves it out.
			if (group != null && group.groupId >= 0L) {
				final MenuEntry openInApp;
				(openInApp = new MenuEntry(10L, R.string.contact_openInApp, null)).iconRes = R.drawable.ic_open_in_app_32dp;
				entries.add(openInApp);
			}
			final MenuEntry star;
			(star = new MenuEntry(8L, contact.isStarred() ? R.string.menu_unstar : R.string.menu_star, null)).iconRes = R.drawable.ic_star_32dp;
			entries.add(star);
			final MenuEntry edit;
			(edit = new MenuEntry(7L, R.string.menu_edit, null)).iconRes = R.drawable.ic_edit_32dp;
			entries.add(edit);
			final MenuEntry addPerson;
			(addPerson = new MenuEntry(9L, R.string.personnel_add_droid, null)).iconRes = R.drawable.ic_person_add_32dp;
			entries.add(addPerson);
		}
		else if (size > 1) {
			// Capacity 5 covers the most this branch can add: clear, share, open-in-app, star and
			// add-person.
			entries = new MutableObjectList(5);
			final MenuEntry clear;
			(clear = new MenuEntry(14L, R.string.menu_clear, null)).iconRes = R.drawable.ic_all_inclusive_32dp;
			entries.add(clear);
			final MenuEntry share;
			(share = new MenuEntry(11L, R.string.contact_SHARECONTACT_createMenu, null)).iconRes = R.drawable.ic_share_32dp;
			entries.add(share);
			if (group != null && group.groupId >= 0L) {
				final MenuEntry openInApp;
				(openInApp = new MenuEntry(10L, R.string.contact_openInApp, null)).iconRes = R.drawable.ic_open_in_app_32dp;
				entries.add(openInApp);
			}
			final boolean starred = ((ContactInfo) selected.first()).isStarred();
			final Object[] content = selected.content;
			final int count = selected._size;
			// index of the first contact whose starred state differs, or -1 when all match
			int index = 0;
			while (true) {
				if (index >= count) {
					index = -1;
					break;
				}
				if (((ContactInfo) content[index]).isStarred() != starred) {
					break;
				}
				index++;
			}
			// A star entry appears only when every selected contact has the same starred state.
			// For example, starred, starred, unstarred stops the scan at index 2, so no star entry
			// is added. If all are starred, index becomes -1 and the entry reads unstar.
			if (index == -1) {
				final MenuEntry star;
				(star = new MenuEntry(8L, starred ? R.string.menu_unstar : R.string.menu_star, null)).iconRes = R.drawable.ic_star_32dp;
				entries.add(star);
			}
			final MenuEntry addPerson;
			(addPerson = new MenuEntry(9L, R.string.personnel_add_droid, null)).iconRes = R.drawable.ic_person_add_32dp;
			entries.add(addPerson);
		}
		else {
			// With nothing selected, only the group decides the entries; a null group adds none
			// and the popup is still shown with an empty list.
			entries = new MutableObjectList(5);
			if (group != null) {
				if (group.isLocal()) {
					final MenuEntry qrCode;
					(qrCode = new MenuEntry(5L, R.string.contact_SHARECONTACT_qrMenu, null)).iconRes = R.drawable.ic_qr_32dp;
					entries.add(qrCode);
					final MenuEntry nfc;
					(nfc = new MenuEntry(13L, R.string.contact_SHARECONTACT_nfcMenu, null)).iconRes = R.drawable.ic_nfc_32dp;
					entries.add(nfc);
				}
				else {
					// For a non-local group, flag bit 8 adds the shortcut entry, and the absence
					// of bit 1 adds edit-group and add-to-group. For example, flags 9 (8|1) yield
					// only the shortcut entry.
					final int flags = group.flags;
					if (AccountUtils.hasFlag(flags, 8)) {
						final MenuEntry shortcut;
						(shortcut = new MenuEntry(2L, R.string.contact_createShortCut, null)).iconRes = R.drawable.ic_contact_shortcut_32dp;
						entries.add(shortcut);
					}
					if (!AccountUtils.hasFlag(flags, 1)) {
						final MenuEntry editGroup;
						(editGroup = new MenuEntry(1L, R.string.contact_editGroup, null)).iconRes = R.drawable.ic_edit_32dp;
						entries.add(editGroup);
						final MenuEntry addToGroup;
						(addToGroup = new MenuEntry(3L, R.string.personnel_add_group, null)).iconRes = R.drawable.ic_person_add_32dp;
						entries.add(addToGroup);
					}
				}
				final MenuEntry importFromSim;
				(importFromSim = new MenuEntry(4L, R.string.call_log_import_from_sim, null)).iconRes = R.drawable.ic_import_32dp;
				entries.add(importFromSim);
				final MenuEntry importFromLog;
				(importFromLog = new MenuEntry(12L, R.string.contact_importFromCallLog, null)).iconRes = R.drawable.ic_import_log_32dp;
				entries.add(importFromLog);
			}
		}
		// The popup keeps the presenter so refreshPopupMenu can dismiss it, and the popup also
		// listens for the presenter's dismissal. The y offset is -4dp converted to pixels.
		final app.dialer.ThemedPopupController presenter = new app.dialer.ThemedPopupController(popup.owner, popup.anchor, entries, popup);
		popup.presenter = presenter;
		presenter.dismissListener = popup;
		presenter.showPopup(0, -AccountUtils.dpToPx(4.0f));
	}

	public final void refreshPopupMenu(final GroupEntry group) {
		final ContactsMenuActions popup = this.popupMenu;
		if (popup != null) {
			// The menu stays open only if the current selection equals popup.contacts element by
			// element, in the same order. Two contacts match when they are the same object or
			// share a lookupKey. The group must also be null on both sides or have the same key.
			// Any mismatch dismisses the popup.
			final MutableObjectList selected = AccountUtils.selectedContacts(this.adapter.selectedIds);
			final int size = selected._size;
			final ObjectList shown = popup.contacts;
			// the popup stays open only while the selection and the group are unchanged
			compare: {
				if (size == shown._size) {
					if (size != 0) {
						final Object[] content = selected.content;
						for (int i = 0; i < size; i++) {
							final ContactInfo contact = (ContactInfo) content[i];
							final ContactInfo shownContact = (ContactInfo) shown.get(i);
							// A null entry in the shown list counts as a mismatch, and so does a
							// reordering of the same contacts.
							if (shownContact == null || contact != shownContact && !Intrinsics.areEqual(contact.lookupKey, shownContact.lookupKey)) {
								break compare;
							}
						}
					}
					final GroupEntry shownGroup = popup.group;
					if (group == null && shownGroup == null || group != null && group.sameKeyAs(shownGroup)) {
						return;
					}
				}
			}
			final app.dialer.ThemedPopupController presenter = popup.presenter;
			if (presenter != null) {
				presenter.dismissPopup();
			}
		}
	}

	/**
	 * All three requests go on only with result code -1. The bundle is handed unchanged to the
	 * background task, so the work runs off the calling thread.
	 */
	@Override
	public final void onDialogResult(final int requestCode, final int resultCode, final Bundle bundle) {
		// Request 0 runs task 2 and request 1 runs task 3, only for result code -1. Other codes
		// are ignored.
		// Request 2 (delete the selected contacts, ContactsMenuActions) runs task 4.
		if (requestCode == 2 && resultCode == -1) {
			AppExecutors.executor.execute(new ArgsRunnable(4, bundle));
			return;
		}
		if (requestCode != 0) {
			if (requestCode != 1) {
				return;
			}
			if (resultCode != -1) {
				return;
			}
			AppExecutors.executor.execute(new ArgsRunnable(3, bundle));
		}
		else {
			if (resultCode != -1) {
				return;
			}
			AppExecutors.executor.execute(new ArgsRunnable(2, bundle));
		}
	}

	@Override
	public final void onDismiss() {
		// Once cleared, refreshPopupMenu ignores updates until showPopupMenu opens a new menu.
		this.popupMenu = null;
	}
}
