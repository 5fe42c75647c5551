/*
 * A TextViewThemed with EmojiCompat support through EmojiTextViewHelper: the helper sets the
 * transformation method at construction and wraps the input filters and the all-caps setting.
 */
package zendevex.zendevex.views.themed;

import androidx.emoji2.viewsintegration.EmojiTextViewHelper;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;

public class TextViewEmojiThemed extends TextViewThemed
{
	public EmojiTextViewHelper emojiHelper;

	public TextViewEmojiThemed(final Context context, final AttributeSet attrs)
	{
		super(context,attrs);

		getEmojiTextViewHelper().updateTransformationMethod();
	}

	public TextViewEmojiThemed(final Context context)
	{
		super(context);

		getEmojiTextViewHelper().updateTransformationMethod();
	}

	/**
	 * Created lazily so the overrides also work when they are called before the constructor body
	 * has run.
	 */
	private EmojiTextViewHelper getEmojiTextViewHelper()
	{
		if(this.emojiHelper==null)
			this.emojiHelper=new EmojiTextViewHelper(this,true);
		return this.emojiHelper;
	}

	@Override
	public void setAllCaps(boolean allCaps)
	{
		super.setAllCaps(allCaps);
		getEmojiTextViewHelper().setAllCaps(allCaps);
	}

	@Override
	public void setFilters(InputFilter[] filters)
	{
		super.setFilters(getEmojiTextViewHelper().getFilters(filters));
	}
}
