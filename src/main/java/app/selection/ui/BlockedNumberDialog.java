/*
 * Collects a phone number to block. It reuses EditTextDialog's layout, switches the field to phone
 * input with a PhoneNumberFormatter attached, and keeps OK enabled only while
 * AccountUtils.isValidInput accepts the text. On OK it queues a BlockedNumberTask on
 * AppExecutors.executor and reports result -1 to the parent fragment. Once its buttons are styled,
 * it cancels itself if the app is not the default dialer.
 */
package app.selection.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;

import androidx.annotation.NonNull;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.BlockedNumberTask;
import app.dialer.DefaultDialerViewModel;
import app.dialer.PhoneNumberFormatter;
import zendevex.zendevex.R;
import androidx.fragment.app.FragmentManager;

public final class BlockedNumberDialog extends EditTextDialog implements TextWatcher {
    /**
     * displayText must be non-null; an empty one becomes "+" so the field starts with a plus sign.
     * The same string resource serves as both title and hint.
     */
    public static void showAddBlockedNumber(@NonNull FragmentManager fragmentManager, String displayText, int requestCode) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("ARG_TITLE_ID", R.string.dialog_blocked_number_title);
        bundle.putInt("ARG_HINT_ID", R.string.dialog_blocked_number_title);
        bundle.putString("ARG_TEXT", displayText.length() == 0 ? "+" : displayText);
        bundle.putInt("ArgRequestCode", requestCode);

        final BlockedNumberDialog dialog = new BlockedNumberDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "DlgAddBlockedNumber");
    }
    /**
     * Attached next to this dialog's own watcher in addTextListeners and detached with it in
     * removeTextListeners.
     */
    public final PhoneNumberFormatter textChangeListener = new PhoneNumberFormatter();

    @Override
    public void onButtonStyled(Button positiveButton) {
        Dialog dialog = getDialog();
        if (!DefaultDialerViewModel.obtain(requireActivity()).isDefaultDialer()) {
            dialog.cancel();
        } else {
            positiveButton.setEnabled(AccountUtils.isValidInput(inputField.getEditableText()));
        }
    }

    @Override
    public void removeTextListeners() {
        inputField.removeTextChangedListener(this);
        inputField.removeTextChangedListener(textChangeListener);
    }

    @Override
    public void addTextListeners() {
        inputField.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        inputField.addTextChangedListener(this);
        inputField.addTextChangedListener(textChangeListener);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The parent gets the arguments unchanged, so ARG_TEXT there still holds the initial text,
        // not the typed number; the number goes only to the task.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            String text = inputField.getEditableText().toString();
            AppExecutors.executor.execute(new BlockedNumberTask(0, text));

            // A parent that is not a DialogResultListener makes this cast throw; with no parent,
            // nothing is reported.
            final DialogResultListener listener = (DialogResultListener) getParentFragment();
            if (listener != null) {
                listener.onDialogResult(requireArguments().getInt("ArgRequestCode"), -1, requireArguments());
            }
        } else {
            // Cancel and any other button report result 0 through onCancel.
            onCancel(dialogInterface);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable e) {
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog == null) {
            return;
        }

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(AccountUtils.isValidInput(e));
    }
}
