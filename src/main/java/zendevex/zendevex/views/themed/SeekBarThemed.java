/*
 * A SeekBar that tints its thumb, progress and track from day or night colour resources according
 * to theme progress; the tint is also applied on attach, with 0 used in the layout editor.
 */
package zendevex.zendevex.views.themed;

import app.dialer.ThemeManager;

import androidx.core.content.ContextCompat;

import app.ui.dialer.ProgressListener;

import zendevex.zendevex.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public final class SeekBarThemed
	extends SeekBar
	implements ProgressListener
{
	/**
	 * Starts at 0, which matches neither state, so the first call always applies a tint.
	 */
	public int themeState;

	public SeekBarThemed(final Context context, final AttributeSet attributes)
	{
		super(context,attributes);
	}

	@Override
	public final void setProgress(final float progress)
	{
		ColorStateList tint;
		// Uses -1 for day, unlike the 2 used by the other themed views. Tints are reapplied only
		// on a state flip.
		if(themeState!=-1&&progress<0.8f)
		{
			tint=ContextCompat.getColorStateList(getContext(),R.color.accent_day);
			ColorStateList backgroundTint=ContextCompat.getColorStateList(getContext(),R.color.hint_day);
			setThumbTintList(tint);
			setProgressTintList(tint);
			setProgressBackgroundTintList(backgroundTint);
			themeState=-1;
		}
		else if(themeState!=1&&progress>=0.8f)
		{
			tint=ContextCompat.getColorStateList(getContext(),R.color.accent_night);
			ColorStateList backgroundTint=ContextCompat.getColorStateList(getContext(),R.color.hint_night);
			setThumbTintList(tint);
			setProgressTintList(tint);
			setProgressBackgroundTintList(backgroundTint);
			themeState=1;
		}
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		final float progress=(isInEditMode()?0f:ThemeManager.getThemeProgress());
		setProgress(progress);
	}
}
