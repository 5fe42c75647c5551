/*
 * Collects the lookup keys of the contacts that are members of one group by reading the
 * group-membership rows of the contacts Data table whose data1 equals the group's id. The query
 * takes the caller's CancellationSignal, so the caller can abort it. A null cursor yields an empty
 * set.
 */
package app.dialer;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.provider.ContactsContract;

import androidx.collection.ArraySet;

import app.contacts.ui.GroupKey;

import java.util.Set;
import java.util.concurrent.Callable;

import zendevex.zendevex.MyApp;

/**
 * Kind 1: the lookup keys of the contacts that belong to the group (its membership rows).
 */
public final class ContactsCallable implements Callable<Set<String>> {
    public final int kind;
    public final GroupKey group;
    public final CancellationSignal signal;

    public ContactsCallable(int kind, GroupKey group, CancellationSignal signal) {
        this.kind = kind;
        this.group = group;
        this.signal = signal;
    }

    @Override
    public final Set<String> call() {
        // Membership rows belong to raw contacts, so one contact can match several times; the set
        // keeps each lookup key once.
        ArraySet<String> keys = new ArraySet<>();
        Cursor cursor = MyApp.instance.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {"lookup"}, "mimetype='vnd.android.cursor.item/group_membership' AND data1=?",
                new String[] {String.valueOf(group.groupId)}, null, signal);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    keys.add(cursor.getString(0));
                }
            } finally {
                // The finally block closes the cursor even when reading throws partway through.
                cursor.close();
            }
        }
        return keys;
    }
}
