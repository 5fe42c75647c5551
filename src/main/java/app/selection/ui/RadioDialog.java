package app.selection.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.dialer.ThemeColors;
import app.widget.decor.RoundRectDrawable;
import zendevex.zendevex.R;

/**
 * Single-choice list. Arguments: ARG_TITLE_ID, the rows as ARG_ITEMS (CharSequence[]) or
 * ARG_ITEMS_ID (a string array), ArgDef (the checked row, -1 for none), ArgRequestCode and an
 * optional ARG_DATA for the caller. A tap writes the row into ArgDef and reports resultCode -1
 * with the arguments to the parent fragment.
 */
public class RadioDialog extends ButtonDialogFragment implements DialogInterface.OnClickListener {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        final Resources resources = context.getResources();
        final Bundle bundle = requireArguments();
        final int sideMargin = resources.getDimensionPixelSize(R.dimen.dialog_edittext_side_margin_dp);
        final int topMargin = resources.getDimensionPixelSize(R.dimen.dialog_edittext_top_margin_dp);

        // ARG_ITEMS takes precedence, and ARG_ITEMS_ID is read only when it is absent.
        CharSequence[] items = bundle.getCharSequenceArray("ARG_ITEMS");
        if (items == null) {
            items = resources.getTextArray(bundle.getInt("ARG_ITEMS_ID"));
        }

        final TextView title = createTitle(context, sideMargin, topMargin);

        // One listener handles both the rows and the cancel button. ArgDef -1 leaves every row
        // unchecked.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setSingleChoiceItems(items, bundle.getInt("ArgDef", -1), this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        alertDialog.getWindow().setBackgroundDrawable(new RoundRectDrawable(
                resources.getDimension(R.dimen.general_padding_double_dp),
                ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));

        // Makes onResume style the buttons after the dialog has shown.
        buttonsNeedStyling = true;
        return alertDialog;
    }

    /**
     * Called with the arguments before they are reported, so a subclass can add what the chosen
     * row stands for.
     */
    public void onItemChosen(Bundle arguments, int which) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Rows report their index (0 and up), the buttons negative constants.
        if (which < 0) {
            // Cancel reports nothing to the parent.
            onCancel(dialogInterface);
            return;
        }
        final Bundle bundle = requireArguments();
        // The chosen row is stored in the arguments, so a recreated dialog shows it checked and
        // the report carries it.
        bundle.putInt("ArgDef", which);
        // Runs before the report, so anything a subclass adds (such as ARG_ACCOUNT) is in the
        // bundle the parent receives.
        onItemChosen(bundle, which);
        // The parent must implement DialogResultListener, or this cast throws. With no parent
        // fragment, the choice is dropped.
        final DialogResultListener listener = (DialogResultListener) getParentFragment();
        if (listener != null) {
            listener.onDialogResult(bundle.getInt("ArgRequestCode"), -1, bundle);
        }
        // Allows state loss because a tap can arrive after the host's state was saved.
        dismissAllowingStateLoss();
    }
}
