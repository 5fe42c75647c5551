/*
 * showConfirm packs the title, message, caller data and request code into the arguments and shows
 * the dialog under the tag "DlgOkCancel". onCreateDialog rebuilds the AlertDialog from those
 * arguments alone, so a recreated dialog comes back the same. A theme-progress observer holding
 * the dialog's window is bound to this fragment's lifecycle. onClick casts the parent fragment to
 * DialogResultListener, so a parent must implement it; Cancel and any other button go to onCancel
 * instead.
 */
package app.selection.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.WindowThemeObserver;
import app.widget.decor.RoundRectDrawable;
import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.TextViewThemed;

/**
 * OK/Cancel question. Arguments: ARG_TITLE_ID, optional ARG_MESSAGE, optional
 * ARG_POSITIV_BUTTON_TEXT_ID, ArgRequestCode and ARG_DATA, a bundle the caller gets back: OK
 * reports resultCode -1 with the arguments (ARG_DATA inside) to the parent fragment.
 */
public final class ConfirmDialog extends ButtonDialogFragment implements DialogInterface.OnClickListener {

    /**
     * ARG_POSITIV_BUTTON_TEXT_ID is never set here, so dialogs shown this way get the platform OK
     * label; a null message means no body view is added.
     */
    public static void showConfirm(@NonNull FragmentManager fragmentManager, int titleId, String message, Bundle data, int requestCode) {
        Bundle bundle = new Bundle(4);
        bundle.putInt("ARG_TITLE_ID", titleId);
        bundle.putString("ARG_MESSAGE", message);
        bundle.putBundle("ARG_DATA", data);
        bundle.putInt("ArgRequestCode", requestCode);

        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "DlgOkCancel");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        final Resources resources = context.getResources();
        final Bundle bundle = requireArguments();
        final int sideMargin = resources.getDimensionPixelSize(R.dimen.dialog_edittext_side_margin_dp);
        final int topMargin = resources.getDimensionPixelSize(R.dimen.dialog_edittext_top_margin_dp);

        final TextView title = createTitle(context, sideMargin, topMargin);

        // Both buttons report to this fragment's onClick, which tells them apart by the which
        // value.
        final AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCustomTitle(title)
                .setPositiveButton(bundle.getInt("ARG_POSITIV_BUTTON_TEXT_ID", android.R.string.ok), this)
                .setNegativeButton(android.R.string.cancel, this);
        final String message = bundle.getString("ARG_MESSAGE");
        if (message != null) {
            final TextView messageView = new TextViewThemed(context);
            messageView.setText(message);
            messageView.setPadding(sideMargin, 0, sideMargin, topMargin);
            builder.setView(messageView);
        }
        final AlertDialog alertDialog = builder.create();
        // The rounded background gets both the day and the night background colours.
        alertDialog.getWindow().setBackgroundDrawable(new RoundRectDrawable(
                resources.getDimension(R.dimen.general_padding_double_dp),
                ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        // Observed with this fragment as lifecycle owner, so LiveData removes the observer when
        // the fragment is destroyed.
        ThemeManager.instance.progressLiveData.observe(this, new WindowThemeObserver(this, alertDialog.getWindow(), 3));

        buttonsNeedStyling = true;
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // BUTTON_POSITIVE is -1, the same value reported as resultCode. The listener gets the
        // whole arguments bundle, so it can read both the request code and ARG_DATA; with no
        // parent fragment, OK reports nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            final DialogResultListener listener = (DialogResultListener) getParentFragment();
            if (listener != null) {
                listener.onDialogResult(requireArguments().getInt("ArgRequestCode"), -1, requireArguments());
            }
        } else {
            // The negative button and any other which value end here.
            onCancel(dialogInterface);
        }
    }
}
