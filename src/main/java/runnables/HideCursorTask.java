package runnables;

import app.ui.dialer.AutoHideCursorEditText;

/**
 * Posted by AutoHideCursorEditText (kind 8) to hide its cursor once the selection has stayed at
 * the end of the text.
 */
public final class HideCursorTask implements Runnable {
    /**
     * Only tags the task; run ignores it and always hides the cursor, whatever the kind.
     */
    public final int kind;
    public final AutoHideCursorEditText view;

    public HideCursorTask(int kind, AutoHideCursorEditText view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void run() {
        view.setCursorVisible(false);
    }
}
