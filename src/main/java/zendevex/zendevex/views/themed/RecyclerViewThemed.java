package zendevex.zendevex.views.themed;

import app.dialer.ThemeManager;

import app.ui.dialer.ProgressListener;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import j0.V_2;
import j0.Y_2;

public class RecyclerViewThemed
	extends RecyclerView
	implements ProgressListener
{
	public RecyclerViewThemed(final Context context, final AttributeSet set, final int defStyle)
	{
		super(context,set);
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
			// q is the decoration list; only decorations that implement ProgressListener receive
			// the theme progress.
			V_2 d = (V_2)q.get(i);

			if (d instanceof ProgressListener)
				 ((ProgressListener)d).setProgress(progress);
		}

		if(q.size()!=0)
		{
			// Matches RecyclerView's own check for invalidating decorations during a layout or
			// scroll.
			final Y_2 guard=o_3;

			if(guard!=null)
				guard.c("Cannot invalidate item decorations during a scroll or layout");

			a0();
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
	public final void p(final V_2 itemDecoration)
	{
		super.p(itemDecoration);

		// Decorations added while t is set get the current progress right away, instead of waiting
		// for the next theme change.
		if(t && itemDecoration instanceof ProgressListener)
			((ProgressListener)itemDecoration).setProgress(ThemeManager.getThemeProgress());
	}
}
