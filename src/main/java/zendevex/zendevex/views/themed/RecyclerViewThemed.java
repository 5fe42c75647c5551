package zendevex.zendevex.views.themed;

import app.dialer.ThemeManager;

import app.ui.dialer.ProgressListener;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewThemed
	extends RecyclerView
	implements ProgressListener
{
	public RecyclerViewThemed(final Context context, final AttributeSet set, final int defStyle)
	{
		super(context,set,defStyle);
	}

	public RecyclerViewThemed(final Context context, final AttributeSet set)
	{
		super(context,set);
	}

	@Override
	public void setProgress(final float progress)
	{
		for(int i = 0, j = getItemDecorationCount();i<j;++i)
		{
			// Only decorations that implement ProgressListener receive
			// the theme progress.
			RecyclerView.ItemDecoration d = getItemDecorationAt(i);

			if (d instanceof ProgressListener)
				 ((ProgressListener)d).setProgress(progress);
		}

		if(getItemDecorationCount()!=0)
		{
			// Matches RecyclerView's own check for invalidating decorations during a layout or
			// scroll.
			final RecyclerView.LayoutManager guard=getLayoutManager();

			if(guard!=null)
				guard.assertNotInLayoutOrScroll("Cannot invalidate item decorations during a scroll or layout");

			invalidateItemDecorations();
			requestLayout();
		}
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		final float one=(isInEditMode()?0f:ThemeManager.getThemeProgress());
		setProgress(one);
	}

	@Override
	public final void addItemDecoration(final RecyclerView.ItemDecoration itemDecoration)
	{
		super.addItemDecoration(itemDecoration);

		// Decorations added while attached get the current progress right away, instead of waiting
		// for the next theme change.
		if(isAttachedToWindow() && itemDecoration instanceof ProgressListener)
			((ProgressListener)itemDecoration).setProgress(ThemeManager.getThemeProgress());
	}
}
