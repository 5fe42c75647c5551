/*
 * Reacts to a fade progress value by fading a window's decor view and updating a target picked by
 * kind. Kind 0 sets an activity's theme and tints its bars; kinds 1 to 3 notify CreateGroupDialog,
 * EditTextDialog or ConfirmDialog; any other kind invalidates a ChoiceAdapter. The two
 * constructors differ only in argument order.
 */
package app.dialer;

import android.os.Build;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import app.contacts.ui.CreateGroupDialog;
import app.selection.ui.ChoiceAdapter;
import app.selection.ui.ConfirmDialog;
import app.selection.ui.EditTextDialog;

import zendevex.zendevex.R;

public final class WindowThemeObserver implements Observer {

	public final int kind;
	public final Window window;
	public final Object target;

	public WindowThemeObserver(Window themedWindow, Object fadeTarget, int kind) {
		window = themedWindow;
		target = fadeTarget;
		this.kind = kind;
	}

	public WindowThemeObserver(Object fadeTarget, Window themedWindow, int kind) {
		this.kind = kind;
		target = fadeTarget;
		window = themedWindow;
	}

	@Override
	public void onChanged(Object value) {
		switch (kind) {
			case 0: {
				// Kinds 0 and 1 accept any Number, while the other kinds cast to Float.
				var progress = ((Number) value).floatValue();
				var win = window;
				// The theme changes only at the end values, night at 1 and day at 0; e.g. 0.5 only
				// fades.
				if (progress == 0f || progress == 1f) {
					var host = (FragmentActivity) target;
					host.setTheme(progress == 1f ? R.style.Theme_Dialer_Night : R.style.Theme_Dialer_Day);
					// On API 24 and up, a multi-window activity also has its decor view redrawn
					// after the theme change.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && host.isInMultiWindowMode()) {
						win.getDecorView().invalidate();
					}
				}
				AccountUtils.applyFade(win.getDecorView(), progress);
				AccountUtils.tintStatusBar(window, progress);
				AccountUtils.tintNavigationBar(window, progress);
				break;
			}
			case 1: {
				float progress = ((Number) value).floatValue();
				AccountUtils.applyFade(window.getDecorView(), progress);
				((CreateGroupDialog) target).onFadeChanged(progress);
				break;
			}
			case 2: {
				var progress = (Float) value;
				AccountUtils.applyFade(window.getDecorView(), progress);
				((EditTextDialog) target).onFadeChanged(progress);
				break;
			}
			case 3: {
				var progress = (Float) value;
				AccountUtils.applyFade(window.getDecorView(), progress);
				((ConfirmDialog) target).onFadeChanged(progress);
				break;
			}
			default: {
				var progress = (Float) value;
				AccountUtils.applyFade(window.getDecorView(), progress);
				((ChoiceAdapter) target).notifyDataSetInvalidated();
				break;
			}
		}
	}
}
