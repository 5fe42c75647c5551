/*
 * Wraps a generic data row whose value is a phone number. Its label drops any trailing "
 * (number)", and its display name is formatted from the number on first use, then cached in
 * displayName.
 */
package app.contact.data;

import app.dialer.AccountUtils;

import android.database.Cursor;

public final class CustomNumberItem extends GenericDataItem {
    public String displayName;

    public CustomNumberItem(Cursor cursor, String mimeType) {
        super(cursor, mimeType);
        displayName = "UNINIT";
    }

    @Override
    public final CharSequence getLabel() {
        CharSequence prefix;
        String fullLabel = this.label;
        if (fullLabel == null) {
            prefix = null;
        } else {
            // strips a trailing " (value)" from the label
            String suffix = " (" + this.value + ")";
            if ((suffix instanceof String) ? fullLabel.endsWith(suffix) : kotlin.text.StringsKt.regionMatchesImpl(fullLabel, fullLabel.length() - suffix.length(), suffix, 0, suffix.length(), false)) {
                // Example: label "Work (555 0100)" with value "555 0100" gives "Work".
                prefix = fullLabel.subSequence(0, fullLabel.length() - suffix.length());
            } else {
                prefix = fullLabel.subSequence(0, fullLabel.length());
            }
        }
        return prefix;
    }

    @Override
    public final CharSequence getDisplayName() {
        // Compares the reference against the sentinel literal set in the constructor, so the
        // number is formatted only once per item.
        if (this.displayName == "UNINIT") {
            this.displayName = AccountUtils.formatNumber(this.value);
        }
        return this.displayName;
    }
}
