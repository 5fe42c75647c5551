/*
 * A generic data row whose display name is its value, run once through AccountUtils.formatValue
 * and cached behind the UNINIT reference sentinel.
 */
package app.contact.data;

import app.dialer.AccountUtils;

import android.database.Cursor;

public final class FormattedNameItem extends GenericDataItem {

    public String cachedName;

    public FormattedNameItem(Cursor cursor, String mimeType)
    {
        super(cursor, mimeType);
        cachedName = "UNINIT";
    }

    public final CharSequence getDisplayName()
    {
        if(cachedName == "UNINIT")
            cachedName = AccountUtils.formatValue(value);
        return cachedName;
    }
}
