/*
 * A clickable, pill-shaped button that draws one centred line of text over a PillDrawable wrapped
 * in a ripple. Theme progress switches the text colour between day (2) and night (1) and is also
 * passed on to the pill. The text size follows the view height, and touches outside the pill shape
 * are rejected.
 */
package zendevex.zendevex.views.themed;

import app.dialer.ThemeColors;
import app.dialer.ThemeManager;

import app.ui.dialer.ProgressListener;

import zendevex.zendevex.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import app.widget.decor.PillDrawable;

import java.util.Objects;

public final class RoundedButtonText
	extends View
	implements ProgressListener
{
	/**
	 * colorState starts at 0, so the first setProgress call always sets a colour. textHeight is
	 * the pixel height of the bounds of "0" at the current text size.
	 */
	public int colorState,textHeight;

	public CharSequence text;
	public final Paint textPaint;
	public final PillDrawable background;
	/**
	 * -1 means the slop has not been read yet; onTouchEvent reads it on first use.
	 */
	public int touchSlop=-1;

	public RoundedButtonText(final Context context, final AttributeSet attrs)
	{
		super(context,attrs);

		this.background=new PillDrawable(ThemeColors.dayBarColor,ThemeColors.nightBarColor);

		final Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextAlign(Paint.Align.CENTER);
		this.textPaint=paint;

		setClickable(true);
		setFocusable(true);

		// With a null mask, the ripple is masked against the pill drawn beneath it.
		final RippleDrawable ripple=new RippleDrawable(ColorStateList.valueOf(Color.RED),
			background,null);
		setBackground(ripple);
	}

	@Override
	public final void setProgress(final float progress)
	{
		final Paint paint=this.textPaint;
		if(colorState!=2&&progress<0.8f)
		{
			colorState=2;
			paint.setColor(ThemeColors.dayTextColor);
			invalidate();
		}
		else if(colorState!=1&&progress>=0.8f)
		{
			colorState=1;
			paint.setColor(ThemeColors.nightTextColor);
			invalidate();
		}
		background.setProgress(progress);
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		setProgress(ThemeManager.getThemeProgress());
	}

	@Override
	public final void onDraw(final Canvas canvas)
	{
		final CharSequence text=this.text;
		if(text==null)
			return;

		// A baseline of (height + textHeight)/2 centres the digit height vertically; for example,
		// h = 120 and textHeight = 28 give y = 74.
		canvas.drawText(text,0,text.length(),getWidth()*(float)0.5,(getHeight()+textHeight)*(float)0.5,textPaint);
	}

	@Override
	public final boolean onSetAlpha(int alpha)
	{
		textPaint.setAlpha(alpha);
		background.setAlpha(alpha);
		// Returning true tells View that this view applied the alpha itself, to both the text and
		// the pill.
		return true;
	}

	@Override
	public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		if(oldh!=h)
		{
			// The text size is 33% of the height, capped by a dimension resource; for example, h =
			// 120 gives 39.6 px unless the cap is lower.
			final float size=h*0.33f;
			final Resources res=getResources();

			final float max=res.getDimension(R.dimen.button_text_max_size);
			final Paint paint=this.textPaint;
			paint.setTextSize(size>max?max:size);

			final Rect bounds = new Rect();
			paint.getTextBounds("0",0,1,bounds);
			this.textHeight = bounds.height();
		}
	}

	public final void setText(final CharSequence text)
	{
		// Equal text skips the redraw.
		if(Objects.equals(text,this.text))
			return;

		this.text=text;
		invalidate();
	}

	// hit test against the pill shape; after the initial press the touch slop is added
	@Override
	public final boolean onTouchEvent(MotionEvent event)
	{
		if (touchSlop==-1)
			touchSlop=ViewConfiguration.get(getContext()).getScaledTouchSlop();

		float x=event.getX(),y=event.getY();
		// The pill is a straight middle segment with semicircle ends. dx is the horizontal
		// distance beyond that segment and dy is the distance from the centre line. For example,
		// on a 300×100 view, (280, 50) gives dx = 30 and dy = 0, which is inside; (0, 0) gives dx
		// = 50 and dy = 50, which is outside.
		float oneHalf=(float)0.5,radius=getHeight()*oneHalf,halfStraight=getWidth()*oneHalf-radius;
		float dx=Math.max(Math.abs(x-getWidth()*oneHalf)-halfStraight,0);
		float dy=Math.max(Math.abs(y-getHeight()*oneHalf),0);
		switch(event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				// A press that starts outside the pill is refused, so the view never takes the
				// gesture.
				if (dx*dx+dy*dy>radius*radius) return false;
				break;
			default:
				float radiusWithSlop=radius+touchSlop;
				if (dx*dx+dy*dy>radiusWithSlop*radiusWithSlop)
				{
					// Moving out past the slop while pressed is turned into a cancel, so the press
					// and its ripple end instead of the events being ignored.
					if (event.getActionMasked()==MotionEvent.ACTION_MOVE&&isPressed())
					{
						event.setAction(MotionEvent.ACTION_CANCEL);
						return super.onTouchEvent(event);
					}

					return false;
				}
		}
		return super.onTouchEvent(event);
	}
}
