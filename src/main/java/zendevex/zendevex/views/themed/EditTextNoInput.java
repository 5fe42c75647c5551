/*
 * Edit field that never opens the soft keyboard on focus and registers itself as its own
 * long-click listener.
 */
package zendevex.zendevex.views.themed;

import app.ui.dialer.AutoHideCursorEditText;

import android.content.Context;
import android.util.AttributeSet;

public final class EditTextNoInput extends AutoHideCursorEditText {

    public EditTextNoInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnLongClickListener(this);
        setShowSoftInputOnFocus(false);
    }

}
