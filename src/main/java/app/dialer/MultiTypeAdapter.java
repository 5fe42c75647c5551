/*
 * RecyclerView adapter whose row kind is fixed by the constructor: type 0 shows BlockedNumber rows
 * through BlockedNumberHolder, and any other type shows contact DataItem rows through
 * ContactRowHolder. The viewType argument is not used. items must be set before the adapter is
 * attached, because getItemCount reads it. setItems replaces the list and tells the RecyclerView
 * what changed, and uses DiffUtil only when both the old and the new list are non-empty.
 */
package app.dialer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.contact.data.DataItem;
import app.contact.data.EventItem;
import app.contact.data.FormattedNameItem;
import app.contact.data.GenericDataItem;
import app.contact.data.PlaceholderItem;
import app.contacts.ui.ItemDiffCallback;
import compat.AndroidCompat;
import zendevex.zendevex.R;
import contacts.ui.ContactIconBinder;
import contacts.ui.ContactRowHolder;
import app.widget.decor.ThemedRippleDrawable;

import java.util.NoSuchElementException;

public final class MultiTypeAdapter extends RecyclerView.Adapter {
    public final int type;
    public ObjectList items;
    public ItemDiffCallback diffCallback;

    public MultiTypeAdapter(int type) {
        super();
        this.type = type;
    }

    public void setItems(ObjectList list) {
        // The same instance produces no notifications, so changes need a new list object, not one
        // edited in place.
        if (list == this.items) {
            return;
        }
        // An empty old list means all new rows are inserted, and an empty new list means all old
        // rows are removed; both skip diffing. When both lists are empty, an insert of zero rows
        // is sent.
        if (this.items.isEmpty()) {
            notifyItemRangeInserted(0, list._size);
        } else if (list.isEmpty()) {
            notifyItemRangeRemoved(0, this.items._size);
        } else {
            // Created once and reused. Its lists are cleared right after the diff, so it does not
            // keep either list alive.
            if (diffCallback == null) {
                diffCallback = new ItemDiffCallback(0, false);
            }
            ItemDiffCallback callback = diffCallback;
            callback.oldItems = this.items;
            callback.newItems = list;
            // Passing true makes DiffUtil also detect moved items.
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback, true);
            callback.oldItems = ObjectListKt.emptyObjectList();
            callback.newItems = ObjectListKt.emptyObjectList();
            diff.dispatchUpdatesTo(this);
        }
        this.items = list;
    }

    @Override
    public long getItemId(int position) {

        switch (type) {
            case 0:
                throw null;

            default:
                return super.getItemId(position);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (type) {
            case 0:
                break;
            case 1:
                ((ContactRowHolder) holder).adapter = null;
                break;
        }
    }

    @Override
    public final int getItemCount() {
        switch (type) {
            case 0:
                return items._size;
            default:
                return items._size;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (type) {
            case 0:
                BlockedNumberHolder numberRow = (BlockedNumberHolder) holder;
                BlockedNumber entry = (BlockedNumber) numberRow.owner.items.get(position);
                // The formatted number is computed only while label is still null and is then kept
                // on the entry for later binds.
                if (entry.label == null) {
                    String formatted = AccountUtils.formatNumber(entry.number);
                    entry.label = formatted;
                }
                AccountUtils.setTextSafe(numberRow.titleView, entry.label);
                return;
            default:
                ContactRowHolder contactRow = (ContactRowHolder) holder;
                contactRow.adapter = this;
                DataItem data =  ((DataItem) this.items.get(position));
                ImageView icons[] = contactRow.actionIcons;
                // Holders are reused, so every action icon is reset before only the needed ones
                // are bound.
                for (ImageView icon : icons) {
                    icon.setTag(null);
                    icon.setVisibility(View.GONE);
                }
                // With no members, the single item fills icon 0 according to its kind. With
                // members, member 0 is skipped and members 1 onward fill the icons, up to index 2.
                // Five members cap count at 3, so members 1 and 2 go to icons 0 and 1; a single
                // member binds nothing.
                MutableObjectList extras = data.getMembers();
                if (extras == null) {
                    if (data instanceof PlaceholderItem) {
                        SizeLimitedCache cache = ContactIconBinder.cache;
                        // An empty icon array makes each of these branches throw
                        // NoSuchElementException.
                        if (icons.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        ContactIconBinder.bindPlaceholder(icons[0], DefaultIcons.PLACEHOLDER);
                    } else if (data instanceof EventItem) {
                        SizeLimitedCache cache = ContactIconBinder.cache;
                        if (icons.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        ContactIconBinder.bindEvent(icons[0], data);
                    } else {
                        SizeLimitedCache cache = ContactIconBinder.cache;
                        if (icons.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        ContactIconBinder.bindIntentHandler(icons[0], data);
                    }
                } else {
                    int count = extras._size;
                    if (count > 3) {
                        count = 3;
                    }
                    for (int k = 1; k < count; k++) {
                        ContactIconBinder.bindIntentHandler(icons[k - 1], (DataItem) extras.get(k));
                    }
                }
                CharSequence label = data.getLabel();
                boolean isGeneric = data instanceof GenericDataItem;

                TextView nameView = contactRow.nameView;
                TextView details = contactRow.numberView;
                // Plain data items show only their label; formatted names and other items
                // show the name with the label as a second line when it is non-empty.
                if (isGeneric && !(data instanceof FormattedNameItem)) {
                    AccountUtils.setTextSafe(nameView, label);
                    details.setVisibility(View.GONE);
                } else {
                    AccountUtils.setTextSafe(nameView, data.getDisplayName());
                    if ((label != null) && (label.length() != 0)) {
                        AccountUtils.setTextSafe(details, label);
                        details.setVisibility(View.VISIBLE);
                    } else {
                        details.setVisibility(View.GONE);
                    }
                }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (type) {
            case 0:
                // The row is inflated with attachToRoot false because RecyclerView adds the view
                // itself. The action area gets the selectable background that BlockedNumberHolder
                // listens on.
                View row = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.slist_item_2, viewGroup, false);
                row.findViewById(R.id.action_layout).setBackground(AndroidCompat.selectableBackground());
                return new BlockedNumberHolder(this, row);

            default:
                View view =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_list_entry_contact, viewGroup, false);
                view.setBackground(new ThemedRippleDrawable(null));
                return new ContactRowHolder(view);
        }
    }
}
