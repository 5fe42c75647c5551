/*
 * Supplies rows for the mimetype list: every row is a checkable text view built in code, and
 * binding goes through the row holder, which is given this adapter. The item list is replaced from
 * outside by the fragment, which diffs old against new before assigning it, and the hidden set
 * starts as a copy of the saved setting so edits to it leave the setting untouched.
 */
package app.dialer;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.ArraySet;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ui.ItemDiffCallback;
import app.ui.dialer.ThresholdTextView;
import app.widget.decor.ThemedRippleDrawable;
import zendevex.zendevex.R;

import java.util.Set;

public final class MimetypeAdapter extends RecyclerView.Adapter {
	public ObjectList items;
	public ItemDiffCallback diffCallback;
	/**
	 * Working set of hidden mimetypes; the fragment compares it with the stored setting when
	 * pausing and saves it if different.
	 */
	public final ArraySet<String> hidden;

	public MimetypeAdapter()
	{
		setHasStableIds(true);
		items = ObjectListKt.emptyObjectList();
		Set set = AppSettings.getMimeTypesHidden();
		ArraySet<String> copy = new ArraySet<>(0);
		copy.addAll(set);
		hidden = copy;
	}


	@Override
	public final int getItemCount()
	{
		return items._size;
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		((BindableViewHolder) holder).bind(position);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType)
	{
		Context context = parent.getContext();
		Resources res = context.getResources();
		int paddingVertical = res.getDimensionPixelSize(R.dimen.item_padding_vertical);
		int paddingHorizontal = res.getDimensionPixelSize(R.dimen.item_padding_horizontal);
		float size = res.getDimension(R.dimen.text_size_medium);
		int minHeight = res.getDimensionPixelSize(R.dimen.contact_list_item_height);
		TypedValue outValue = new TypedValue();
		// Resolves the theme's multiple-choice indicator; its resource id becomes each row's check
		// mark, so it follows the current theme.
		context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, outValue, true);
		int checkMark = outValue.resourceId;
		ThresholdTextView view = new ThresholdTextView(context);
		view.setEmojiCompatEnabled(false);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		view.setIncludeFontPadding(false);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		view.setMinimumHeight(minHeight);
		view.setEllipsize(TextUtils.TruncateAt.END);
		// Long labels wrap to at most two lines, then end in an ellipsis.
		view.setMaxLines(2);
		view.setCheckMarkDrawable(checkMark);
		view.setBackground(new ThemedRippleDrawable(null));
		
		return new TextRowHolder(this, view);
	}

	
	
}
