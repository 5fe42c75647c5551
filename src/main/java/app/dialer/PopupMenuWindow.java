/*
 * A focusable, outside-touchable popup whose rounded background uses the light and dark primary
 * colors. It watches theme progress while it exists. The observer is added forever in the
 * constructor and removed only in dismiss, so each instance must be dismissed to release it.
 */
package app.dialer;

import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import zendevex.zendevex.R;
import app.widget.decor.RoundRectDrawable;

public final class PopupMenuWindow extends PopupWindow {
	public final ObserverAdapter themeObserver = new ObserverAdapter(1, this);

	public PopupMenuWindow(View anchor) {
		super(anchor.getContext(), null, R.attr.popupMenuStyle);
		float radius = AccountUtils.dpToPx(4f);
		setBackgroundDrawable(new RoundRectDrawable(
				radius,
				ContextCompat.getColor(anchor.getContext(), R.color.colorPrimary_light),
				ContextCompat.getColor(anchor.getContext(), R.color.colorPrimary_dark)));
		setOutsideTouchable(true);
		setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		setFocusable(true);
		setElevation(AccountUtils.dpToPx(1f));
		ThemeManager.instance.progressLiveData.observeForever(themeObserver);
	}

	@Override
	public void dismiss() {
		ThemeManager.instance.progressLiveData.removeObserver(themeObserver);
		super.dismiss();

		// The listener is cleared only after super.dismiss, so a set dismiss listener still fires
		// this once.
		setOnDismissListener(null);
	}
}
