/*
 * Draws one call-log row straight onto a canvas. The row holds a call-type glyph, a label laid out
 * through a reusable BoringLayout, a row of call times, a right-aligned duration and a secondary
 * line with an optional location label. setItem, setItemLoaded and setItemNotLoaded copy fields
 * from a CallLogEntry, caching the formatted duration and times back into the entry, and then
 * measure and invalidate. onSizeChanged lays out the label again and re-fits the times when the
 * width changes. One TextPaint is shared by all glyph and text drawing and measuring, so its size
 * and colour are reset before each use. Theme progress picks a day state (2) or a night state (1),
 * and that state selects the glyph and text colours.
 */
package zendevex.zendevex.views.themed;

import app.dialer.AppSettings;
import app.dialer.CallLogEntry;
import app.dialer.DateTimeUtils;
import app.dialer.PhoneNumbers;
import app.dialer.DialerUtils;
import app.jobs.CacheLoader;
import app.tasks.TaskRunner;
import app.dialer.RunnableTask;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;

import app.ui.dialer.ProgressListener;

import androidx.core.content.res.ResourcesCompat;

import kotlin.math.MathKt;

import androidx.emoji2.text.EmojiCompat;

import compat.AndroidCompat;

import java.util.Objects;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.provider.CallLog;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

