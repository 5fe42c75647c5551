/*
 * Binds one contact row for either adapter: viewType 0 serves SimpleContactAdapter, and any other
 * value serves ContactListAdapter. bind reads the contact at the given position from the owning
 * adapter, loads the avatar, marks the row selected if its id is in the adapter's selectedIds, and
 * sets the title, highlighting a matched range with DefaultStyles.DEFAULT_STYLE when one is known.
 * Clicks split by type as well. A picker row hands a one-entry selection to the hosting
 * ContactPickerFragment, while a list row opens the contact card, using the account of the
 * adapter's group when there is one.
 */
package app.contacts.ui;

import app.dialer.ContactInfo;
import app.dialer.MatchedContact;
import app.dialer.SearchResult;

import app.selection.ui.SelectableViewHolder;
import app.selection.ui.SelectionAdapter;

import app.ui.dialer.DefaultStyles;
import app.ui.dialer.TwoStateColorSpan;

import android.accounts.Account;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.collection.IntList;
import androidx.collection.LongSparseArray;
import androidx.collection.ObjectList;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import compat.AndroidCompat;

import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.ContactImageView;

public final class ContactViewHolder extends SelectableViewHolder {
    /**
     * 0 means a SimpleContactAdapter row; bind and onItemClick treat every other value as a
     * ContactListAdapter row, while clearAdapter special-cases only 1.
     */
    public final int viewType;
    public final TextView title;
    public final ContactImageView avatar;

    public ContactViewHolder(View view, int type) {
        super(view);
        this.viewType = type;
        this.title = (TextView) view.findViewById(R.id.contact_name);
        View avatar = view.findViewById(R.id.avatar);
        this.avatar = (ContactImageView) avatar;
    }

    @Override
    public final void bind(int position) {
        TextView title = this.title;
        final View itemView = this.itemView;
        ContactImageView avatar = this.avatar;
        switch (this.viewType) {
            case 0: {
                final SimpleContactAdapter adapter = (SimpleContactAdapter) this.adapter;
                final ContactInfo contactInfo = (ContactInfo) adapter.items.get(position);
                avatar.setFromRecord(contactInfo);
                // indexOfKey returns a negative index for an absent id, so only ids already in the
                // selection mark the row selected.
                itemView.setSelected(adapter.selectedIds.indexOfKey(contactInfo.id) >= 0);
                SearchResult filter = adapter.filter;
                CharSequence text;
                // With no filter the row shows the contact's title, as the list adapter's rows do.
                if (filter != null) {
                    // The text comes from the filter's own list at the same position, while the
                    // avatar and selection come from adapter.items.
                    final ObjectList items = filter.items;
                    final IntList matches = filter.positions;
                    if (matches == null) {
                        text = ((ContactInfo) items.get(position)).getTitle();
                    } else {
                        SpannableString spannable = new SpannableString(((ContactInfo) items.get(position)).displayName);
                        final TwoStateColorSpan style = DefaultStyles.DEFAULT_STYLE;
                        // Start and offset read the same stored match index. Example: displayName
                        // "Anna Smith" with index 5 and query "Sm" spans characters 5 to 7.
                        int start = matches.get(position);
                        int offset = matches.get(position);
                        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the match
                        // out of the highlight.
                        spannable.setSpan(style, start, filter.query.length() + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        text = spannable;
                    }
                } else {
                    text = contactInfo.getTitle();
                }
                title.setText(text);
                return;
            }
            default: {
                final ContactListAdapter adapter = (ContactListAdapter) this.adapter;
                final ContactInfo contactInfo = (ContactInfo) adapter.contacts.get(position);
                avatar.setFromRecord(contactInfo);
                itemView.setSelected(adapter.selectedIds.indexOfKey(contactInfo.id) >= 0);
                CharSequence text;
                // A MatchedContact carries its own display text and a two-element range whose
                // first value is the start and second the exclusive end of the highlight.
                if (contactInfo instanceof MatchedContact) {
                    final MatchedContact matched = (MatchedContact) contactInfo;
                    SpannableString spannable = new SpannableString(matched.text);
                    text = spannable;
                    final TwoStateColorSpan style = DefaultStyles.DEFAULT_STYLE;
                    final int[] range = matched.range;
                    spannable.setSpan(style, range[0], range[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    text = contactInfo.getTitle();
                }
                title.setText(text);
                return;
            }
        }
    }

    @Override
    public void clearAdapter() {
        switch (this.viewType) {
            // For list rows the avatar's image model, shader and display name are reset so a
            // reused view does not keep the previous contact's picture.
            case 1: {
                this.adapter = null;
                ContactImageView avatar = this.avatar;
                ContactImageView.ImageModel model = avatar.imageModel;
                if (model != null) {
                    model.clearImage();
                }
                avatar.setImageShader(null);
                avatar.displayName = null;
                return;
            }
            default:
                super.clearAdapter();
                return;
        }
    }

    @Override
    public final void onItemClick() {
        switch (this.viewType) {
            case 0: {
                SelectionAdapter adapter = this.adapter;
                if (adapter != null) {
                    ContactInfo contactInfo = (ContactInfo) getItem();
                    if (contactInfo != null) {
                        // The selection holds exactly one entry keyed by the contact's id,
                        // matching the id-keyed form used by selectedIds.
                        final LongSparseArray selection = new LongSparseArray(1);
                        selection.put(contactInfo.id, contactInfo);
                        // The adapter's host is assumed to be the picker fragment; for type 0 this
                        // holder only ever belongs to SimpleContactAdapter.
                        ContactPickerFragment picker = (ContactPickerFragment) adapter.host;
                        picker.handleSelection(selection);
                    }
                }
                return;
            }
            default: {
                FragmentActivity activity = (FragmentActivity) this.itemView.getContext();
                FragmentManager manager = activity.getSupportFragmentManager();
                SelectionAdapter adapter = this.adapter;
                ContactListAdapter contactListAdapter = adapter instanceof ContactListAdapter ? (ContactListAdapter) adapter : null;
                // The account stays null when the adapter is not a ContactListAdapter or it has no
                // group, and openContactCard is still called.
                Account account = null;
                if (contactListAdapter != null) {
                    GroupKey group = contactListAdapter.group;
                    if (group != null) {
                        account = group.account;
                    }
                }
                AndroidCompat.openContactCard(manager, (ContactInfo) getItem(), account);
                return;
            }
        }
    }
}
