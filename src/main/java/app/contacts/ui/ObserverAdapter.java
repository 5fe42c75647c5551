/*
 * One observer class serves two LiveData sources of ContactsFragment, picked by kind. Kind 0
 * applies a loaded Result to the list, the popup menu and the group model. Any other kind forwards
 * a GroupKey to the contacts view model.
 */
package app.contacts.ui;

import app.dialer.AccountUtils;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

public final class ObserverAdapter implements Observer
{
	public final ContactsFragment owner;
	public final int kind;

	public ObserverAdapter(final ContactsFragment fragment, final int kind) {
		super();
		this.kind = kind;
		this.owner = fragment;
	}

	@Override
	public final void onChanged(Object value) {
		switch (this.kind) {
			case 0: {
				final Result result = (Result) value;
				if (result != null) {
					// scroll to the top only for a fresh result that was not handled yet
					final boolean scrollToTop = AccountUtils.hasFlag(result.flags, 1) && !AccountUtils.hasFlag(result.flags, 2);
					final ContactsFragment fragment = this.owner;
					if (scrollToTop) {
						final RecyclerView listView = fragment.listView;
						if (listView != null) {
							listView.scrollToPosition(0);
						}
					}
					final ContactListAdapter adapter = fragment.adapter;
					final GroupEntry group = result.group;
					adapter.group = group;
					// The adapter takes the new items before refreshPopupMenu compares the
					// selection against the open menu.
					adapter.setContacts(result.items, result.diff);
					fragment.refreshPopupMenu(group);
					fragment.getGroupViewModel().setShownGroup(group);
					// LiveData redelivers the last value to a new observer; setting bit 2 and
					// dropping diff keeps a redelivered result from scrolling again or reapplying
					// its diff.
					result.flags |= 0x2;
					result.diff = null;
				}
				break;
			}
			default: {
				final GroupKey groupKey = (GroupKey) value;
				this.owner.getContactsViewModel().update(groupKey);
				break;
			}
		}
	}
}
