/*
 * View holder shared by two kinds of list rows, fixed by which constructor runs. The
 * ThresholdTextView constructor sets mode 0, for rows of a ThemedPopupController menu reached
 * through a ChipAdapter. The plain View constructor sets mode 1, for call summary rows of a
 * CallSummaryAdapter that carry a contact image and a DialPadItemView. The fields checkableView
 * and boundView hold different objects in each mode. Both bind and onClick switch on mode to read
 * the right adapter's items by the holder's position.
 */
package app.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.collection.ObjectList;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.call.notify.CallSummaryAdapter;
import compat.AndroidCompat;
import app.ui.dialer.ThresholdTextView;
import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.ContactImageView;
import zendevex.zendevex.views.themed.DialPadItemView;

public final class ListItemHolder extends AdapterBoundHolder implements View.OnClickListener {
    /**
     * In mode 0 this is the row text view itself; in mode 1 it is the contact image found by
     * R.id.img1.
     */
    public final View checkableView;
    /**
     * In mode 0 this is the check-mark Drawable, resolved on the first checkable bind and reused
     * afterwards. In mode 1 it is the DialPadItemView found in the row.
     */
    public Object boundView;

    public final int mode;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                ChipAdapter adapter = (ChipAdapter) this.adapter;
                if (adapter != null) {
                    // A position of NO_POSITION, for example while the item is being removed,
                    // makes the click do nothing.
                    int position = getBindingAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        ThemedPopupController controller = adapter.controller;
                        ObjectList itemList = controller.items;
                        // The index is checked against the controller's current list, which may
                        // have changed since the row was bound.
                        if (position < itemList._size) {
                            MenuEntry item = (MenuEntry) itemList.get(position);
                            Boolean checked = item.checked;
                            if (checked != null) {
                                // Only the displayed check mark is flipped. item.checked keeps its
                                // previous value when the listener receives the entry.
                                checked = !checked;
                                ((ThresholdTextView) checkableView).setChecked(checked);
                            }
                            // Marks the row selected as visual feedback before the popup closes.
                            itemView.setSelected(true);
                            OnItemActionListener listener = controller.listener;
                            if (listener != null) {
                                listener.onItemAction(item);
                            }
                            // Each handled click notifies the listener first and then closes the
                            // popup.
                            controller.dismissPopup();
                        }
                    }
                }

                return;
            }

            default: {
                int position = getBindingAdapterPosition();
                LabelHolder item = null;
                if (position != RecyclerView.NO_POSITION) {
                    CallSummaryAdapter adapter = (CallSummaryAdapter) this.adapter;
                    if (adapter != null) {
                        item = (LabelHolder) adapter.items.get(position);
                    }
                }
                if (item != null) {
                    // A tap on the contact image opens the contact card for the entry's info,
                    // which needs the row's context to be a FragmentActivity. Any other click on
                    // the row goes on to the number.
                    if (view.getId() == R.id.img1) {
                        FragmentActivity host = (FragmentActivity) itemView.getContext();
                        AndroidCompat.openContactCard(host.getSupportFragmentManager(), item.info, null);
                        return;
                    }
                    // The number must not be null, since its length is read directly.
                    String number = item.number;
                    // An empty number does nothing. Otherwise the copy task runs on the shared
                    // executor, and the number is saved as the last outgoing number.
                    if (number.length() > 0) {
                        Context context = view.getContext();
                        PlaceCallTask task = new PlaceCallTask(context, number, 0);

                        AppExecutors.executor.execute(task);
                        String lastNumber = AppSettings.getPreferences()
                            .getString("LastOutgoingNumber", null);

                        if (lastNumber == null) {
                            lastNumber = "";
                        }
                        // The write happens only when the value changes. A missing preference
                        // counts as "", so the first non-empty number is always stored.
                        if (!lastNumber.equals(number)) {
                            SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
                            editor.putString("LastOutgoingNumber", number);
                            editor.apply();
                        }
                    }
                }

            }
        }
    }

    @Override
    public final void bind(int position) {
        switch (mode) {
            case 0: {
                ChipAdapter adapter = (ChipAdapter) this.adapter;
                // With no adapter attached, the row is left as it was.
                ObjectList itemList = (adapter != null ? adapter.controller.items : null);
                if (itemList != null) {
                    MenuEntry item = (MenuEntry) itemList.get(position);
                    // Entries with isTitle are shown disabled. Selection is reset because
                    // recycled rows may still carry the selected state set in onClick.
                    itemView.setEnabled(!item.isTitle);
                    itemView.setSelected(false);
                    ThresholdTextView textView = (ThresholdTextView) checkableView;
                    textView.setText(item.label);
                    Boolean checked = item.checked;
                    // A null checked value means the entry cannot be checked. The check mark is
                    // removed and the checked state cleared, so a reused row shows neither.
                    if (checked == null) {
                        textView.setCheckMarkDrawable(null);
                        textView.setChecked(false);
                    } else {
                        // The Drawable is resolved from the theme's multiple-choice indicator only
                        // once per holder and cached in boundView.
                        Drawable drawable = (Drawable) boundView;
                        if (drawable == null) {
                            TypedValue outValue = new TypedValue();
                            Context context = textView.getContext();
                            context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, outValue, true);

                            drawable = AppCompatResources.getDrawable(textView.getContext(), outValue.resourceId);
                            boundView = drawable;
                        }
                        textView.setCheckMarkDrawable(drawable);
                        textView.setChecked(checked);
                    }

                    Drawable drawableStart = null;
                    int iconRes = item.iconRes;
                    if (iconRes != 0) {
                        drawableStart = AppCompatResources.getDrawable(textView.getContext(), iconRes);
                        if (drawableStart != null) {
                            // The icon is a square half the row's layout height. A height of 97 px
                            // gives a 48 by 48 px icon through integer division, so the layout
                            // params must carry a fixed pixel height.
                            int size = textView.getLayoutParams().height / 2;
                            drawableStart.setBounds(0, 0, size, size);
                        }
                    }

                    // Passing null when the entry has no icon clears any start drawable left from
                    // an earlier bind.
                    textView.setCompoundDrawablesRelative(drawableStart, null, null, null);
                }

                return;
            }

            default: {
                CallSummaryAdapter adapter = (CallSummaryAdapter) this.adapter;
                if (adapter != null) {
                    LabelHolder item = (LabelHolder) adapter.items.get(position);
                    ContactInfo info = item.info;

                    ContactImageView imageView = (ContactImageView) checkableView;
                    // Sets the contact picture from the entry's ContactInfo and hands the whole
                    // entry to the dial pad item view.
                    imageView.setFromRecord(info);
                    DialPadItemView dialPadItem = (DialPadItemView) boundView;
                    dialPadItem.setItem(item);
                }
            }
        }
    }

    public ListItemHolder(ThresholdTextView view) {
        super(view);

        // The text view is both the row and the checkable view, and it takes the clicks itself.
        mode = 0;
        checkableView = view;

        view.setOnClickListener(this);
    }

    public ListItemHolder(View view) {
        super(view);

        // The contact image and the whole row both use this holder as click listener, and onClick
        // tells them apart by the clicked view's id.
        mode = 1;
        checkableView = view.findViewById(R.id.img1);
        boundView = view.findViewById(R.id.dial_pad_item_view1);

        ((ContactImageView)checkableView).setOnClickListener(this);

        view.setOnClickListener(this);
    }
}
