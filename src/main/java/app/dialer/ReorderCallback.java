package app.dialer;

import android.view.HapticFeedbackConstants;
import android.view.View;

import app.contacts.ui.ChipAdapter;
import app.contacts.ui.StarredGridFragment;

/**
 * Drag-to-reorder callback shared by two lists; mode 0 is the quick reply list, any other mode the
 * starred grid.
 */
public final class ReorderCallback extends j0.C_2 {

    public final int mode;
    public final b0.y_2 owner;

    public ReorderCallback(int mode, b0.y_2 owner) {
        this.mode = mode;
        this.owner = owner;
        a = 0xffffffff;
    }

    @Override
    public int d() {
        switch(mode) {
            case 0:
                return 0x30003;
            case 1:
            default:
                return 0x330033;
        }
    }

    @Override
    public boolean h(j0.q0_2 source, j0.q0_2 target) {
        int fromPos, toPos;
        switch (mode) {
            case 0:
                {
                    QuickReplyAdapter adapter = ((QuickReplyFragment) owner).adapter;

                    int currentPos = source.c();
                    int newPos = target.c();

                    String[] messages = adapter.messages;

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
                    adapter.b.b(currentPos, newPos);
                    // Only marks the list dirty; the fragment writes it out when it is paused.
                    adapter.owner.dirty = true;
                }
                // Returns false for the quick reply list but true for the starred grid.
                return false;
            case 1:
            default:
                {
                    StarredGridFragment fragment = (StarredGridFragment) owner;
                    ChipAdapter adapter = fragment.adapter;
                    int i;
                    fromPos = source.c();
                    toPos = target.c();

                    o.r_2 items;
                    if (fromPos < toPos) {
                        for (i = fromPos; i < toPos; i++) {
                            items = adapter.items;
                            items.k(i, items.k(i + 1, items.g(i)));
                        }
                    } else {
                        // Backward move: swap downwards from fromPos until toPos is reached; when
                        // the two are equal nothing moves.
                        int end = toPos + 1;

                        if (end <= fromPos) {
                            i = fromPos;
                            do {
                                items = adapter.items;
                                items.k(i, items.k(i - 1, items.g(i)));
                            } while (--i >= end);
                        }
                    }
                    adapter.b.b(fromPos, toPos);
                    // The grid fragment persists the new order later, driven by this flag.
                    fragment.pendingSave = true;
                }
                return true;
        }

    }

    @Override
    public void f() {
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
