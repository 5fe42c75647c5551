/*
 * show collects the contacts' lookup keys and every account of a contacts sync adapter that takes
 * uploads, except the current one. It shows the account names as rows with none checked. The
 * accounts travel in ARG_DATA as ARG_ACCOUNTS in the same order as the rows. That lets
 * onItemChosen map the tapped index straight to an account before RadioDialog reports the result.
 */
package app.selection.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;

import androidx.collection.ObjectList;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.dialer.ContactInfo;
import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

/**
 * Asks which account some contacts move to: a RadioDialog over the accounts that can store
 * contacts, other than the one they are in. ARG_DATA carries the contacts' lookup keys
 * (ARG_LOOKUP_KEY) and, once a row is chosen, that account (ARG_ACCOUNT).
 */
public final class ContactSelectionDialog extends RadioDialog {

    public static void show(FragmentManager fragmentManager, ObjectList contacts, Account current, int requestCode) {
        // Reads the list's _size field directly; every element must be a ContactInfo or the cast
        // fails.
        String[] lookupKeys = new String[contacts._size];
        for (int i = 0; i < lookupKeys.length; i++) {
            lookupKeys[i] = ((ContactInfo) contacts.get(i)).lookupKey;
        }

        // Accounts whose contacts sync adapter takes uploads can be written to.
        ArrayList<Account> accounts = new ArrayList<>();
        for (SyncAdapterType type : ContentResolver.getSyncAdapterTypes()) {
            if (ContactsContract.AUTHORITY.equals(type.authority) && type.supportsUploading()) {
                for (Account account : AccountManager.get(MyApp.instance).getAccountsByType(type.accountType)) {
                    // With current null, equals is false for every account, so all are kept.
                    if (!account.equals(current)) {
                        accounts.add(account);
                    }
                }
            }
        }
        CharSequence[] names = new CharSequence[accounts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = accounts.get(i).name;
        }

        Bundle data = new Bundle(3);
        data.putStringArray("ARG_LOOKUP_KEY", lookupKeys);
        data.putParcelableArray("ARG_ACCOUNTS", accounts.toArray(new Account[0]));
        Bundle bundle = new Bundle(5);
        bundle.putInt("ARG_TITLE_ID", R.string.move_contact_title);
        bundle.putCharSequenceArray("ARG_ITEMS", names);
        // -1 leaves every row unchecked at first.
        bundle.putInt("ArgDef", -1);
        bundle.putBundle("ARG_DATA", data);
        bundle.putInt("ArgRequestCode", requestCode);
        ContactSelectionDialog dialog = new ContactSelectionDialog();
        dialog.setArguments(bundle);
        dialog.show(fragmentManager, "DlgMoveContact");
    }

    @Override
    public void onItemChosen(Bundle arguments, int which) {
        Bundle data = arguments.getBundle("ARG_DATA");
        // The index works because names and accounts were filled in one loop order: tapping row 2
        // stores accounts[2] as ARG_ACCOUNT, written into the arguments' own ARG_DATA so the
        // listener sees it.
        Parcelable[] accounts = BundleCompat.getParcelableArray(data, "ARG_ACCOUNTS", Account.class);
        data.putParcelable("ARG_ACCOUNT", accounts[which]);
    }
}
