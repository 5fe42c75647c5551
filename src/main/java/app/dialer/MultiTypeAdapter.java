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
    public ItemDiffCallback moveHelper;

    public MultiTypeAdapter(int i) {
        super();
        type = i;
    }

    /**
     * Empty old or new lists use plain insert/remove notifications; otherwise a diff is computed,
     * and the helper is reset to empty lists afterwards so it holds no reference to either list.
     */
    public void setItems(ObjectList list) {
        if (list == this.items) {
            return;
        }
        // items must not be null here; the constructor's caller must set it before the first call.
        if (this.items.isEmpty()) {
            notifyItemRangeInserted(0, list._size);
        } else if (list.isEmpty()) {
            int b = this.items._size;
            notifyItemRangeRemoved(0, b);
        } else {
            if (moveHelper == null) {
                moveHelper = new ItemDiffCallback(0, false);
            }
            ItemDiffCallback helper = moveHelper;
            helper.oldItems = this.items;
            helper.newItems = list;
            DiffUtil.DiffResult diff = DiffUtil.calculateDiff(helper, true);
            helper.oldItems = ObjectListKt.emptyObjectList();
            helper.newItems = ObjectListKt.emptyObjectList();
            diff.dispatchUpdatesTo(this);
        }
        this.items = list;
    }

    @Override
    public long getItemId(int position) {

        // Type 0 has no stable ids and throws a NullPointerException if asked.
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

    /**
     * Type 0 rows show a label computed once per key and cached on it; other types bind contact
     * data rows.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (type) {
            case 0:
                BlockedNumberHolder holder2 = (BlockedNumberHolder) holder;
                BlockedNumber dataSet = (BlockedNumber) ((MultiTypeAdapter) holder2.owner).items.get(position);
                if (dataSet.label == null) {
                    String str = AccountUtils.formatNumber(dataSet.number);
                    dataSet.label = str;
                }
                String str2 = dataSet.label;
                AccountUtils.setTextSafe(holder2.titleView, str2);
                return;
            default:
                ContactRowHolder holder1 = (ContactRowHolder) holder;
                holder1.adapter = this;
                DataItem data =  ((DataItem) this.items.get(position));
                ImageView aiv[] = holder1.actionIcons;
                // Recycled rows may carry icons from a previous item, so every icon is hidden and
                // untagged first.
                for (ImageView imv : aiv) {
                    imv.setTag(null);
                    imv.setVisibility(View.GONE);
                }
                MutableObjectList extras = data.getMembers();
                if (extras == null) {
                    if (data instanceof PlaceholderItem) {
                        SizeLimitedCache cache = ContactIconBinder.cache;
                        if (aiv.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        ContactIconBinder.bindPlaceholder(aiv[0], DefaultIcons.PLACEHOLDER);
                    } else if (data instanceof EventItem) {
                        SizeLimitedCache cache = ContactIconBinder.cache;
                        if (aiv.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        ContactIconBinder.bindEvent(aiv[0], data);
                    } else {
                        SizeLimitedCache cache = ContactIconBinder.cache;
                        if (aiv.length == 0) {
                            throw new NoSuchElementException("Array is empty.");
                        }
                        ContactIconBinder.bindIntentHandler(aiv[0], data);
                    }
                } else {
                    // At most three extras are read and the first is skipped, so only extras 1 and
                    // 2 get icons, in slots 0 and 1.
                    int min = extras._size;
                    if (min > 3) {
                        min = 3;
                    }
                    for (int k = 1; k < min; k++) {
                        ContactIconBinder.bindIntentHandler(aiv[k - 1], (DataItem) extras.get(k));
                    }
                }
                CharSequence label = data.getLabel();
                boolean gdi = data instanceof GenericDataItem;

                TextView nameview = holder1.nameView;
                TextView details = holder1.numberView;
                // Plain data items show only their label; formatted names and other items
                // show the name with the label as a second line when it is non-empty.
                if (gdi && !(data instanceof FormattedNameItem)) {
                    AccountUtils.setTextSafe(nameview, label);
                    details.setVisibility(View.GONE);
                } else {
                    AccountUtils.setTextSafe(nameview, data.getDisplayName());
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
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        switch (type) {
            case 0:
                View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.slist_item_2, viewGroup, false);
                inflate.findViewById(R.id.action_layout).setBackground(AndroidCompat.selectableBackground());
                return new BlockedNumberHolder(this, inflate);

            default:
                View view =LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_list_entry_contact, viewGroup, false);
                view.setBackground(new ThemedRippleDrawable(null));
                return new ContactRowHolder(view);
        }
    }
}
