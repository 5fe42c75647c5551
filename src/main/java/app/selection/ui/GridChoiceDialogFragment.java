/*
 * Shows a dialog with a titled grid backed by either the default or the accent colour palette, and
 * reports the tapped cell to the parent fragment. onCreateDialog builds the title view, adapter
 * and grid in code and wraps them in an AlertDialog with a rounded window background. It also
 * subscribes a theme observer to the shared theme progress for the fragment's lifetime.
 * onItemClick writes the choice into the fragment's own arguments bundle, passes that bundle to
 * the parent, then dismisses the dialog.
 */
package app.selection.ui;

import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.WindowThemeObserver;
import app.widget.decor.RoundRectDrawable;
import app.widget.decor.ThemedRippleDrawable;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import zendevex.zendevex.R;
import zendevex.zendevex.views.themed.TextViewThemed;

public final class GridChoiceDialogFragment extends ButtonDialogFragment implements AdapterView.OnItemClickListener {
    @Override 
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        Resources resources = context.getResources();
        int dialogPadding = resources.getDimensionPixelSize(R.dimen.dialog_padding);
        int dialogSpacing = resources.getDimensionPixelSize(R.dimen.small_spacing);
        // Grid gaps are a fixed 2 dp, independent of the dimension resources above.
        int itemSpacing = AccountUtils.dpToPx(2.0f);

        Typeface medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);

        float textSize = resources.getDimension(R.dimen.text_size_large);
        TextViewThemed titleView = new TextViewThemed(context);
        titleView.setText(R.string.theme_menu_title);
        titleView.setIncludeFontPadding(false);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.setPadding(dialogPadding, dialogSpacing, dialogPadding, dialogSpacing);
        titleView.setTypeface(medium);
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        ChoiceAdapter choiceAdapter = new ChoiceAdapter();
        // The palette is picked once at creation, so a later change of the theme manager flag does
        // not refill this adapter.
        choiceAdapter.colors = ThemeManager.instance.useDefaultPalette ? ThemeColors.loadDefaultPalette() : ThemeColors.loadAccentPalette();

        GridView gridView = new GridView(context);
        gridView.setColumnWidth(AccountUtils.dpToPx(60.0f));
        // -1 is GridView.AUTO_FIT: the grid fits as many 60 dp columns as the width allows.
        gridView.setNumColumns(-1);
        gridView.setHorizontalSpacing(itemSpacing);
        gridView.setVerticalSpacing(itemSpacing);
        // 2 is STRETCH_COLUMN_WIDTH, so leftover width widens the columns rather than the gaps.
        // Overscroll mode 2 below is OVER_SCROLL_NEVER.
        gridView.setStretchMode(2);
        gridView.setOverScrollMode(2);
        gridView.setScrollbarFadingEnabled(false);
        gridView.setOnItemClickListener(this);
        gridView.setAdapter(choiceAdapter);
        gridView.setPadding(dialogPadding, 0, dialogPadding, dialogPadding);
        gridView.setDrawSelectorOnTop(true);
        gridView.setSelector(new ThemedRippleDrawable(null));
        gridView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        AlertDialog dialog = new AlertDialog.Builder(context)
            .setCustomTitle(titleView)
            .setView(gridView)
            .create();

        // getWindow is non-null here because the Dialog already owns its window once create()
        // returns.
        android.view.Window window = dialog.getWindow();
        float windowRadius = resources.getDimension(R.dimen.default_spacing);

        window.setBackgroundDrawable(new RoundRectDrawable(windowRadius, ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));

        WindowThemeObserver observer = new WindowThemeObserver(window, choiceAdapter, 4);
        // Observing with the fragment as lifecycle owner ends the subscription when the fragment
        // is destroyed.
        ThemeManager.instance.progressLiveData.observe(this, observer);

        return dialog;
    }

    @Override 
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The parent fragment must implement DialogResultListener. With no parent the result is
        // dropped, but the dialog still closes.
        DialogResultListener listener = (DialogResultListener) getParentFragment();
        if (listener != null) {
            Bundle arguments = requireArguments();
            // The stored value is the position minus one, so tapping the first cell stores -1 and
            // the third stores 1.
            arguments.putInt("ArgDef", position - 1);
            // -1 is the value of Activity.RESULT_OK. The listener gets the same arguments bundle,
            // now holding ArgDef.
            listener.onDialogResult(arguments.getInt("ArgRequestCode"), -1, arguments);
        }
        // Allowing state loss lets the tap dismiss the dialog even after the host has saved its
        // state.
        dismissAllowingStateLoss();
    }
}
