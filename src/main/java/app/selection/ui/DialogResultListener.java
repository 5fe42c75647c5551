/*
 * Callback a dialog uses to hand back its request code, result code and data bundle.
 */
package app.selection.ui;

import android.os.Bundle;

public interface DialogResultListener {
    void onDialogResult(int requestCode, int resultCode, Bundle data);
}
