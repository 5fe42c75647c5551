/*
 * Shows one contact section as a grid and mirrors a shared selection onto its cells. The
 * constructor wires up three things: a GridAdapter, a GridLayoutManager whose span count comes
 * from the app settings, and a recycled-view pool stored on the hosting ThemedActivity so every
 * grid in that activity reuses cells. syncSelectionState reads the owner's selected ids and
 * restyles only the cells on screen through setItemSelected. It also keeps the adapter's own
 * selection set equal to those ids, so cells bound later draw the right state. Nothing is synced
 * until an owner is set with setSelectionOwner.
 */
package app.selection.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.collection.LongSparseArray;
import androidx.collection.MutableLongSet;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.lifecycle.Observer;

import app.contacts.ui.ItemClickHolder;
import app.dialer.AppSettings;
import app.dialer.ContactInfo;
import app.dialer.ContactSection;
import app.dialer.ObserverAdapter;
import zendevex.zendevex.R;

public final class ContactRecyclerView extends RecyclerView
{
    public final GridAdapter adapter;
    public final GridLayoutManager layoutManager;
    public final ObserverAdapter observer;
    
    public ContactRecyclerView(final Context context) {
        super(context, (AttributeSet)null);
        this.layoutManager = new GridLayoutManager(context, AppSettings.getStarredLineForContext(context));
        this.setFocusable(false);
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        final Resources resources = this.getResources();
        final int itemMargin = resources.getDimensionPixelSize(R.dimen.grid_item_margin);
        // Each cell gets itemMargin on every side in GridAdapter, so the margin is taken off the
        // padding to keep the outer gap at the dimension's value; with padding 16 and margin 4 the
        // view pads 12 and the cell adds 4.
        final int verticalPadding = resources.getDimensionPixelSize(R.dimen.grid_padding_vertical) - itemMargin;
        final int horizontalPadding = resources.getDimensionPixelSize(R.dimen.grid_padding_horizontal) - itemMargin;
        this.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // The context must be a ThemedActivity or this cast throws; the pool lives on the activity
        // so grids created later share the same cells.
        final ThemedActivity themedActivity = (ThemedActivity)this.getContext();
        if (themedActivity.contactGridViewPool == null) {
            final RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            // GridAdapter uses only the default view type 0, so lifting its limit lets the shared
            // pool keep every recycled cell instead of dropping those past the default cap.
            pool.setMaxRecycledViews(0, Integer.MAX_VALUE);
            themedActivity.contactGridViewPool = pool;
        }
        this.setRecycledViewPool(themedActivity.contactGridViewPool);
        this.setLayoutManager(this.layoutManager);
        this.adapter = new GridAdapter(itemMargin);
        this.setAdapter(this.adapter);
        this.observer = new ObserverAdapter(10, this);
    }
    
    public final Observer getObserver() {
        return this.observer;
    }
    
