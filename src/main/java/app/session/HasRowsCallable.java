/*
 * Runs a Room query on the work database and returns Boolean.TRUE when the first column of the
 * first row is nonzero. An empty result gives FALSE. The query is released only when the object is
 * finalized.
 */
package app.session;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.work.impl.WorkDatabase_Impl;

import app.jobs.DatabaseHolder;

import java.util.concurrent.Callable;

public final class HasRowsCallable implements Callable {

    public final DatabaseHolder database;

    public final RoomSQLiteQuery query;

    public HasRowsCallable(DatabaseHolder database, RoomSQLiteQuery query) {
        this.database = database;
        this.query = query;
    }

    /**
     * The cursor is closed in finally, even if reading the column throws.
     */
    public final Object call() {
        Cursor cursor = ((WorkDatabase_Impl) database.database)
                .query(query);
        try {
            Boolean hasRows = Boolean.FALSE;
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                // For example, a count of 3 gives true and 0 gives false.
                hasRows = count != 0;
            }
            return hasRows;
        } finally {
            cursor.close();
        }
    }

    /**
     * Releasing here rather than in call() keeps the query usable if call() runs more than once.
     */
    public final void finalize() {
        query.release();
    }

}
