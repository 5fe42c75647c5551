/*
 * Adapter for four editable quick-reply text rows, with the texts kept in a fixed four-slot array
 * that QuickReplyFragment edits and ReorderCallback reorders in place. The array is loaded from a
 * stored JSON list; each row is a plain text view whose holder reads its text back through the
 * adapter reference set at bind time.
 */
package app.dialer;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.widget.decor.ThemedRippleDrawable;

import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.TextViewEmojiThemed;

import org.json.JSONArray;
import org.json.JSONException;

public final class QuickReplyAdapter extends RecyclerView.Adapter {

    public final QuickReplyFragment owner;

    public final String[] messages;

    public QuickReplyAdapter(QuickReplyFragment owner) {
        this.owner = owner;

        // Without a stored list every slot stays null, and each row shows a placeholder.
        String stored = AppSettings.getPreferences().getString("QuickReplySmsList", null);
        String[] messages = new String[4];
        int i;
        if (stored != null) {
            try {
                JSONArray jsonArray = new JSONArray(stored);

                // Reads at most the first four entries, from the last one down: a six-entry array
                // reads indices 3 to 0, a two-entry array 1 to 0, and JSON nulls leave their slot
                // null.
                i = jsonArray.length() - 1;
                if (i > 3) {
                    i = 3;
                }
                while (i >= 0) {
                    if (!jsonArray.isNull(i)) {
                        messages[i] = jsonArray.getString(i);
                    }
                    --i;
                }
            } catch (JSONException e) {
                // Malformed JSON propagates as the original JSONException even though the
                // constructor declares none.
                throw sneakyThrow(e);
            }
        }

        this.messages = messages;
    }

    @Override
    public int getItemCount() {
        // Always 4, empty slots included.
        return messages.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        AdapterBoundHolder boundHolder = (AdapterBoundHolder) holder;
        // The adapter reference must be set before bind, because bind returns without doing
        // anything when it is null.
        boundHolder.adapter = this;
        boundHolder.bind(pos);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        AdapterBoundHolder boundHolder = (AdapterBoundHolder) holder;
        // Clearing it makes taps on a recycled holder do nothing.
        boundHolder.adapter = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Resources res = parent.getResources();

        int vPadding = res.getDimensionPixelSize(R.dimen.row_padding_vertical);
        int hPadding = res.getDimensionPixelSize(R.dimen.row_padding_horizontal);

        float textSize = res.getDimension(R.dimen.quick_reply_text_size);
        int minHeight = res.getDimensionPixelSize(R.dimen.quick_reply_min_height);

        TextViewEmojiThemed textView = new TextViewEmojiThemed(parent.getContext());
        textView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setIncludeFontPadding(false);
        // getDimension already returns pixels, so the size is applied as raw pixels.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setMinimumHeight(minHeight);
        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
        textView.setBackground(new ThemedRippleDrawable(null));

        return new QuickReplyViewHolder(textView);
    }

    // Rethrows a checked exception unchanged, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
