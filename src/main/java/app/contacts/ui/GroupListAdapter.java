/*
 * Counts and creates the rows; what each row shows is left to the holder, which is handed this
 * adapter. getItemCount reads items, so the list has no rows until items is replaced. Each row is
 * a themed single-line text view across the full width, with 16dp padding on every side and the
 * platform's touch-feedback background. Binding passes only the position to the holder's bind.
 */
package app.contacts.ui;

import android.view.ViewGroup;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.recyclerview.widget.RecyclerView;

import app.dialer.AccountUtils;
import app.dialer.BindableViewHolder;
import app.dialer.TextRowHolder;
import compat.AndroidCompat;
import zendevex.zendevex.views.themed.TextViewThemed;

/**
 * Rows of the drawer's group list (AccountTabFragment): one GroupEntry each; the row of
 * selectedGroup, the group shown, is marked selected.
 */
public final class GroupListAdapter extends RecyclerView.Adapter {
    public final AccountTabFragment owner;
    /**
     * Starts as the shared empty list, so the count is 0 before the first load and items is never
     * null.
     */
    public ObjectList items = ObjectListKt.emptyObjectList();
    public GroupKey selectedGroup;

    public GroupListAdapter(AccountTabFragment owner) {
        this.owner = owner;
    }

    @Override
    public int getItemCount() {
        // _size is the count of filled slots, not the capacity of the backing array.
        return items._size;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextViewThemed view = new TextViewThemed(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // dpToPx rounds to the nearest pixel: at density 2.75, 16 × 2.75 + 0.5 = 44.5, which
        // becomes 44px.
        int padding = AccountUtils.dpToPx(16f);
        view.setPadding(padding, padding, padding, padding);
        view.setSingleLine();
        view.setBackground(AndroidCompat.selectableBackground());
        return new TextRowHolder(this, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BindableViewHolder) holder).bind(position);
    }
}
