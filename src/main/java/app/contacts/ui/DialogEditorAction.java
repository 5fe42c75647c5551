package app.contacts.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import app.selection.ui.ButtonDialogFragment;

/**
 * The keyboard's Go key on a dialog's text field presses the dialog's OK button, when that is
 * enabled. Kind 0 serves CreateGroupDialog, kind 1 EditTextDialog.
 */
public final class DialogEditorAction implements TextView.OnEditorActionListener {
    public final ButtonDialogFragment fragment;
    public final AlertDialog dialog;
    public final int kind;

    public DialogEditorAction(ButtonDialogFragment fragment, AlertDialog dialog, int kind) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_GO) {
            return false;
        }
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positive.isEnabled()) {
            positive.performClick();
        }
        return true;
    }
}
