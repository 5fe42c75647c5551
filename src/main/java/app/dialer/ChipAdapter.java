/*
 * Shows the popup controller's items in a RecyclerView. The item count comes from
 * controller.items._size. Each row is a single-line ThresholdTextView styled from the controller's
 * colors, sizes and padding. Binding hands the holder this adapter and then calls its bind;
 * recycling clears the reference again.
 */
package app.dialer;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import compat.AndroidCompat;
import app.ui.dialer.ThresholdTextView;

public final class ChipAdapter extends RecyclerView.Adapter {
	public final ThemedPopupController controller;

	public ChipAdapter(ThemedPopupController config) {
		this.controller = config;
	}

	@Override
	public int getItemCount() {
		return controller.items._size;
	}

	@Override
	public long getItemId(int position) {
		throw null;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, int position) {
		AdapterBoundHolder holder = (AdapterBoundHolder) vh;
		// Set before bind so the holder can reach the controller's items; onViewRecycled sets it
		// back to null.
		holder.adapter = this;
		holder.bind(position);
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		var config = controller;
		ThresholdTextView item = new ThresholdTextView(
				parent.getContext(),
				config.titleColor,
				config.checkColor);
		// Rows fill the parent's width and have a fixed height of minItemHeight.
		item.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				config.minItemHeight));
		int padding = config.itemPadding;
		item.setPadding(padding, 0, padding, 0);
		item.setCompoundDrawablePadding(padding);
		item.setMinimumWidth(config.minPopupWidth);
		item.setSingleLine();
		// textSize is a pixel value, so it is applied with COMPLEX_UNIT_PX rather than sp.
		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.textSize);
		item.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		item.setBackground(AndroidCompat.selectableBackground());
		item.setEllipsize(TextUtils.TruncateAt.END);
		// onBindViewHolder casts this holder to AdapterBoundHolder, so ListItemHolder has to be
		// one.
		return new ListItemHolder((item));
	}

	@Override
	public void onViewRecycled(@NonNull RecyclerView.ViewHolder vh) {
		((AdapterBoundHolder) vh).adapter = null;
	}

}
