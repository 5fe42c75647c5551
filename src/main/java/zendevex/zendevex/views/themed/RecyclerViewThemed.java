/*
 * Passes theme progress to any item decorations that implement ProgressListener, then invalidates
 * the decorations and requests a new layout so they redraw. The progress comes from ThemeManager
 * on attach (0 in the layout editor), and decorations added while the view is attached receive the
 * current progress right away.
 */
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
	public RecyclerViewThemed(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context,attrs,defStyle);
	}

	public RecyclerViewThemed(final Context context, final AttributeSet attrs)
	{
		super(context,attrs);
	}

	@Override
	public void setProgress(final float progress)
	{
		for(int i = 0, count = getItemDecorationCount();i<count;++i)
		{
			// Only decorations that implement ProgressListener receive
			// the theme progress.
			RecyclerView.ItemDecoration decoration = getItemDecorationAt(i);

			if (decoration instanceof ProgressListener)
				 ((ProgressListener)decoration).setProgress(progress);
		}

		// With no decorations there is nothing to redraw, so the invalidation and layout request
		// are skipped.
		if(getItemDecorationCount()!=0)
		{
			final RecyclerView.LayoutManager layoutManager=getLayoutManager();

			// RecyclerView throws here if this is called during a layout or scroll pass.
			if(layoutManager!=null)
				layoutManager.assertNotInLayoutOrScroll("Cannot invalidate item decorations during a scroll or layout");

			invalidateItemDecorations();
			requestLayout();
		}
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		final float progress=(isInEditMode()?0f:ThemeManager.getThemeProgress());
		setProgress(progress);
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
