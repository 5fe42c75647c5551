package contacts.ui;

import app.contact.data.DataItem;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.BlockedNumberTask;
import app.dialer.DefaultDialerViewModel;
import app.dialer.MenuEntry;
import app.dialer.MultiTypeAdapter;
import app.dialer.OnItemActionListener;
import app.dialer.ThemedPopupController;
import app.selection.ui.BlockedNumberDialog;
import app.tasks.TaskRunner;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.MutableObjectList;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.R;

/**
 * ViewHolder for contact data rows.
 */
public final class ContactRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, OnItemActionListener {

    /**
     * Views are looked up once here; the click handlers below read the bound item through
     * getItem() instead of caching it.
     */
    public final TextView nameView;
    public final TextView numberView;
    public final ImageView[] actionIcons;
    public MultiTypeAdapter adapter;

    public ContactRowHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.text1);
        numberView = itemView.findViewById(R.id.text2);
        // Exactly three action icons; onClick tells them apart by view id, so this order does not
        // affect dispatch.
        actionIcons = new ImageView[]{
                itemView.findViewById(R.id.icon1),
                itemView.findViewById(R.id.icon2),
                itemView.findViewById(R.id.icon3)
        };

        for (ImageView icon : actionIcons) {
            icon.setOnClickListener(this);
        }
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    /**
     * Returns null when there is no position (-1) or when no adapter or item list is attached.
     * Every handler returns early on null, so a click during a rebind does nothing.
     */
    public final DataItem getItem() {
        int pos = getAdapterPosition();
        return pos != -1 && adapter != null && adapter.items != null ? (DataItem) adapter.items.get(pos) : null;
    }

    /**
     * Handles the long-press menu built in onLongClick. The ids must match: 1 copy, 2 clear-default
     * or set-default action, 3 block, 4 unblock. The header (0) has no branch.
     */
    @Override
    public final void onItemAction(MenuEntry menuItem) {
        DataItem item = getItem();
        if (item == null) return;

        long id = menuItem.id;
        if (id == 1L) { // copy
            AccountUtils.copyToClipboard(item.getDisplayName());
        } else if (id == 2L) {
            AppExecutors.executor.execute(new TaskRunner(14, item));
        } else if (id == 3L) {
            Context ctx = nameView.getContext();
            // Assumes the view context is a FragmentActivity, the same cast onLongClick uses.
            BlockedNumberDialog.showAddBlockedNumber(((FragmentActivity) ctx).getSupportFragmentManager(), item.getValue(), 0);
        } else if (id == 4L) {
            AppExecutors.executor.execute(new BlockedNumberTask(1, item.getValue()));
        }
    }

    @Override
    public final void onClick(View view) {
        DataItem item = getItem();
        if (item == null) return;

        int viewId = view.getId();
        // The first icon uses launch mode 1 when the item has members. Otherwise a dialable value
        // is dialled directly and anything else uses mode 0. A tap on the row itself also uses
        // mode 0.
        if (viewId == R.id.icon1) {
            if (item.getMembers() == null) {
                if (item.isDialable()) {
                    AccountUtils.placeCall(item.getValue(), null);
                } else {
                    item.launch(view.getContext(), 0);
                }
            } else {
                item.launch(view.getContext(), 1);
            }
        } else if (viewId == R.id.icon2) {
            item.launch(view.getContext(), 2);
        } else if (viewId == R.id.icon3) {
            item.launch(view.getContext(), 3);
        } else if (viewId == itemView.getId()) {
            item.launch(view.getContext(), 0);
        }
    }

    /**
     * Returns false, leaving the long press unhandled, when the "fragmentContact" fragment is
     * missing, is not added, or the row has no item.
     */
    @Override
    public final boolean onLongClick(View view) {
        Context ctx = view.getContext();
        Fragment frag = ((FragmentActivity) ctx).getSupportFragmentManager().findFragmentByTag("fragmentContact");
        if (frag == null || !frag.isAdded()) return false;

        DataItem item = getItem();
        if (item == null) return false;

        // The list is sized for four entries: header, copy, and at most one of the optional
        // actions.
        MutableObjectList menuItems = new MutableObjectList(4);
        MenuEntry headerEntry = new MenuEntry(0L, item.getDisplayName(), null);
        headerEntry.isTitle = true;
        menuItems.add(headerEntry);

        MenuEntry copyEntry = new MenuEntry(1L, android.R.string.copy, null);
        copyEntry.iconRes = R.drawable.ic_action_m_file_duplication;
        menuItems.add(copyEntry);

        // The clear-default or set-default action is offered only when the item's id list is non-empty.
        if (item.getIds()._size != 0) {
            if (item.isPrimary()) {
                MenuEntry clearDefaultEntry = new MenuEntry(2L, R.string.clear_default, null);
                clearDefaultEntry.iconRes = R.drawable.ic_done_not_shadowed_24dp;
                menuItems.add(clearDefaultEntry);
            } else if (item.canBeDefault()) {
                MenuEntry setDefaultEntry = new MenuEntry(2L, R.string.set_default, null);
                setDefaultEntry.iconRes = R.drawable.ic_done_not_shadowed_24dp;
                menuItems.add(setDefaultEntry);
            }
        }

        // Block and unblock are offered only for dialable values of at least 3 characters, on
        // API 24 or later, while this app is the default dialer.
        if (item.isDialable() && item.getValue().length() >= 3) {
            FragmentActivity host = frag.requireActivity();
            boolean isDefault = Build.VERSION.SDK_INT >= 24
                    && DefaultDialerViewModel.obtain(host).isDefaultDialer();
            if (isDefault) {
                int numberStatus = AccountUtils.getBlockState(item.getValue());
                // Status 0 offers block and status 1 offers unblock. Any other status adds
                // neither.
                if (numberStatus == 0) {
                    MenuEntry blockEntry = new MenuEntry(3L, R.string.block_number, null);
                    blockEntry.iconRes = R.drawable.ic_phone_minus;
                    menuItems.add(blockEntry);
                } else if (numberStatus == 1) {
                    MenuEntry unblockEntry = new MenuEntry(4L, R.string.unblock_number, null);
                    unblockEntry.iconRes = R.drawable.ic_phone_minus;
                    menuItems.add(unblockEntry);
                }
            }
        }

        // The popup is shifted right by a quarter of the row width, e.g. 100 px for a 400 px row.
        new ThemedPopupController(frag, view, menuItems, this)
                .showPopup(view.getWidth() >> 2, 0);
        return true;
    }
}
