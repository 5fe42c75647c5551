/*
 * Keeps an edit field's cursor visible while the caret sits inside the text and, once the caret
 * reaches the end, posts a delayed hide task through the view's handler. Selection changes and
 * restored state both go through updateCursorForSelection. A long click shows the cursor again,
 * and setCursorVisible(true) cancels any hide still pending.
 */
package app.ui.dialer;

import runnables.HideCursorTask;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import zendevex.zendevex.views.themed.EditTextResizable;

public abstract class AutoHideCursorEditText extends EditTextResizable implements View.OnLongClickListener {

    public HideCursorTask hideRunnable;

    public AutoHideCursorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the task once and reuses it, so removeCallbacks in setCursorVisible matches the
     * exact instance that was posted.
     */
    private Runnable getHideRunnable() {
        if (hideRunnable == null) {
            hideRunnable = new HideCursorTask(8, this);
        }
        return hideRunnable;
    }

    /**
     * With no handler the view cannot post, so the cursor is hidden at once. A cursor that is
     * already hidden at the end is left alone. Example: text of length 5, caret at 5 and cursor
     * shown gives a hide posted after 2000 ms.
     */
    public final void updateCursorForSelection(int selectionStart) {
        if (selectionStart == length()) {
            Handler handler = getHandler();
            if (handler == null) {
                setCursorVisible(false);
                return;
            }
            if (isCursorVisible()) {
                handler.postDelayed(getHideRunnable(), 2000L);
                return;
            }
        } else {
            setCursorVisible(true);
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        setCursorVisible(true);
        // Returning false lets the normal long-click handling go on.
        return false;
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        updateCursorForSelection(getSelectionStart());
    }

    @Override
    public final void onSelectionChanged(int selectionStart, int selectionEnd) {
        super.onSelectionChanged(selectionStart, selectionEnd);
        // Skips events that arrive before attach; onRestoreInstanceState applies the restored
        // selection itself.
        if (getHandler() == null) {
            return;
        }
        updateCursorForSelection(selectionStart);
    }

    @Override
    public void setCursorVisible(boolean visible) {
        super.setCursorVisible(visible);
        if (visible && hideRunnable != null) {
            // Cancels a pending hide so a freshly shown cursor is not hidden by an old post; the
            // view's removeCallbacks also holds once it is detached.
            removeCallbacks(hideRunnable);
        }
    }
}
