/*
 * Binds and handles clicks for one text row in either of two lists, chosen by which constructor
 * ran. Mode 0 rows show a contact data type with a checkmark that toggles whether its MIME type is
 * in the adapter's hidden set. Mode 1 rows show a contact group, which a click sends to a group
 * picker view model before the drawer closes. The holder registers itself as the row's click
 * listener and looks up its item by binding adapter position when clicked.
 */
package app.dialer;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ui.AccountTabFragment;
import app.contacts.ui.GroupListAdapter;
import app.contacts.ui.GroupEntry;
import app.contacts.ui.GroupKey;
import app.contacts.ui.GroupPickerViewModel;
import app.ui.dialer.ThresholdTextView;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.views.themed.TextViewThemed;

public final class TextRowHolder extends BindableViewHolder implements View.OnClickListener {
   /**
    * 0 for the MIME type list and 1 for the group list; set only by the constructors, and both
    * owner and label are cast according to it.
    */
   public final int mode;
   public final RecyclerView.Adapter owner;
   public final TextView label;

   public TextRowHolder(MimetypeAdapter adapter, ThresholdTextView view) {
      super(view);
      this.mode = 0;
      this.owner = adapter;
      this.label = view;
      view.setOnClickListener(this);
   }

   @Override
   public final void onClick(View view) {
      switch (this.mode) {
         case 0: {
            // A position of -1, meaning the holder is no longer bound, makes the click do nothing.
            int position = this.getBindingAdapterPosition();
            MimetypeAdapter adapter = (MimetypeAdapter) this.owner;
            ContactDataType type;
            if (position == -1) {
               type = null;
            } else {
               type = (ContactDataType) adapter.items.get(position);
            }

            if (type != null) {
               CheckedTextView checkView = (ThresholdTextView) this.label;
               boolean checked = checkView.isChecked();
               String mimeType = type.mimeType;
               // Checked means shown: unchecking adds the MIME type to hidden and checking removes
               // it. Only the view and the set change; the adapter is not notified.
               if (checked) {
                  checkView.setChecked(false);
                  adapter.hidden.add(mimeType);
               } else {
                  checkView.setChecked(true);
                  adapter.hidden.remove(mimeType);
               }
            }

            return;
         }
         default: {
            int position = this.getBindingAdapterPosition();
            GroupListAdapter adapter = (GroupListAdapter) this.owner;
            GroupEntry entry;
            if (position == -1) {
               entry = null;
            } else {
               entry = (GroupEntry) adapter.items.get(position);
            }

            if (entry != null) {
               AccountTabFragment fragment = adapter.owner;
               // The view model is created on the first click and kept on the fragment for later
               // clicks.
               if (fragment.groupViewModel == null) {
                  fragment.groupViewModel = GroupPickerViewModel.create(fragment.requireActivity());
               }

               // The hosting activity must be an ActivityTabs for the drawer to close.
               fragment.groupViewModel.updateGroup(entry);
               ((ActivityTabs) fragment.requireActivity()).closeDrawer(true);
            }

            return;
         }
      }
   }

   @Override
   public final void bind(int position) {
      switch (this.mode) {
         case 0: {
            MimetypeAdapter adapter = (MimetypeAdapter) this.owner;
            ContactDataType type = (ContactDataType) adapter.items.get(position);
            String text = type.toString();
            ThresholdTextView checkView = (ThresholdTextView) this.label;
            checkView.setText(text);
            // The checked state is taken from hidden on every bind, so a recycled row shows the
            // current hidden set rather than its old view state.
            checkView.setChecked(!adapter.hidden.contains(type.mimeType));
            return;
         }
         default: {
            GroupListAdapter adapter = (GroupListAdapter) this.owner;
            GroupEntry entry = (GroupEntry) adapter.items.get(position);
            String text = entry.getDisplayName();
            TextView textView = (TextViewThemed) this.label;
            textView.setText(text);
            GroupKey selectedGroup = adapter.selectedGroup;
            // With no group selected no row is highlighted.
            textView.setSelected(selectedGroup != null ? selectedGroup.sameKeyAs(entry) : false);
            return;
         }
      }
   }

   public TextRowHolder(GroupListAdapter adapter, TextViewThemed view) {
      super(view);
      this.mode = 1;
      this.owner = adapter;
      this.label = view;
      view.setOnClickListener(this);
   }
}
