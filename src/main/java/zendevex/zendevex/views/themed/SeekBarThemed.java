package zendevex.zendevex.views.themed;

import app.dialer.ThemeManager;

import androidx.core.content.ContextCompat;

import app.ui.dialer.ProgressListener;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

public final class SeekBarThemed
	extends SeekBar
	implements ProgressListener
{
	public int themeState;

	public SeekBarThemed(final Context context, final AttributeSet attributes)
	{
		super(context,attributes);
	}

	@Override
	public final void setProgress(final float progress)
	{
		ColorStateList cs;
		// Uses -1 for night, unlike the 2 used by the other themed views. Tints are reapplied only
		// on a state flip.
		if(themeState!=-1&&progress<0.8f)
		{
			cs=ContextCompat.getColorStateList(getContext(),2131099781);
			ColorStateList cs2=ContextCompat.getColorStateList(getContext(),2131099783);
			setThumbTintList(cs);
			setProgressTintList(cs);
			setProgressBackgroundTintList(cs2);
			themeState=-1;
		}
		else if(themeState!=1&&progress>=0.8f)
		{
			cs=ContextCompat.getColorStateList(getContext(),2131099782);
			ColorStateList cs2=ContextCompat.getColorStateList(getContext(),2131099784);
			setThumbTintList(cs);
			setProgressTintList(cs);
			setProgressBackgroundTintList(cs2);
			themeState=1;
		}
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		final float one=(isInEditMode()?0f:ThemeManager.getThemeProgress());
		setProgress(one);
	}
}
