package app.selection.ui;

import android.text.TextWatcher;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/**
 * Watches a search field for its owner; ViewDetacher clears it when the owner's view goes.
 */
public abstract class SearchWatcher implements TextWatcher {
    /**
     * Public so ViewDetacher can reach them when the owner's view goes.
     */
    public EditText editText;
    public Fragment owner;
    public Object callback;
}
