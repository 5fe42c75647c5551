/*
 * Reads and updates the system call log through the content resolver. fillFormattedNumbers writes
 * formatted numbers into rows that lack one. loadUnreadEntries builds CallLogEntry objects for
 * unread type-3 rows and hands numbers that need a lookup to a background task. The two mark-read
 * methods set is_read and new on those rows and then ask CallNotificationManager to update. A
 * static map is cleared by the instance that the static block registers for memory callbacks.
 */
package app.dialer;

import android.content.ComponentCallbacks2;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import app.call.notify.CallNotificationManager;
import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

import app.lookup.NumberBatch;
import app.tasks.TaskRunner;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import zendevex.zendevex.MyApp;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public final class CallLogReader implements ComponentCallbacks2 {
    /**
     * Created with initial capacity 150 and load factor 0.9; onTrimMemory empties it.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap(150, 0.9F);

    static {
        // Receives memory trim callbacks to clear the cache
        MyApp.appContext.registerComponentCallbacks(new CallLogReader());
    }

    /**
     * Reads rows with a null formatted_number and a non-empty number, formats each distinct number
     * once, and sends one update per number in a single applyBatch on the call_log authority. The
     * update's selection repeats the null check, so rows formatted in the meantime are left alone.
     * A null cursor or no matching rows writes nothing.
     */
    public static final void fillFormattedNumbers() {
        Cursor cursor = MyApp.appContext
                .getContentResolver()
                .query(CallLog.Calls.CONTENT_URI, new String[]{"number"},
                        "formatted_number is NULL and not " + "number=''", null, null);
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count != 0) {
                    MutableObjectList numbers = new MutableObjectList(count);
                    MutableObjectList formattedNumbers = new MutableObjectList(count);
                    while (true) {
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        String number = cursor.getString(0);
                        String formatted = AccountUtils.formatNumber(number);
                        // Duplicates are found by a linear contains, which keeps numbers and
                        // formattedNumbers index-aligned.
                        if (numbers.contains(number)) {
                            continue;
                        } else {
                            numbers.add(number);
                            formattedNumbers.add(formatted);
                        }
                    }
                    if (numbers._size != 0) {
                        int size = numbers._size;
                        ArrayList operations = new ArrayList(size);
                        String[] selectionArgs = new String[1];
                        for (int j = 0; j < size; j++) {
                            selectionArgs[0] = (String) numbers.get(j);
                            ContentProviderOperation.Builder builder = ContentProviderOperation
                                    .newUpdate(CallLog.Calls.CONTENT_URI)
                                    .withSelection(
                                            "number=? and " + "formatted_number is NULL",
                                            selectionArgs)
                                    .withValue("formatted_number", formattedNumbers.get(j));
                            operations.add(builder.build());
                        }
                        AccountUtils.applyBatch("call_log", operations);
                    }
                }
            } catch (Throwable e) {
                // On failure the cursor is closed with the error attached and the error is
                // rethrown; the normal path closes it once below.
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(cursor, e);
                }
            }
            CloseableKt.closeFinally(cursor, null);
        }
    }

    /**
     * Looks for an entry with the same presentation and number. If there is none, entry is
     * appended and true is returned. If there is one, that slot is replaced by a merged entry
     * holding the existing entry's fields plus entry's ids and dates, and false is returned.
     * Example: existing ids [4] and entry ids [9] give [4, 9] at the same index.
     */
    public static boolean addOrMerge(MutableObjectList list, CallLogEntry entry) {
        CallLogEntry existing;
        int idx = -1;
        Object[] array = list.content;
        int size = list._size;
        for (int i = 0; i < size; i++) {
            existing = (CallLogEntry) array[i];
            if (existing != null
                    && entry.numberPresentation == existing.numberPresentation
                    && Intrinsics.areEqual(entry.number, existing.number)) {
                idx = i;
                break;
            }
        }
        if (idx == -1) {
            list.add(entry);
            return true;
        } else {
            existing = (CallLogEntry) list.get(idx);
            CallLogEntry merged = new CallLogEntry(existing, entry);
            list.set(idx, merged);
            return false;
        }
    }

    /**
     * Marks read the unread type-3 rows of the first stored number that AccountUtils.numbersMatch
     * pairs with number, so a differently formatted form can still match. Distinct stored numbers
     * are gathered newest first, and the update uses the stored form exactly. Only one stored form
     * is handled before returning; if nothing matches, nothing is written.
     */
    public static final void markReadForNumber(String number) {
        ObjectList unread = null;
        Cursor cursor = MyApp.appContext.getContentResolver()
                .query(
                        CallLog.Calls.CONTENT_URI,
                        new String[]{"number"},
                        "is_read is not 1 and type=3 and not " + "number=''",
                        null,
                        "date DESC");
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count != 0) {
                    MutableObjectList numbers = new MutableObjectList(count);
                    while (true) {
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        String stored = cursor.getString(0);
                        if (numbers.contains(stored)) {
                            continue;
                        } else {
                            numbers.add(stored);
                        }
                    }
                    unread = numbers;
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(cursor, e);
                }
            }
            CloseableKt.closeFinally(cursor, null);
        }
        if (unread == null) {
            unread = ObjectListKt.emptyObjectList();
        }
        Object[] items = unread.content;
        int size = unread._size;
        for (int i = 0; i < size; i++) {
            String candidate = (String) items[i];
            if (AccountUtils.numbersMatch(candidate, number)) {
                ContentValues values = new ContentValues(2);
                values.put("new", Integer.valueOf(0));
                values.put("is_read", Integer.valueOf(1));
                Context context = MyApp.appContext;
                if (context.getContentResolver().update(
                        CallLog.Calls.CONTENT_URI,
                        values,
                        "is_read is not 1 and type=3 and number=?",
                        new String[]{candidate}) > 0) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        if (CallNotificationManager.instance == null) {
                            // The instance is created at most once: it is checked again inside a
                            // lock on the interned "EXTRA_ID" literal, the same lock markCallsRead
                            // takes.
                            synchronized ("EXTRA_ID") {
                                if (CallNotificationManager.instance == null) {
                                    CallNotificationManager.instance = new CallNotificationManager(context);
                                }
                            }
                        }
                        CallNotificationManager.instance.scheduleUpdate(1);
                    }
                }
                return;
            }
        }
    }

    /**
     * Builds one entry per row of unread type-3 calls, newest first, or returns an empty list when
     * the cursor is null or has no rows. Each row is either grouped with previous in the
     * CallLogEntry constructor or added or merged by number through addOrMerge. previous moves
     * only when a row adds a new item or is grouped, so a row merged into an earlier item never
     * becomes the base for grouping.
     */
    public static final ObjectList loadUnreadEntries() {
        ObjectList results = null;
        Cursor cursor = MyApp.instance.getContentResolver()
                .query(
                        CallLog.Calls.CONTENT_URI,
                        AccountUtils.callLogProjection,
                        "is_read is not 1 and type=3",
                        null,
                        "date DESC");
        if (cursor != null) {
            try {
                int count = cursor.getCount();
                if (count == 0) {
                    results = ObjectListKt.emptyObjectList();
                } else {
                    NumberBatch batch = new NumberBatch(count);
                    results = new MutableObjectList(count);
                    CallLogEntry previous = null;
                    while (true) {
                        CallLogEntry entry;
                        if (!cursor.moveToNext()) {
                            break;
                        }
                        entry = new CallLogEntry(cursor, batch, previous);
                        if (entry.ids.length > 1) {
                            // Grouped with the previous entry, which is the last item in the list
                            ((MutableObjectList) results).set(results._size - 1, entry);
                            previous = entry;
                        } else {
                            if (!addOrMerge((MutableObjectList) results, entry)) {
                                continue;
                            } else {
                                previous = entry;
                            }
                        }
                    }

                    // The numbers queued by the constructors go to a background task only when at
                    // least one was queued.
                    if (batch.originalNumbers._size != 0) {
                        AppExecutors.executor.execute(new TaskRunner(3, batch));
                    }
                }
            } catch (Throwable e) {
                try {
                    throw e;
                } finally {
                    CloseableKt.closeFinally(cursor, e);
                }
            }
            CloseableKt.closeFinally(cursor, null);
        }
        if (results == null) {
            results = ObjectListKt.emptyObjectList();
        }
        return results;
    }

    /**
     * Marks every unread type-3 row read and returns any exception from the update instead of
     * throwing it. null means success, even when no row changed. The notification is updated only
     * when a row changed, on API 24 or newer.
     */
    public static final Exception markCallsRead() {
        ContentValues values = new ContentValues(2);
        values.put("new", Integer.valueOf(0));
        values.put("is_read", Integer.valueOf(1));
        Context context = MyApp.appContext;
        try {
            if (context.getContentResolver().update(
                    CallLog.Calls.CONTENT_URI,
                    values,
                    "is_read is not 1 and type=3",
                    null) > 0) {
                if (Build.VERSION.SDK_INT >= 24) {
                    if (CallNotificationManager.instance == null) {
                        synchronized ("EXTRA_ID") {
                            if (CallNotificationManager.instance == null) {
                                CallNotificationManager.instance = new CallNotificationManager(context);
                            }
                        }
                    }
                    CallNotificationManager.instance.scheduleUpdate(1);
                }
            }
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration cfg) {
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void onTrimMemory(int level) {
        ConcurrentHashMap cache = CallLogReader.cache;
        if (level >= 40) {
            cache.clear();
        } else if (level < 20 && level >= 10) {
            cache.clear();
        }
    }
}
