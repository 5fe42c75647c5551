package app.dialer;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.provider.ContactsContract;

import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

import kotlin.io.CloseableKt;

import zendevex.zendevex.MyApp;

import java.util.concurrent.Callable;

/**
 * Side search of the contact search: contacts whose nickname contains the query while their
 * display name does not (those are found by the main query). Visible groups only unless allGroups.
 */
public final class NameMatchTask implements Callable {
    public final String query;
    public final boolean allGroups;
    public final CancellationSignal signal;

    public NameMatchTask(String query, boolean allGroups, CancellationSignal signal) {
        this.query = query;
        this.allGroups = allGroups;
        this.signal = signal;
    }

    @Override
    public final Object call() {
        // The query goes in as an argument, so quotes in it are not read as SQL, but '%' and '_'
        // in it still act as LIKE wildcards.
        String like = "%" + query + "%";
        // Both arguments are the same pattern: the nickname must contain it and the display name
        // must not.
        return queryData((allGroups ? "" : "in_visible_group=1 and ")
                        + "mimetype='vnd.android.cursor.item/nickname' and data1 like ? and display_name not like ?",
                new String[] {like, like}, query, signal);
    }

    /**
     * Queries contact data rows (columns: contact_id, display_name, starred, lookup, photo_id,
     * photo_file_id, data1, data4) and returns one MatchedContact per contact, its text the first
     * matching data value, ordered like the main search by where the query matched.
     */
    public static ObjectList queryData(String selection, String[] args, String query, CancellationSignal signal) {
        Cursor cursor = MyApp.instance.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {"contact_id", "display_name", "starred", "lookup", "photo_id", "photo_file_id",
                        "data1", "data4"},
                selection, args, "contact_id", signal);
        if (cursor == null) {
            // No cursor gives an empty list, never null.
            return ObjectListKt.emptyObjectList();
        }
        ResultBuilder builder = new ResultBuilder(cursor.getCount());
        try {
            long lastId = -1;
            // One timestamp for all results of this query.
            long now = System.currentTimeMillis();
            while (cursor.moveToNext()) {
                // Cancelling throws here; the catch closes the cursor and rethrows.
                signal.throwIfCanceled();
                long id = cursor.getLong(0);
                String text = cursor.getString(6);
                // data1 is tried first, then data4 (for phone rows, the normalized number), so a
                // contact shows the first column that matches.
                int[] range = AccountUtils.matchName(text, query);
                if (range == null) {
                    text = cursor.getString(7);
                    range = AccountUtils.matchName(text, query);
                }
                // Rows come sorted by contact, so a contact already added is skipped.
                if (range == null || id == lastId) {
                    continue;
                }
                // lastId moves only when a row is added, so a contact whose first row fails can
                // still be added from a later one.
                lastId = id;
                // 0 with no photo, 1 with a photo id only, 2 when a photo file id exists as well.
                int photoState = cursor.getInt(4) > 0 ? cursor.getInt(5) > 0 ? 2 : 1 : 0;
                // range[2] is the sort score: lower ranks first, and ties keep contact id order.
                builder.add(range[2], new MatchedContact(id, cursor.getString(3), cursor.getString(1),
                        photoState, now, cursor.getInt(2), text, range));
            }
        } catch (Throwable e) {
            // closeFinally adds any failure of close to e as suppressed, so e is what propagates.
            CloseableKt.closeFinally(cursor, e);
            throw e;
        }
        CloseableKt.closeFinally(cursor, null);
        return builder.build();
    }
}
