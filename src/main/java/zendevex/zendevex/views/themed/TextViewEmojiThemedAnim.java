/*
 * An emoji text view that can fade new text in over 150 ms. Once animate() has been called, both
 * setText and detaching cancel any fade, and a cancelled fade restores full opacity.
 */
package zendevex.zendevex.views.themed;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import java.util.Objects;

public final class TextViewEmojiThemedAnim
	extends TextViewEmojiThemed
	implements Animator.AnimatorListener
{
	public boolean animating;
	/**
	 * Set during field initialisation, which happens after the superclass constructor.
	 */
	public CharSequence lastText=this.getText();

	public TextViewEmojiThemedAnim(final Context context, final AttributeSet attrs)
	{
		super(context,attrs);
	}

	@Override
	public final ViewPropertyAnimator animate()
	{
		this.animating=true;
		return super.animate();
	}

	@Override
	public final void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();

		if(animating)
			animate().cancel();
	}

	private static final float FADE_DECELERATION=0.9f;

	public final void setTextAnimated(final String text, final boolean animated)
	{
		if(!animated)
			setText(text);
		else if(text!=null&&text.length()!=0)
		{
			// Compared by content here, so re-setting equal text does not start another fade.
			if(!Objects.equals(lastText,text))
			{
				setText(text);
				// Alpha is set to 0 first so the fade starts from fully transparent.
				setAlpha(0f);
				animate().alpha(1f).setDuration(150).setInterpolator(new DecelerateInterpolator(FADE_DECELERATION)).setListener(this).start();
			}
		} else if(getText().length()>0)
			setText("");
	}

	@Override
	public final void setText(final CharSequence text, final TextView.BufferType type)
	{
		if(this.animating)
			animate().cancel();

		// This check compares references only; content equality is checked in setTextAnimated.
		if(this.lastText==text)
			return;

		// A null text is stored as "".
		this.lastText=text!=null?text:"";
		super.setText(text,type);
	}

	@Override
	public final void onAnimationStart(final Animator animation){}

	@Override
	public final void onAnimationEnd(final Animator animation){}

	@Override
	public final void onAnimationCancel(final Animator animation)
	{
		// A fade cancelled by setText or detach would otherwise leave the text partly transparent.
		setAlpha(1f);
	}

	@Override
	public final void onAnimationRepeat(final Animator animation){}
}
