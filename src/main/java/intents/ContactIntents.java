package intents;

import android.content.Intent;
import android.provider.ContactsContract;

import androidx.fragment.app.FragmentActivity;

import app.dialer.AccountUtils;

/**
 * Intents built from contact values.
 */
public abstract class ContactIntents {

    /** Opens the system's new-contact screen with the number filled in. */
    public static void addContact(FragmentActivity activity, String number) {
        // ACTION_INSERT on Contacts.CONTENT_URI opens the system's contact editor. Only the phone
        // field is prefilled, and nothing is saved here.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
                .putExtra(ContactsContract.Intents.Insert.PHONE, number);
        AccountUtils.startActivitySafely(activity, intent);
    }
}
