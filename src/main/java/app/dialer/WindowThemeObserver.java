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

/**
 * kind picks how target is cast and which fade handler it gets; kind 0 also switches the theme at
 * the ends of the fade.
 */
public final class WindowThemeObserver implements Observer {

	public final int kind;
	public final Window window;
	public final Object target;

	public WindowThemeObserver(Window w, Object o, int kind) {
		window = w;
		target = o;
		this.kind = kind;
	}

	public WindowThemeObserver(Object o, Window w, int kind) {
		this.kind = kind;
		target = o;
		window = w;
	}

	@Override
	public void onChanged(Object o) {
		switch (kind) {
			case 0: {
				var t = ((Number) o).floatValue();
				var win = window;
				// The theme changes only at the fade's end values 0 and 1, not on every step.
				if (t == 0f || t == 1f) {
					var host = (FragmentActivity) target;
					host.setTheme(t == 1f ? R.style.Theme_Dialer_Night : R.style.Theme_Dialer_Day);
					// In multi-window mode the decor view is redrawn so the new theme shows.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && host.isInMultiWindowMode()) {
						win.getDecorView().invalidate();
					}
				}
				AccountUtils.applyFade(win.getDecorView(), t);
				AccountUtils.tintStatusBar(window, t);
				AccountUtils.tintNavigationBar(window, t);
				break;
			}
			case 1: {
				float t = ((Number) o).floatValue();
				AccountUtils.applyFade(window.getDecorView(), t);
				((CreateGroupDialog) target).onFadeChanged(t);
				break;
			}
			case 2: {
				var t = (Float) o;
				AccountUtils.applyFade(window.getDecorView(), t);
				((EditTextDialog) target).onFadeChanged(t);
				break;
			}
			case 3: {
				var t = (Float) o;
				AccountUtils.applyFade(window.getDecorView(), t);
				((ConfirmDialog) target).onFadeChanged(t);
				break;
			}
			// Any kind above 3 treats target as a ChoiceAdapter.
			default: {
				var t = (Float) o;
				AccountUtils.applyFade(window.getDecorView(), t);
				((ChoiceAdapter) target).notifyDataSetInvalidated();
				break;
			}
		}
	}
}
