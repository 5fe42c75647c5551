/*
 * Drag-to-reorder handler for two lists chosen by mode: 0 for the quick-reply array in
 * QuickReplyFragment, and 1 or any other for the chip list of StarredGridFragment. onMove shifts
 * the dragged item to the target position by adjacent swaps, notifies the adapter and marks the
 * owner for a later save; clearView plays a haptic tap when the drag ends.
 */
package app.dialer;

import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.collection.MutableObjectList;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ui.ChipAdapter;
import app.contacts.ui.StarredGridFragment;

public final class ReorderCallback extends ItemTouchHelper.Callback {

    public final int mode;
    public final Fragment owner;

    public ReorderCallback(int mode, Fragment owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        switch(mode) {
            case 0:
                return 0x30003;
            case 1:
            default:
                return 0x330033;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        int fromPos, toPos;
        switch (mode) {
            case 0:
                {
                    QuickReplyAdapter adapter = ((QuickReplyFragment) owner).adapter;

                    int currentPos = source.getBindingAdapterPosition();
                    int newPos = target.getBindingAdapterPosition();

                    String[] messages = adapter.messages;

                        // Adjacent swaps move the item and shift the ones between by one:
                        // [A,B,C,D] from 0 to 2 becomes [B,C,A,D], and from 3 to 1 becomes
                        // [A,D,B,C]; equal positions change nothing.
                        if (currentPos < newPos) {
                            for (int i = currentPos; i < newPos; i++) {
                                String tmp = messages[i];
                                messages[i] = messages[i + 1];
                                messages[i + 1] = tmp;
                            }
                        } else {
                            for (int i = currentPos; i >= newPos + 1; i--) {
                                String tmp = messages[i];
                                messages[i] = messages[i - 1];
                                messages[i - 1] = tmp;
                            }
                        }
                    adapter.notifyItemMoved(currentPos, newPos);
                    // Only marks the list dirty; the fragment writes it out when its view goes away.
                    adapter.owner.dirty = true;
                }
                // ItemTouchHelper calls onMoved only when onMove returns true, so this branch does
                // not trigger it.
                return false;
            case 1:
            default:
                {
                    StarredGridFragment fragment = (StarredGridFragment) owner;
                    ChipAdapter adapter = fragment.adapter;
                    int i;
                    fromPos = source.getBindingAdapterPosition();
                    toPos = target.getBindingAdapterPosition();

                    MutableObjectList items;
                    if (fromPos < toPos) {
                        for (i = fromPos; i < toPos; i++) {
                            items = adapter.items;
                            // set returns the element it replaced, so this one expression swaps
                            // items i and i+1.
                            items.set(i, items.set(i + 1, items.get(i)));
                        }
                    } else {
                        int end = toPos + 1;

                        // The guard skips the loop when the positions are equal, since a do-while
                        // would otherwise swap once.
                        if (end <= fromPos) {
                            i = fromPos;
                            do {
                                items = adapter.items;
                                items.set(i, items.set(i - 1, items.get(i)));
                            } while (--i >= end);
                        }
                    }
                    adapter.notifyItemMoved(fromPos, toPos);
                    // Only sets a flag; nothing is written here.
                    fragment.pendingSave = true;
                }
                return true;
        }

    }

    /**
     * Swiping changes no data.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        // clearView runs when the drag or swipe interaction ends, after the default implementation
        // resets the row's view.
        super.clearView(recyclerView, holder);
        switch (mode) {
            case 0:
                ((QuickReplyFragment) owner).recyclerView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, 2);
                break;
            case 1:
            default:
                View view = ((StarredGridFragment) owner).recyclerView;
                if (view != null) {
                    view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP, 2);
                }
                break;
        }
    }
}
