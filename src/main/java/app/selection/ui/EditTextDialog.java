/*
 * Asks for text in an AlertDialog. onCreateDialog builds a custom title, a ThresholdEditText
 * inside a side-margined FrameLayout, OK and Cancel buttons handled by this fragment, a rounded
 * themed window background and a theme observer. Subclasses attach and detach their text watchers
 * through addTextListeners and removeTextListeners, called when the field is created and when the
 * view is destroyed. OK stores the typed text in the arguments under ARG_TEXT and reports result
 * -1 to the parent fragment; any other button goes through onCancel.
 */
package app.selection.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.contacts.ui.DialogEditorAction;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.WindowThemeObserver;
import app.ui.dialer.ThresholdEditText;
import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.TextViewThemed;
import app.widget.decor.RoundRectDrawable;

public class EditTextDialog extends ButtonDialogFragment implements DialogInterface.OnClickListener {
    /**
     * Created in onCreateDialog and set to null in onDestroyView; subclasses use it only between
     * those calls.
     */
    public ThresholdEditText inputField;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Listeners are removed before the field is cleared, since subclass overrides dereference
        // inputField.
        removeTextListeners();
        inputField = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // buttonsNeedStyling is still true at the first start, so focus is requested here only on later
        // starts.
        if (!buttonsNeedStyling) {
            inputField.requestFocus();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        final Resources resources = context.getResources();

        final ViewGroup frameLayout = new FrameLayout(context);

        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        final int topMargin = resources.getDimensionPixelSize(R.dimen.dialog_edittext_top_margin_dp);
        final int sideMargin = resources.getDimensionPixelSize(R.dimen.dialog_edittext_side_margin_dp);

        // Only horizontal margins are set; vertical space comes from the title padding.
        layoutParams.leftMargin = sideMargin;
        layoutParams.rightMargin = sideMargin;

        final Bundle bundle = requireArguments();
        // A literal ARG_TITLE wins over ARG_TITLE_ID; with neither, the title stays null and the
        // title view is empty. The hint is resolved the same way.
        CharSequence title = bundle.getCharSequence("ARG_TITLE");
        if (title == null) {
            int stringId = bundle.getInt("ARG_TITLE_ID");
            if (stringId != 0) {
                title = resources.getString(stringId);
            }
        }

        CharSequence hint = bundle.getCharSequence("ARG_HINT");
        if (hint == null) {
            int stringId = bundle.getInt("ARG_HINT_ID");
            if (stringId != 0) {
                hint = resources.getString(stringId);
            }
        }

        inputField = new ThresholdEditText(context);
        // Emoji compatibility is turned off only for BlockedNumberDialog.
        inputField.setEmojiCompatEnabled(!(this instanceof BlockedNumberDialog));
        // The id lets the view hierarchy restore the field's text after recreation.
        inputField.setId(R.id.alert_editor_input);
        inputField.setHint(hint);
        inputField.setImeOptions(EditorInfo.IME_ACTION_GO | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        frameLayout.addView(inputField, layoutParams);
        // Listeners are attached before setText so they see the initial text.
        addTextListeners();

        // Only on a fresh start; after recreation the restored text is kept. A missing ARG_TEXT
        // gives an empty field.
        if (savedInstanceState == null) {
            inputField.setText(bundle.getCharSequence("ARG_TEXT", ""));
        }

        inputField.requestFocus();

        final Typeface typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        final float textSize = resources.getDimension(R.dimen.dialog_main_title_size_px);
        final TextView titleView = new TextViewThemed(context);
        titleView.setText(title);
        titleView.setElegantTextHeight(true);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setPadding(sideMargin, topMargin, sideMargin, topMargin);
        titleView.setTypeface(typeface);
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setView(frameLayout)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        final Window window = alertDialog.getWindow();
        // The keyboard is shown with the dialog, and the window pans rather than resizes to keep
        // the field visible.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        window.setBackgroundDrawable(new RoundRectDrawable(resources.getDimension(R.dimen.general_padding_double_dp),
                ThemeColors.dayBackgroundColor,
                ThemeColors.nightBackgroundColor));

        // The observer is bound to this fragment's lifecycle.
        ThemeManager.instance.progressLiveData.observe(this, new WindowThemeObserver(this, window, 2));

        // Makes ButtonDialogFragment.onResume style the buttons, and makes onStart skip its extra
        // focus request on the first start.
        buttonsNeedStyling = true;

        inputField.setOnEditorActionListener(new DialogEditorAction(this, alertDialog, 1));

        return alertDialog;
    }

    public void removeTextListeners() {

    }

    public void addTextListeners() {

    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // A parent that is not a DialogResultListener makes this cast throw; with no parent,
            // nothing is reported.
            final DialogResultListener listener = (DialogResultListener) getParentFragment();
            if (listener == null) {
                return;
            }

            final Bundle bundle = requireArguments();
            // The typed text is written into the arguments Bundle itself, which is also the Bundle
            // the listener receives.
            bundle.putString("ARG_TEXT", inputField.getEditableText().toString());
            listener.onDialogResult(requireArguments().getInt("ArgRequestCode"), -1, bundle);
        } else {
            onCancel(dialogInterface);
        }
    }
}
