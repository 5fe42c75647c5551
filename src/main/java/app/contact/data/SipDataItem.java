/*
 * Represents a contact's SIP address, always labelled "SIP". Its intent starts a call to a sip:
 * URI built from the percent-encoded address.
 */
package app.contact.data;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

public final class SipDataItem extends ContactItem {
    public SipDataItem(Cursor cursor) {
        super(cursor);
    }

    @Override
    public final String getMimeType() {
        return "vnd.android.cursor.item/sip_address";
    }

    @Override
    public final CharSequence getLabel() {
        return "SIP";
    }

    @Override
    public final Intent getIntent() {
        Uri addressUri = Uri.parse("sip:" + Uri.encode(this.value));
        return new Intent("android.intent.action.CALL", addressUri);
    }
}
