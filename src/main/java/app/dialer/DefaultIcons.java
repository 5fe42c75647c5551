package app.dialer;

import android.content.Intent;
import android.net.Uri;

import contacts.ui.ActivityIntentItem;
import contacts.ui.IconSource;

/**
 * Fixed icon sources of contact data rows.
 */
public final class DefaultIcons {
    /** The phone app's icon, on the row of a number that belongs to no contact. */
    public static final IconSource PLACEHOLDER = new ActivityIntentItem(new Intent("android.intent.action.DIAL", Uri.fromParts("tel", "", null)), "tel");
}
