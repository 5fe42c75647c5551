package actions;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;

import app.dialer.AppExecutors;
import app.dialer.ContactEntry;

import contacts.ui.ContactDetailFragment;

import zendevex.zendevex.MyApp;

/**
 * Background actions on a contact from its card. Kind 9 (card menu "edit"): finds the contact's
 * current URI and opens the system editor on it, through the card's result launcher.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Fragment fragment;
    public final ContactEntry contact;

    public ActionRunnable(int kind, Fragment fragment, ContactEntry contact) {
        this.kind = kind;
        this.fragment = fragment;
        this.contact = contact;
    }

    @Override
    public final void run() {
        // kind 9
        Uri uri = ContactsContract.Contacts.lookupContact(MyApp.instance.getContentResolver(), contact.getLookupUri());
        if (uri != null) {
            // The extra asks the contacts editor to finish after saving, so control returns to the
            // card's launcher.
            Intent intent = new Intent(Intent.ACTION_EDIT, uri).putExtra("finishActivityOnSaveCompleted", true);
            // The launch is posted to the main thread because run() executes in the background;
            // the cast requires the card to be a ContactDetailFragment.
            AppExecutors.mainHandler.post(() -> ((ContactDetailFragment) fragment).editLauncher.launch(intent));
        }
    }
}
