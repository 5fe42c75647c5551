/*
 * Binds one group row of a ChoiceListAdapter to a checkable ThresholdTextView. A tap toggles the
 * group's visibility and tells the host's view model. A long press opens a ThemedPopupController
 * menu with hide and delete actions. The chosen entry comes back through onItemAction, which opens
 * the matching dialog.
 */
package app.dialer;

import android.os.Bundle;
import android.view.View;

import androidx.collection.MutableObjectList;

import app.contacts.ui.GroupEntry;
import zendevex.zendevex.R;
import app.selection.ui.ConfirmDialog;
import dialogs.HideGroupDialog;
import app.ui.dialer.ThresholdTextView;

public final class ItemViewHolder extends BindableViewHolder implements View.OnClickListener, View.OnLongClickListener, OnItemActionListener {
	public final ThresholdTextView itemView;
	public final ChoiceListAdapter adapter;

	public ItemViewHolder(ChoiceListAdapter adapter, ThresholdTextView view) {
		super(view);
		this.adapter = adapter;
		itemView = view;
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);
	}

	public GroupEntry getItem() {
		// -1 means the holder has no bound position, so getItem returns null and every caller
		// stops there.
		final int pos = getBindingAdapterPosition();
		return pos == -1 ? null : (GroupEntry) adapter.items.get(pos);
	}

	@Override
	public void onItemAction(MenuEntry menuEntry) {
		GroupEntry entry = getItem();
		if (entry == null) {
			return;
		}
		var adapter = this.adapter;
		long action = menuEntry.id;
		// Action ids 2 and 3 match the MenuEntry ids built in onLongClick.
		if (action == 2) {
			//hide
			HideGroupDialog.show(adapter.host.getChildFragmentManager(), entry);
		} else if (action == 3) {
			//delete
			var args = new Bundle(1);
			// Only the group id goes into the confirm dialog's arguments, under request code 1.
			args.putLong("ARG_GROUP_ID", entry.groupId);
			String message = itemView.getResources().getString(R.string.this_group_will_be_deleted, entry.getDisplayName());
			ConfirmDialog.showConfirm(adapter.host.getChildFragmentManager(), R.string.menu_delete_group, message, args, 1);
		}
	}

	@Override
	public void onClick(View v) {
		var entry = getItem();
		if (entry == null) {
			return;
		}
		// The entry is flipped first, so the checkmark and the view model both see the new state.
		entry.visible = !entry.visible;
		itemView.setChecked(entry.visible);
		adapter.host.getViewModel().toggleGroup(entry);
	}

	@Override
	public boolean onLongClick(View view) {
		var adapter = this.adapter;
		if (adapter.host.isAdded()) {
			var entry = getItem();
			if (entry == null) {
				return false;
			}
			// Read-only groups and groups with flag 0x1 get no menu; returning false leaves the
			// long press unconsumed.
			if (entry.isReadOnly() || AccountUtils.hasFlag(entry.flags, 0x1)) {
				return false;
			}

			// The title row is added only for a non-null name, with id -1 and isTitle set.
			var entries = new MutableObjectList(3);
			String title = entry.getDisplayName();
			if (title != null) {
				var item = new MenuEntry(-1, title, null);
				item.isTitle = true;
				entries.add(item);
			}
			MenuEntry item;
			entries.add((item = new MenuEntry(2, R.string.menu_hide, null)));
			item.iconRes = R.drawable.ic_visibility;
			entries.add((item = new MenuEntry(3, R.string.menu_delete_group, null)));
			item.iconRes = R.drawable.ic_delete;

			ThemedPopupController popup = new ThemedPopupController(
					adapter.host, view, entries, this);
			// Opens the popup a quarter of the row's width in, e.g. 100 px for a 400 px row.
			popup.showPopup(view.getWidth() >> 2, 0);
			return true;
		}
		return false;
	}

	@Override
	public void bind(int pos) {
		// Reads by the given position directly, unlike getItem, which checks for -1.
		final var entry = (GroupEntry) adapter.items.get(pos);
		String title = entry.getDisplayName();
		var textView = itemView;
		textView.setText((title));
		textView.setChecked((entry.visible));
	}
}
