/*
 * Quick-reply chooser shown over the current call in a rounded, themed window. onCreate reads the
 * primary call and the JSON reply list stored under QuickReplySmsList, and finishes at once when
 * there is no call or no usable reply. Otherwise it builds a vertical list: a composer header row,
 * then one row per reply, each with a ChoiceClickListener given the activity and that reply's
 * text. A CallObserver is then bound to theme progress for this activity's lifecycle.
 */
package zendevex.zendevex.phone;

import calls.CallManagerHolder;

import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;

import app.call.notify.CallObserver;
import app.call.notify.CallTracker;
import app.call.notify.ChoiceClickListener;

import compat.AndroidCompat;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;

import zendevex.zendevex.R;

import androidx.fragment.app.FragmentActivity;

import app.widget.decor.RoundRectDrawable;
import app.widget.decor.StateColorDrawable;
import app.widget.decor.ThemedRippleDrawable;

import zendevex.zendevex.views.themed.TextViewEmojiThemed;
import zendevex.zendevex.views.themed.TextViewThemed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import ui.UiUtils;

public final class ChooseQuickSms extends FragmentActivity
{
	/**
	 * Taken from CallManagerHolder in onCreate; a null value finishes the activity before any view
	 * is built.
	 */
	public CallTracker call;
	
	public ChooseQuickSms()
	{
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		AccountUtils.applyWindowStyle(this.getWindow());
		
		super.onCreate(savedInstanceState);
		
		/** quick reply */
		this.call = CallManagerHolder.getPrimaryCall();
		
		// Null when the preference was never written, which leads to an empty list and finish().
		final String storedReplies = AppSettings.getPreferences().getString("QuickReplySmsList", null);
		
		final List<String> replies;
		if (storedReplies == null)
			replies = Collections.emptyList();
		else
		{
			// stored as a JSON array, null and empty entries are skipped
			final ArrayList<String> parsed;
			try
			{
				final JSONArray array = new JSONArray(storedReplies);
				parsed = new ArrayList<>(array.length());
				// For example, the stored text ["Busy", null, "", "Call you later"] yields the two
				// entries "Busy" and "Call you later".
				for (int i = 0, n = array.length(); i < n; i++)
				{
					if (!array.isNull(i))
					{
						final String entry = array.getString(i);
						if (entry.length() > 0)
							parsed.add(entry);
					}
				}
			}
			catch (JSONException e)
			{
				// Malformed JSON leaves onCreate as an unchecked exception rather than being
				// treated as an empty list.
				throw sneakyThrow(e);
			}
			replies = parsed;
		}
		
		if (this.call == null || replies.isEmpty())
		{
			this.finish();
			return;
		}
		
		/** END quick reply */
		final Resources resources = this.getResources();
		
		// ---MAIN VIEWS---
		
		final int headerHeight = resources.getDimensionPixelSize(R.dimen.default_div_84_80);
		final float headerTextSize = resources.getDimension(R.dimen.text_size_moreValue);
		
		final int selectableItemH = resources.getDimensionPixelSize(R.dimen.selection_row_height);
		
		final int pad = resources.getDimensionPixelSize(R.dimen.default_div_16_21);
		
		// The icon needs explicit bounds because setCompoundDrawablesRelative uses the drawable's
		// current bounds; here that is a 20dp square converted to pixels.
		final int iconSize = AccountUtils.dpToPx(20.0F);
		
		// mutate() gives this icon its own drawable state, so changes made here are not shared
		// with other drawables loaded from the same resource.
		final Drawable icon = UiUtils.loadDrawable(this, R.drawable.dialog_holo_light_frame).mutate();
		icon.setBounds(0, 0, iconSize, iconSize);
		
		final Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
		
		/** ---LAYOUTING--- */
		final LinearLayout vertical = new LinearLayout(this);
		vertical.setOrientation(LinearLayout.VERTICAL);
		
		// header row
		final TextViewThemed composer = new TextViewThemed(this);
		composer.setSingleLine();
		composer.setEllipsize(TextUtils.TruncateAt.END);
		composer.setBackground(new StateColorDrawable());
		composer.setMinimumHeight(headerHeight);
		// The header size comes from a dimension resource in raw pixels, while the reply rows use
		// a fixed 21dp.
		composer.setTextSize(TypedValue.COMPLEX_UNIT_PX, headerTextSize);
		composer.setText(R.string.rtm_composer);
		composer.setPadding(pad, 0, pad, 0);
		composer.setCompoundDrawablePadding(pad);
		composer.setGravity(Gravity.CENTER_VERTICAL);
		composer.setTypeface(typeface);
		composer.setCompoundDrawablesRelative(icon, null, null, null); // RTL aware
		vertical.addView(composer);
		
		// one row per stored reply
		for (int f = 0, max = replies.size(); f < max; f++)
		{
			// Rows follow the stored order. With three replies, indices 0 and 1 get the item
			// background, and index 2, the last, gets the plain ripple.
			final String text = replies.get(f);
			
			final TextViewEmojiThemed replyView = new TextViewEmojiThemed(this);
			
			replyView.setSingleLine();
			replyView.setIncludeFontPadding(false);
			replyView.setGravity(Gravity.CENTER_VERTICAL);
			replyView.setEllipsize(TextUtils.TruncateAt.END);
			replyView.setMinimumHeight(selectableItemH);
			replyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21.0F);
			replyView.setOnClickListener(new ChoiceClickListener(this, text, 0));
			
			replyView.setText(text);
			replyView.setCompoundDrawablePadding(pad);
			
			// the last row gets no bottom divider
			if (f == max - 1)
				replyView.setBackground(new ThemedRippleDrawable(null));
			else
				replyView.setBackground(AndroidCompat.createItemBackground());
			
			replyView.setPadding(pad, pad, pad, pad);
			
			vertical.addView(replyView);
		}
		
		this.setContentView(vertical);
		
		final Window window = this.getWindow();
		
		final int dayColor = ThemeColors.dayBackgroundColor;
		final int nightColor = ThemeColors.nightBackgroundColor;
		
		final float radius = resources.getDimension(R.dimen.dimen_boundaries_16);
		
		final RoundRectDrawable rrd = new RoundRectDrawable(radius, dayColor, nightColor); // rrd = Rounded Rectangle Drawable
		window.setBackgroundDrawable(rrd);
		
		// Bound to this activity's lifecycle, so the observer is removed when the activity is
		// destroyed.
		ThemeManager.instance.progressLiveData.observe(this, new CallObserver(0, this));
	}
	
	// rethrows a checked exception without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The cast to T is erased at runtime, so the original exception is thrown unchanged. The
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
