package app.selection.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Shows a RadioDialog over a string-array resource, as the settings screens ask for one value.
 */
public final class DialogLauncher {
    /**
     * Checked is the row shown as selected, -1 for none. Data comes back unchanged inside the
     * reported arguments.
     */
    public static void show(FragmentManager fragmentManager, int titleId, int itemsId, int checked, Bundle data, int requestCode) {
        Bundle bundle = new Bundle(5);
        bundle.putInt("ARG_TITLE_ID", titleId);
        bundle.putInt("ARG_ITEMS_ID", itemsId);
        bundle.putInt("ArgDef", checked);
        bundle.putBundle("ARG_DATA", data);
        bundle.putInt("ArgRequestCode", requestCode);
        RadioDialog dialog = new RadioDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "DlgRadio");
    }
}
