package app.contact.data;

import android.content.Intent;
import android.net.Uri;

/**
 * The single row shown for a number that belongs to no stored contact: it dials the number and
 * offers the number actions (block, unblock).
 */
public final class PlaceholderItem extends ContactItem {

    public PlaceholderItem(String number) {
        // The id -1 is used because no contact row stands behind this number, which becomes the
        // value.
        super(-1L, number);
    }

    @Override
    public final String getMimeType() {
        // Reports the phone mimetype so the row is handled like a phone number.
        return "vnd.android.cursor.item/phone_v2";
    }

    @Override
    public final CharSequence getLabel() {
        return null;
    }

    @Override
    public final boolean isDialable() {
        return true;
    }

    @Override
    public final Intent getIntent() {
        // NEW_TASK lets the call start from a context that is not an activity; CLEAR_TOP drops the
        // activities above an instance already running.
        return new Intent("android.intent.action.CALL", Uri.fromParts("tel", this.value, null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
