/*
 * Base for alert-dialog fragments. After the dialog is shown it styles the positive and negative
 * buttons once, and it swaps their text colors between day and night sets as a theme fade
 * progresses. A cancel is reported to the parent fragment as result 0. Subclasses set
 * buttonsNeedStyling when they build a dialog and override onButtonStyled to act on the styled
 * positive button.
 */
package app.selection.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

import compat.AndroidCompat;
import zendevex.zendevex.R;
import app.widget.decor.RippleShapeDrawable;
import app.widget.decor.ThemedRippleDrawable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import zendevex.zendevex.views.themed.TextViewThemed;

public abstract class ButtonDialogFragment extends DialogFragment {
    /**
     * Holds 0 until the first onFadeChanged call, then -1 for day colors and 1 for night colors,
     * so the first call always applies a color set.
     */
    public int colorState;
    /**
     * Set true by a subclass when it builds a dialog, and cleared in onResume so styling runs once
     * per dialog.
     */
    public boolean buttonsNeedStyling;

    /**
     * The dialog's title row: the ARG_TITLE_ID text in medium weight, at most three lines.
     */
    protected final TextView createTitle(Context context, int sideMargin, int topMargin) {
        final TextView title = new TextViewThemed(context);
        // ARG_TITLE_ID must hold a string resource; a missing key gives 0, and setText(0) throws
        // Resources.NotFoundException.
        title.setText(requireArguments().getInt("ARG_TITLE_ID"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dialog_main_title_size_px));
        title.setPadding(sideMargin, topMargin, sideMargin, topMargin);
        title.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        title.setMaxLines(3);
        title.setEllipsize(TextUtils.TruncateAt.END);
        return title;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done in onResume because AlertDialog creates its buttons only when the dialog is shown,
        // which DialogFragment does in onStart.
        if (buttonsNeedStyling) {
            buttonsNeedStyling = false;
            AlertDialog alertDialog = ((AlertDialog) getDialog());
            float textSize = getResources().getDimension(R.dimen.general_margin_dp);
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            positiveButton.setBackground(new ThemedRippleDrawable(null, new RippleShapeDrawable((byte) 2)));
            Bundle bundle = getArguments();
            // No arguments gives 0, and a missing key counts as android.R.string.ok. Only
            // dialog_permission_add marks the positive button selected.
            int positiveTextId = bundle == null ? 0 : bundle.getInt("ARG_POSITIV_BUTTON_TEXT_ID", android.R.string.ok);
            if (positiveTextId == R.string.dialog_permission_add) {
                positiveButton.setSelected(true);
            }
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            negativeButton.setBackground(new ThemedRippleDrawable(null, new RippleShapeDrawable((byte) 2)));
            onButtonStyled(positiveButton);
        }
    }

    public void onButtonStyled(Button button) {

    }

    /**
     * Swaps the button text colors at a progress of 0.8. colorState holds -1 or 1 so the colors
     * are applied only when crossing the threshold.
     */
    public final void onFadeChanged(float progress) {
        // Example starting from 0: progress 0.5 applies day colors, 0.6 changes nothing, and 0.8
        // or above applies night colors.
        if (colorState != -1 && progress < 0.8f) {
            final ColorStateList textColor = AndroidCompat.getColorStateList(requireContext(), R.color.dialog_button_text_day);
            final AlertDialog alertDialog = (AlertDialog) getDialog();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(textColor);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(textColor);
            colorState = -1;
        } else if (colorState != 1 && progress >= 0.8f) {
            final ColorStateList textColor = AndroidCompat.getColorStateList(requireContext(), R.color.dialog_button_text_night);
            final AlertDialog alertDialog = (AlertDialog) getDialog();
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(textColor);
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(textColor);
            colorState = 1;
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        final Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        final Fragment target = getParentFragment();
        // A parent that is not a DialogResultListener gets no report. A listener receives the
        // arguments unchanged along with ArgRequestCode.
        if (target instanceof DialogResultListener) {
            ((DialogResultListener) target).
                    onDialogResult(requireArguments().getInt("ArgRequestCode"), 0, bundle);
        }
    }
}
