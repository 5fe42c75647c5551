package app.dialer;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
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

/**
 * Lists contact data kinds with a checkbox each; hidden holds the kinds the user has unchecked.
 */
public final class MimetypeAdapter extends RecyclerView.Adapter {
	public ObjectList selected;
	public ItemDiffCallback diffHelper;
	public final ArraySet<String> hidden;

	/**
	 * Hidden starts as a copy of the saved setting, so edits stay local until the fragment
	 * persists them on pause.
	 */
	public MimetypeAdapter()
	{
		setHasStableIds(true);
		// Starts empty so getItemCount is zero until the first load arrives.
		selected = ObjectListKt.emptyObjectList();
		Set set = AppSettings.getMimeTypesHidden();
		ArraySet<String> h = new ArraySet<>(0);
		h.addAll(set);
		hidden = h;
	}


	@Override
	public final int getItemCount()
	{
		return selected._size;
	}
	
	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder ih, int position)
	{
		((BindableViewHolder) ih).bind(position);
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType)
	{
		Context context = parent.getContext();
		Resources res = context.getResources();
		int ytab = res.getDimensionPixelSize(R.dimen.item_padding_vertical);
		int xtab = res.getDimensionPixelSize(R.dimen.item_padding_horizontal);
		float size = res.getDimension(R.dimen.text_size_medium);
		int mh = res.getDimensionPixelSize(R.dimen.contact_list_item_height);
		TypedValue tv = new TypedValue();
		// Uses the platform multi-choice checkbox from the current theme, so the check mark
		// matches the system style.
		context.getTheme().resolveAttribute(android.R.attr.listChoiceIndicatorMultiple, tv, true);
		int chmark = tv.resourceId;
		ThresholdTextView tv1 = new ThresholdTextView(context);
		tv1.setEmojiCompatEnabled(false);
		// Gravity 16 centres the text vertically.
		tv1.setGravity(16);
		tv1.setPadding(xtab, ytab, xtab, ytab);
		// Unit 0 is pixels; size was already resolved from a dimension, so it must not be scaled
		// again.
		tv1.setTextSize(0, size);
		tv1.setIncludeFontPadding(false);
		// Fills the parent's width and wraps to the text height, within the minimum row height.
		tv1.setLayoutParams(new FrameLayout.LayoutParams(-1, -2));
		tv1.setMinimumHeight(mh);
		tv1.setEllipsize(TextUtils.TruncateAt.END);
		// Long labels wrap to at most two lines and then end in an ellipsis.
		tv1.setMaxLines(2);
		tv1.setCheckMarkDrawable(chmark);
		tv1.setBackground(new ThemedRippleDrawable(null));
		
		return new TextRowHolder(this, tv1);
	}

	
	
}
