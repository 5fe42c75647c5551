package app.task;

import android.accounts.Account;
import android.content.ContentValues;
import android.provider.ContactsContract;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import zendevex.zendevex.MyApp;

/**
 * Creates a contact group (kind 1: the name and account of CreateGroupDialog) off the main
 * thread. The group lists show it through their observers of the groups table, so neither the
 * dialog's manager nor its parent needs a report.
 */
public final class AccountSaveTask implements Runnable {
    public final String name;
    public final Account account;

    public AccountSaveTask(String name, Account account, FragmentManager fragmentManager, Fragment callback, int kind) {
        this.name = name;
        this.account = account;
    }

    @Override
    public final void run() {
        ContentValues values = new ContentValues(4);
        values.put("title", name);
        // With a null account, both account columns are stored as null.
        values.put("account_name", account != null ? account.name : null);
        values.put("account_type", account != null ? account.type : null);
        // Visible, so the group's members show in contact lists.
        values.put("group_visible", 1);
        // Inserts on the calling thread, which is why this is a Runnable. A failing insert throws
        // out of run().
        MyApp.instance.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
    }
}
