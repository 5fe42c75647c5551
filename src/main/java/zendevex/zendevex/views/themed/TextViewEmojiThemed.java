package zendevex.zendevex.views.themed;

import Z.h_2;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

public class TextViewEmojiThemed extends TextViewThemed
{
	public h_2 emojiHelper;

	public TextViewEmojiThemed(final Context context, final AttributeSet attrs)
	{
		super(context,attrs);

		// The helper is created lazily because the superclass constructor can call setFilters or
		// setAllCaps before field initialisers run.
		getEmojiTextViewHelper().a.W();
	}

	public TextViewEmojiThemed(final Context context)
	{
		super(context);

		getEmojiTextViewHelper().a.W();
	}

	private h_2 getEmojiTextViewHelper()
	{
		if(this.emojiHelper==null)
			this.emojiHelper=new h_2(this,true);
		return this.emojiHelper;
	}

	@Override
	public void setAllCaps(boolean allCaps)
	{
		super.setAllCaps(allCaps);
		getEmojiTextViewHelper().a.N(allCaps);
	}

	@Override
	public void setFilters(InputFilter[] filters)
	{
		// The emoji helper wraps the filters so emoji processing stays in place whatever filters
		// callers set.
		super.setFilters(getEmojiTextViewHelper().a.x(filters));
	}
}
