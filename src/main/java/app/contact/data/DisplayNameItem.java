package app.contact.data;

import app.dialer.AccountUtils;

import android.database.Cursor;

public final class DisplayNameItem extends GenericDataItem {
    public String displayName;

    public DisplayNameItem(Cursor cursor, String mimeType) {
        super(cursor, mimeType);
        displayName = "UNINIT";
    }

    @Override
    public final CharSequence getLabel() {
        CharSequence prefix;
        String str = this.label;
        // A null label gives a null result.
        if (str == null) {
            prefix = null;
        } else {
            // strips a trailing " (value)" from the label
            String suffix = " (" + this.value + ")";
            // suffix is always a String, so only the endsWith branch ever runs.
            if ((suffix instanceof String) ? str.endsWith(suffix) : kotlin.text.StringsKt.regionMatchesImpl(str, str.length() - suffix.length(), suffix, 0, suffix.length(), false)) {
                // For example, label "Ann (555)" with value "555" gives "Ann". Otherwise the label
                // is returned whole.
                prefix = str.subSequence(0, str.length() - suffix.length());
            } else {
                prefix = str.subSequence(0, str.length());
            }
        }
        return prefix;
    }

    @Override
    public final CharSequence getDisplayName() {
        if (this.displayName == "UNINIT") {
            this.displayName = AccountUtils.formatNumber(this.value);
        }
        return this.displayName;
    }
}