    /**
     * Finds the first item in list whose id matches by a linear scan and sets the selected state
     * of its cell; does nothing when the id is absent.
     */
    public final void setItemSelected(final ObjectList list, final long id, final boolean selected) {
        final Object[] items = list.content;
        final int size = list._size;
        int position = 0;
        while (true) {
            if (position >= size) {
                // -1 marks that no item matched.
                position = -1;
                break;
            }
            if (id == ((ContactInfo)items[position]).id) {
                break;
            }
            ++position;
        }
        if (position == -1) {
            return;
        }
        // No holder is laid out for the position when this returns null; those are styled at bind.
        final RecyclerView.ViewHolder holder = this.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            return;
        }
        holder.itemView.setSelected(selected);
    }
    
    public final void setSelectionOwner(final GridSelectionOwner owner) {
        this.adapter.selectionOwner = owner;
    }
    
    /**
     * Brings the grid selection and the visible cells into line with the owner's selected ids.
     */
    public final void syncSelectionState() {
        final GridAdapter adapter = this.adapter;
        final GridSelectionOwner owner = adapter.selectionOwner;
        if (owner == null) {
            return;
        }
        // The owner is assumed to be an ItemClickHolder; its adapter's selectedIds is the source
        // of truth and adapter.selection is the grid's copy of it.
        final LongSparseArray selectedIds = ((ItemClickHolder)owner).adapter.selectedIds;
        final ContactSection section = adapter.section;
        ObjectList list;
        if (section != null) {
            list = section.items;
        }
        else {
            // Without a section the list is empty, so setItemSelected finds no position and only
            // the set itself is updated.
            list = ObjectListKt.emptyObjectList();
        }
        final boolean empty = selectedIds.isEmpty();
        final MutableLongSet selection = adapter.selection;
        if (empty) {
            // Deselect every item still marked in the grid, then clear the set
            final long[] elements = selection.elements;
            final long[] metadata = selection.metadata;
            // Walks the set's internal metadata words, eight slot bytes per long, over groups 0 to
            // length minus 2.
            final int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long word = metadata[group];
                    // A group is skipped when every one of its bytes is an empty or deleted
                    // marker; otherwise each byte is checked in turn.
                    if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                        // Gives 8 for groups before lastGroup and 7 for lastGroup itself: with
                        // lastGroup 2, group 0 gives ~(-2)=1, shifted to 0, so 8 slots; group 2
                        // gives ~0=-1, shifted to 1, so 7.
                        final int slots = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slots; ++slot) {
                            // A byte below 128 has its high bit clear, which marks an occupied
                            // slot; its key sits at elements[group*8+slot], so group 1 slot 3
                            // reads element 11.
                            if ((word & 0xFFL) < 128L) {
                                this.setItemSelected(list, elements[(group << 3) + slot], false);
                            }
                            // Moves the next slot's byte into the low position.
                            word >>= 8;
                        }
                        // Only the final group scans fewer than 8 slots, so this exits right after
                        // it.
                        if (slots != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    ++group;
                }
            }
            // Cleared only after the walk, since the walk reads the set's own arrays.
            selection.clear();
        }
        else {
            boolean changed = false;
            // First pass: ids newly selected by the owner get their visible cells marked.
            for (int index = selectedIds.size() - 1; index >= 0; --index) {
                final long key = selectedIds.keyAt(index);
                if (!selection.contains(key)) {
                    this.setItemSelected(list, key, true);
                    changed = true;
                }
            }
            // Second pass: ids still in the grid set but no longer selected by the owner are
            // unmarked, using the same group walk as above.
            final long[] elements = selection.elements;
            final long[] metadata = selection.metadata;
            final int lastGroup = metadata.length - 2;
            if (lastGroup >= 0) {
                int group = 0;
                while (true) {
                    long word = metadata[group];
                    if ((~word << 7 & word & 0x8080808080808080L) != -9187201950435737472L) {
                        final int slots = 8 - (~(group - lastGroup) >>> 31);
                        for (int slot = 0; slot < slots; ++slot) {
                            if ((word & 0xFFL) < 128L) {
                                final long key = elements[(group << 3) + slot];
                                if (selectedIds.indexOfKey(key) < 0) {
                                    this.setItemSelected(list, key, false);
                                    changed = true;
                                }
                            }
                            word >>= 8;
                        }
                        if (slots != 8) {
                            break;
                        }
                    }
                    if (group == lastGroup) {
                        break;
                    }
                    ++group;
                }
            }
            // When neither pass changed anything both sets already hold the same ids, so the
            // rebuild is skipped.
            if (changed) {
                // Rebuild the grid's selection set from the selected ids (open-addressing insert)
                selection.clear();
                int index = selectedIds.size() - 1;
                while (index > -1) {
                    final long key = selectedIds.keyAt(index);
                    selection.add(key);
                    --index;
                }
            }
        }
    }
}