public final class PhoneItemView
	extends View
	implements ProgressListener
{
	/**
	 * Pixel sizes fixed at construction from the display density and a dimension resource. labelX
	 * is the left edge of the times, secondaryX is the left edge of the secondary text, and
	 * secondaryY is the secondary baseline measured from the first-line baseline.
	 */
	public final float baseTextSize,smallTextSize,secondaryTextSize,labelX,secondaryX,secondaryY;

	public final EmojiCompat emojiCompat;

	public final TextPaint textPaint;

	/**
	 * Built once with empty text and rebuilt in place by relayoutLabel. Because the metrics are
	 * fixed from smallTextSize, the line height does not depend on the glyphs in the label.
	 */
	public final BoringLayout labelLayout;

	public final BoringLayout.Metrics metrics;

	/**
	 * Holds a CallLog.Calls type constant, which selects both the glyph and the text colour.
	 */
	public int callType;

	public String durationText="",secondaryText="",locationLabel="";

	public CharSequence labelText="",displayText="";

	/**
	 * Holds either "" or the StringBuilder built in setItemInt, and is cast to CharSequence
	 * wherever it is read.
	 */
	public Object timesText="";

	/**
	 * Zero means there is no duration; onDraw and updateDisplayText both test for this.
	 */
	public float durationWidth;

	public Paint locationPaint;

	/**
	 * Built lazily and cached, with getPaddingTop() baked in at the first build, so later padding
	 * changes do not move them.
	 */
	public Path outgoingPath,incomingPath,rectPath;

	/**
	 * Starts at 0, which is neither 2 nor 1, so the first setProgress call always sets a state and
	 * redraws.
	 */
	public int themeState;

	/**
	 * Makes sure at most one EmojiCompat init callback is registered per view, shared by setLabel
	 * and setItemLoadedInt.
	 */
	public boolean emojiCallbackRegistered;

	public PhoneItemView(final Context context, final AttributeSet set)
	{
		super(context,set);

		final Resources res=context.getResources();

		final float density=res.getDisplayMetrics().density;

		this.smallTextSize=res.getDimension(R.dimen.call_label_text_size);
		this.baseTextSize=density*12.4f;
		this.secondaryTextSize=density*13f;
		this.labelX=baseTextSize*1.3271484f;
		this.secondaryX=baseTextSize*1.618034f;
		this.secondaryY=0.9277344f*secondaryTextSize+1.7089844f*smallTextSize;

		this.emojiCompat=EmojiCompat.get();

		final TextPaint tp=new TextPaint(Paint.ANTI_ALIAS_FLAG);
		tp.setElegantTextHeight(true);
		this.textPaint=tp;

		final BoringLayout.Metrics metrics=new BoringLayout.Metrics();
		// Ascent and top are negative because they lie above the baseline.
		metrics.ascent=-MathKt.roundToInt(0.9277344f*smallTextSize);
		metrics.bottom=MathKt.roundToInt(0.48828125f*smallTextSize);
		metrics.descent=MathKt.roundToInt(0.24414062f*smallTextSize);
		metrics.top=-MathKt.roundToInt(1.2207031f*smallTextSize);
		metrics.leading=0;

		this.metrics=metrics;
		this.labelLayout=new BoringLayout("",tp,0,Layout.Alignment.ALIGN_NORMAL,1f,1f,metrics,true,null,0);
	}

	@Override
	public final void setProgress(final float progress)
	{
		// Below 0.8 the view uses state 2 (day); at 0.8 or above, state 1 (night). It only redraws
		// when the state actually flips.
		if(themeState!=2&&progress<0.8f)
		{
			themeState=2;
			invalidate();
		}
		else if(themeState!=1&&progress>=0.8f)
		{
			themeState=1;
			invalidate();
		}
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		// The layout editor gets progress 0, which gives the day state.
		setProgress(isInEditMode()?0f:ThemeManager.getThemeProgress());
	}

	@Override
	public final void onDraw(final Canvas canvas)
	{
		if(this.isInEditMode())
			return;

		final Paint paint=this.textPaint;
		final float ts=baseTextSize;
		// A blocked call gets a circle with a slash instead of the square that getCallTypeGlyph
		// returns for this type, so the colour is set here directly.
		if(this.callType==CallLog.Calls.BLOCKED_TYPE)
		{
			// circle with a diagonal slash
			final float strokeWidth=DialerUtils.px(1.5f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(strokeWidth);
			paint.setColor(ThemeColors.getDayOrNightColor(themeState!=2));
			// With left = radius + strokeWidth + 1, the outer edge of the stroke stays
			// strokeWidth/2 + 1 px from the left edge of the view.
			final float radius=((ts*0.9277344f)*0.83f-strokeWidth)*0.5f*1.2f,
				top=(ts*1.0561523f-ts*0.9277344f)+(ts*0.9277344f*0.83f+strokeWidth)*0.5f+getPaddingTop(),
				left=radius+strokeWidth+1;
			canvas.drawCircle(left,top,radius,paint);
			final int q=2;
			// The endpoints sit at 45 degrees on the circle, offset by r/√2 on each axis, so the
			// slash runs from lower left to upper right.
			canvas.drawLine(left-(radius*(float)Math.sqrt(q))/q,top+(radius*(float)Math.sqrt(q))/q,left+(radius*(float)Math.sqrt(q))/q,top-(radius*(float)Math.sqrt(q))/q,paint);
			// The style goes back to FILL because all later text is drawn with the same paint.
			paint.setStyle(Paint.Style.FILL);
		}
		else
		{
			final Path path=getCallTypeGlyph(true);
			if(path!=null)
				canvas.drawPath(path,paint);
		}

		// getCallTypeGlyph above left the glyph colour in the shared paint, so the text colour must
		// be set again before any text is drawn.
		paint.setColor(getTextColor());
		paint.setTextSize(ts);

		final float baseline=getPaddingTop()+0.9277344f*ts;
		if(this.durationWidth!=0)
			canvas.drawText(this.durationText,getWidth()-durationWidth-getPaddingEnd(),baseline,paint);
		if(displayText.length()>0)
			canvas.drawText(displayText,0,displayText.length(),labelX,baseline,paint);
		// From here on, the label layout and the secondary line are drawn relative to the
		// first-line baseline.
		canvas.translate(0f,baseline);
		if(labelText.length()>0)
		{
			// labelLayout was built with textPaint, so changing the paint's size here changes how
			// the layout draws.
			paint.setTextSize(smallTextSize);
			labelLayout.draw(canvas);
		}
		if(secondaryText.length()>0)
		{
			final float st=this.secondaryTextSize;
			paint.setTextSize(st);
			final int locationLength=this.locationLabel.length();
			final float y=secondaryY;
			if(locationLength==0)
				canvas.drawText(secondaryText,0f,y,paint);
			else
			{
				// The location baseline is raised by half of (st − 0.9277344·st); for example, st
				// = 39 px gives about 1.4 px. locationPaint's text size is 0.9277344·st.
				final float sy=y-(st-st*0.9277344f)*0.5f;
				canvas.drawText(this.locationLabel,1,sy,locationPaint==null?null:locationPaint);
				canvas.drawText(secondaryText,secondaryX,y,paint);
			}
		}
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int top=getPaddingTop();
		// The height is the padding, plus the first-line height, plus the secondary offset, plus a
		// descent allowance below it. The width simply follows the spec.
		final float h=top+getPaddingBottom()+baseTextSize*0.9277344f+secondaryY+secondaryTextSize*0.2709961f;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec),(int)h);
	}

	@Override
	public final void onSizeChanged(final int w, final int h, final int oldw, final int oldh)
	{
		// Only the label width and the fitting of the times depend on the width, so height-only
		// changes are ignored.
		if(w!=oldw)
		{
			relayoutLabel();
			updateDisplayText(w);
		}
	}

	public final void updateDisplayText(final int width)
	{
		// Before layout the width is 0, and setItemInt can call this with that width;
		// onSizeChanged repeats the work once a width is known.
		if(width==0)
			return;

		Object text;
		// The times are shortened only when there is no duration. When a duration is shown, the
		// full times string is kept as it is.
		if(durationWidth==0&&((CharSequence)this.timesText).length()>0)
		{
			final Paint paint=this.textPaint;
			paint.setTextSize(baseTextSize);
			text=timesText;

			final float avail=width-labelX-getPaddingEnd();
			final CharSequence times=(CharSequence)text;
			final float textWidth=paint.measureText(times,0,times.length());

			// too wide: keep whole 7-char entries from both ends with an ellipsis between them
			if(!(textWidth<=avail))
			{
				// Each entry is a 5-character time plus a 2-space separator, 7 characters in all.
				// Example: 70 chars measuring 350px with 200px free gives 40 chars, div=5, ext=2;
				// the head keeps 13 chars and the tail 20. With room for fewer than two entries the
				// head is empty.
				final int div=(int)(avail/(textWidth/times.length()))/7,ext=div/2,
					start=times.length()-Math.max((div-ext)*7-1,0);
				StringBuilder b=new StringBuilder(Math.max(div*7-1,1));
				b.append(times,0,Math.max(ext*7-1,0));
				b.append('\u2026');
				b.append(times,start,times.length());
				text=b;
			}
		}
		else
			text=timesText;

		// Drawn by onDraw at labelX on the first line.
		this.displayText=(CharSequence)text;
	}

	/**
	 * Returns the cached glyph path for callType. When setColor is true, it also sets the
	 * textPaint colour from the type and theme state. The colours are loaded lazily into the
	 * static ThemeColors fields, where 0 means not yet loaded. Missed calls use the incoming
	 * triangle, rejected and blocked calls use the square, and any other type returns null without
	 * changing the colour.
	 */
	public final Path getCallTypeGlyph(final boolean setColor)
	{
		Path path;
		switch(this.callType)
		{
			case CallLog.Calls.INCOMING_TYPE:
			case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
			{
				if(setColor)
				{
					int color;
					if(themeState!=2)
					{
						if(ThemeColors.incomingColorNight==0)
							ThemeColors.incomingColorNight=AndroidCompat.getColor(MyApp.instance,R.color.call_incoming_night);
						color=ThemeColors.incomingColorNight;
					}
					else
					{
						if(ThemeColors.incomingColorDay==0)
							ThemeColors.incomingColorDay=AndroidCompat.getColor(MyApp.instance,R.color.call_incoming_day);
						color=ThemeColors.incomingColorDay;
					}
					this.textPaint.setColor(color);
				}
				path=this.getIncomingPath();
				break;
			}

			case CallLog.Calls.OUTGOING_TYPE:
			{
				if(setColor)
				{
					int color;
					if(themeState!=2)
					{
						if(ThemeColors.outgoingColorNight==0)
							ThemeColors.outgoingColorNight=AndroidCompat.getColor(MyApp.instance,R.color.call_outgoing_night);
						color=ThemeColors.outgoingColorNight;
					}
					else
					{
						if(ThemeColors.outgoingColorDay==0)
							ThemeColors.outgoingColorDay=AndroidCompat.getColor(MyApp.instance,R.color.call_outgoing_day);
						color=ThemeColors.outgoingColorDay;
					}
					this.textPaint.setColor(color);
				}
				path=this.getOutgoingPath();
				break;
			}

			case CallLog.Calls.MISSED_TYPE:
			{
				if(setColor)
					this.textPaint.setColor(ThemeColors.getDayOrNightColor(themeState!=2));

				path=this.getIncomingPath();
				break;
			}

			case CallLog.Calls.REJECTED_TYPE:
			case CallLog.Calls.BLOCKED_TYPE:
			{
				if(setColor)
					this.textPaint.setColor(ThemeColors.getDayOrNightColor(themeState!=2));

				path=this.getRectPath();
				break;
			}

			default:
			{
				path=null;
				break;
			}
		}
		return path;
	}

	// triangle pointing down
	private Path getIncomingPath()
	{
		if(incomingPath==null)
		{
			final int n=4;
			Path p=new Path();
			p.incReserve(n);

			float s=baseTextSize;
			// top is s·0.1284 and baseHeight is s·0.7993. For example, s = 37.2 gives top ≈ 4.8
			// and baseHeight ≈ 29.7.
			float top=(s*1.0561523f)-s*0.9277344f;

			float baseHeight=s*0.9277344f-top;

			// A half-width of h/√3 makes a base of 2h/√3, so the triangle is equilateral; with h =
			// 29.7 the base is about 34.3.
			float width=baseHeight*(float)Math.sqrt(0.33333334f);
			PointF baseStart=new PointF(0,top),
				baseEnd=new PointF(width*2,top),
				apex=new PointF(width,top+baseHeight);

			// The glyph is shifted 1 px right and down by the top padding.
			final int paddingTop=getPaddingTop(),x=1,y=paddingTop;

			p.moveTo(baseStart.x+x,baseStart.y+y);
			p.lineTo(baseEnd.x+x,baseEnd.y+y);
			p.lineTo(apex.x+x,apex.y+y);
			p.close();
			return incomingPath=p;
		}
		else
			return incomingPath;
	}

	// triangle pointing up
	private Path getOutgoingPath()
	{
		if(outgoingPath==null)
		{
			final int n=4;
			Path p=new Path();
			p.incReserve(n);

			float s=baseTextSize;
			float top=(s*1.0561523f)-s*0.9277344f;

			float baseHeight=s*0.9277344f-top;

			float width=baseHeight*(float)Math.sqrt(0.33333334f);
			// The same geometry as the incoming triangle, flipped vertically.
			PointF baseStart=new PointF(0,top+baseHeight),
				baseEnd=new PointF(width*2,top+baseHeight),
				apex=new PointF(width,top);

			final int paddingTop=getPaddingTop(),x=1,y=paddingTop;

			p.moveTo(baseStart.x+x,baseStart.y+y);
			p.lineTo(baseEnd.x+x,baseEnd.y+y);
			p.lineTo(apex.x+x,apex.y+y);
			p.close();
			return outgoingPath=p;
		}
		else
			return outgoingPath;
	}

	private Path getRectPath()
	{
		if(rectPath==null)
		{
			final int n=5;
			Path p=new Path();
			p.incReserve(n);

			float s=baseTextSize;
			float top=(s*1.0561523f)-s*0.9277344f;

			float baseHeight=s*0.9277344f-top;

			final int x=1,paddingTop=getPaddingTop(),y=paddingTop;
			// A square with sides of baseHeight, in the same vertical band as the triangles.
			p.addRect(x,top+y,x+baseHeight,y+top+baseHeight,Path.Direction.CW);
			return rectPath=p;
		}
		else
			return rectPath;
	}

	/**
	 * Applies the label and location first, then the number, type, duration and times, and finally
	 * redraws.
	 */
	public final void setItem(final CallLogEntry e)
	{
		setItemLoadedInt(e);
		setItemInt(e);
	}

	/**
	 * Updates only the label and location, then redraws; the number, type, duration and times stay
	 * as they were.
	 */
	public final void setItemLoaded(final CallLogEntry e)
	{
		setItemLoadedInt(e);
		invalidate();
	}

	private void setItemLoadedInt(final CallLogEntry e)
	{
		// Unicode handling is applied only to a real number that is not voicemail and not a
		// payphone.
		setLabel(e.getDisplayName(),e.number.length()>0&&!Objects.equals(e.isVoicemail,Boolean.TRUE)&&e.numberPresentation!=CallLog.Calls.PRESENTATION_PAYPHONE);
		String locationLabel="";
		// The location lookup runs only when the setting equals 1. A null result is cached in the
		// entry as "", so each entry is looked up once.
		if(AppSettings.getFlagsInCallLog()==1)
		{
			if(e.locationLabel==null)
			{
				final String cached=(String)PhoneNumbers.cache.getOrLoad(e.number,new CacheLoader(3,e.number));
				e.locationLabel=cached!=null?cached:"";
			}
			locationLabel=e.locationLabel;
		}
		if(locationLabel.length()>0)
		{
			// The paint is created once per view. The font is applied only if EmojiCompat has
			// finished loading; otherwise one init callback is registered and the default typeface
			// stays. A restricted context gets a null typeface, and any exception from loading the
			// font leaves the typeface unchanged.
			if(this.locationPaint==null)
			{
				Paint p=new Paint(Paint.ANTI_ALIAS_FLAG);
				p.setTextSize(this.secondaryTextSize*0.9277344f);

				if(emojiCompat.getLoadState()==EmojiCompat.LOAD_STATE_SUCCEEDED)
					try
					{
						final Context context=getContext();
						p.setTypeface(context.isRestricted()?null:
							ResourcesCompat.getFont(context,R.font.inter_semi_bold));
					}
					catch(
						final Exception ignored)
					{}
				else if(!emojiCallbackRegistered)
				{
					emojiCallbackRegistered=true;
					final TaskRunner task=new TaskRunner(25,this);
					EmojiCompat.get().registerInitCallback(new RunnableTask(task));
				}

				this.locationPaint=p;
			}
		}
		this.locationLabel=locationLabel;
	}

	public final void setItemNotLoaded(final CallLogEntry e)
	{
		// The placeholder label " " skips emoji processing, and the location is cleared.
		this.setLabel(" ",false);
		this.locationLabel="";
		this.setItemInt(e);
	}

	private void setItemInt(final CallLogEntry e)
	{
		this.secondaryText=e.number;
		this.callType=e.callType;
		// Called with false so the glyph path is built and cached without touching the paint
		// colour.
		getCallTypeGlyph(false);
		String duration=e.cachedDuration;
		// The duration is formatted once per entry and cached in it. A durationMs of 0 gives "",
		// and then no duration is drawn.
		if(duration==null)
		{
			duration=e.durationMs==0?"":DateTimeUtils.formatDuration(e.durationMs);
			e.cachedDuration=duration;
		}
		if(duration.length()==0)
		{
			this.durationText="";
			this.durationWidth=0;
		}
		else
		{
			final Paint p=this.textPaint;
			p.setTextSize(baseTextSize);
			this.durationText=duration;
			// Measured at baseTextSize, the same size onDraw uses, so the right alignment matches.
			this.durationWidth=p.measureText(duration,0,duration.length());
		}

		StringBuilder text=e.cachedTimes;
		// The times are rebuilt when they are absent or when the entry reports a locale change.
		// The capacity 7·count − 2 is five characters per time plus two-character separators; for
		// example, 3 dates give 19.
		if(text==null||e.refreshIfLocaleChanged())
		{
			final long[] dates=e.dates;
			final int count=dates.length, capacity=7*count-2;
			text=new StringBuilder(capacity);
			for(int i=0;i<count;i++)
			{
				if(i>0)
					text.append("  ");

				text.append(DateTimeUtils.formatTimeOfDay(dates[i]));
			}
			e.cachedTimes=text;
		}
		this.timesText = text;
		// Fits the times to the current width; if that width is still 0, the work is deferred to
		// onSizeChanged.
		updateDisplayText(getWidth());
		invalidate();
	}

	/**
	 * Missed, blocked and rejected calls use the lazily loaded missed colour for the theme state;
	 * every other type uses the plain day or night text colour.
	 */
	private int getTextColor()
	{
		final int type=this.callType;
		if(type!=CallLog.Calls.MISSED_TYPE&&type!=CallLog.Calls.BLOCKED_TYPE&&type!=CallLog.Calls.REJECTED_TYPE)
			return themeState!=2?ThemeColors.nightTextColor:ThemeColors.dayTextColor;

		if(themeState!=2)
		{
			if(ThemeColors.missedTextColorNight==0)
				ThemeColors.missedTextColorNight=AndroidCompat.getColor(MyApp.instance,R.color.call_missed_night);
			return ThemeColors.missedTextColorNight;
		}
		if(ThemeColors.missedTextColorDay==0)
			ThemeColors.missedTextColorDay=AndroidCompat.getColor(MyApp.instance,R.color.call_missed_day);
		return ThemeColors.missedTextColorDay;
	}

	/**
	 * When fixUnicode is true and EmojiCompat is loaded, the label is processed. Otherwise the
	 * label is stored unchanged and, at most once, an init callback is registered. Both paths end
	 * by laying out the label again.
	 */
	public final void setLabel(final CharSequence label, final boolean fixUnicode)
	{
		if(fixUnicode)
		{
			final EmojiCompat emojiCompat=this.emojiCompat;
			if(emojiCompat.getLoadState()==EmojiCompat.LOAD_STATE_SUCCEEDED)
			{
				this.labelText=emojiCompat.process(label);
				relayoutLabel();
				return;
			}
			else if(!emojiCallbackRegistered)
			{
				emojiCallbackRegistered=true;
				final TaskRunner task=new TaskRunner(25,this);
				EmojiCompat.get().registerInitCallback(new RunnableTask(task));
			}
		}
		this.labelText=label;
		relayoutLabel();
	}

	/**
	 * Rebuilds labelLayout in place at smallTextSize, using width minus end padding as both the
	 * layout width and the ellipsis width. It does nothing while the width is 0, which is why
	 * onSizeChanged calls it again.
	 */
	public final void relayoutLabel()
	{
		final int width=getWidth();
		if(width==0)
			return;

		final TextPaint tp=this.textPaint;
		tp.setTextSize(this.smallTextSize);

		final int maxWidth=width-getPaddingEnd();
		this.labelLayout.replaceOrMake(this.labelText,tp,maxWidth,Layout.Alignment.ALIGN_NORMAL,1f,1f,this.metrics,true,TextUtils.TruncateAt.END,maxWidth);
	}
}
