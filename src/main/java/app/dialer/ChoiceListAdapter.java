/*
 * RecyclerView adapter that shows the GroupEntry objects in items as checkable text rows for a
 * GroupsFragment. Account-level entries get view type 1, which draws the row in accent colors with
 * emoji compat turned off. Other entries use a plain ThresholdTextView. Each row is built in code
 * from dimension resources and the theme's multiple-choice check mark, and binding is passed on to
 * the holder's bind method.
 */
package app.dialer;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ui.GroupEntry;
import app.contacts.ui.ItemDiffCallback;
import app.ui.dialer.ThresholdTextView;
import app.widget.decor.ThemedRippleDrawable;

import zendevex.zendevex.R;

public final class ChoiceListAdapter extends RecyclerView.Adapter {
    public final GroupsFragment host;
    /**
     * Starts as an empty list. The row count and each binding read whatever list is assigned here.
     */
    public ObjectList items = ObjectListKt.emptyObjectList();
    public final ItemDiffCallback diffCallback = new ItemDiffCallback(0, false);
    public final Typeface mediumTypeface;

    @Override
    public final int getItemCount() {
        // Reads the ObjectList's size field directly, so an empty list shows no rows.
        return items._size;
    }

    @Override
    public final int getItemViewType(int position) {
        // The position must be within items. The entry's isAccountLevel flag alone decides the
        // view type.
        return ((GroupEntry) items.get(position)).isAccountLevel() ? 1 : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((BindableViewHolder) viewHolder).bind(position);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ThresholdTextView itemView;

        if (viewType == 1) {
            itemView = new ThresholdTextView(context, ColorStateList.valueOf(ThemeColors.accentColor), ColorStateList.valueOf(ThemeColors.accentDark));
            itemView.setEmojiCompatEnabled(false);
        }
        else {
            itemView = new ThresholdTextView(context);
        }
        itemView.setTypeface(mediumTypeface);

        Resources resources = parent.getResources();
        // The text size comes in pixels from getDimension and is applied with COMPLEX_UNIT_PX so
        // that it is not scaled a second time.
        float textSize = resources.getDimension(R.dimen.group_row_text_size);
        int minItemHeight = resources.getDimensionPixelSize(R.dimen.row_min_height);
        int paddingV = resources.getDimensionPixelSize(R.dimen.row_padding_vertical);
        int paddingH = resources.getDimensionPixelSize(R.dimen.row_padding_horizontal);

        TypedValue outValue = new TypedValue();
        // Resolving the theme attribute gives the resource id of the platform multiple-choice
        // indicator, which is set below as the check mark.
        context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, outValue, true);
        int checkDrawable = outValue.resourceId;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(layoutParams);

        itemView.setMinimumHeight(minItemHeight);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        itemView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        itemView.setPadding(paddingH, paddingV, paddingH, paddingV);
        itemView.setIncludeFontPadding(false);

        // Long group names wrap to at most two lines and end in an ellipsis.
        itemView.setMaxLines(2);
        itemView.setEllipsize(TextUtils.TruncateAt.END);

        itemView.setCheckMarkDrawable(checkDrawable);
        itemView.setBackground(new ThemedRippleDrawable(null));

        // The holder is given this adapter along with the row view.
        return new ItemViewHolder(this, itemView);
    }

    public ChoiceListAdapter(GroupsFragment host) {
        this.host = host;

        this.mediumTypeface = Typeface.create("sans-serif-medium", 0);
    }

    @Override
    public final long getItemId(int position) {
        throw null;
    }
}
