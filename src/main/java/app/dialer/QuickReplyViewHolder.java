/*
 * Row holder for one quick-reply slot: it shows the slot's text or a placeholder, and on tap opens
 * an edit dialog whose result QuickReplyFragment applies. Both actions go through the adapter
 * reference, so a holder with no adapter ignores taps and binds.
 */
package app.dialer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.selection.ui.EditTextDialog;

import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.TextViewEmojiThemed;

public final class QuickReplyViewHolder extends AdapterBoundHolder implements View.OnClickListener {

    public final TextViewEmojiThemed textView;

    public QuickReplyViewHolder(TextViewEmojiThemed textView) {
        super(textView);

        this.textView = textView;

        textView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        QuickReplyAdapter replyAdapter = (QuickReplyAdapter) adapter;
        int position = getBindingAdapterPosition();
        // NO_POSITION means the holder no longer maps to an item, so no dialog opens.
        if (position != RecyclerView.NO_POSITION) {
            // The position is wrapped in its own bundle passed as ARG_DATA, which the fragment
            // reads back on result.
            Bundle slotData = new Bundle(1);
            slotData.putInt(QuickReplyFragment.ARG_POS, position);

            FragmentManager fragmentManager = replyAdapter.owner.getChildFragmentManager();

            Bundle args = new Bundle(5);
            args.putInt("ARG_TITLE_ID", R.string.quick_reply);
            args.putInt("ARG_HINT_ID", R.string.quick_reply);
            // Prefills the dialog with the current text, which is null for an empty slot.
            args.putCharSequence("ARG_TEXT", replyAdapter.messages[position]);
            args.putBundle("ARG_DATA", slotData);
            args.putInt("ArgRequestCode", 1);
            EditTextDialog dialog = new EditTextDialog();
            dialog.setArguments(args);
            dialog.show(fragmentManager, "DlgEditText");
        }
    }

    @Override
    public void bind(int pos) {
        RecyclerView.Adapter adapter = this.adapter;
        if (adapter == null) {
            return;
        }
        String message = ((QuickReplyAdapter) adapter).messages[pos];
        TextView textView = this.textView;

        // Null and empty slots both show the quick_reply string instead.
        if (message != null && !message.isEmpty()) {
            textView.setText(message);
        } else {
            textView.setText(R.string.quick_reply);
        }
    }
}
