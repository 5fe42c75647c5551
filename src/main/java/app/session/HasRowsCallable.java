package app.session;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase_Impl;

import java.util.concurrent.Callable;

public final class HasRowsCallable implements Callable {

    public final DatabaseHolder database;

    public final k0.q_2 query;

    public HasRowsCallable(DatabaseHolder database, k0.q_2 quest) {
        this.database = database;
        this.query = quest;
    }

    /**
     * TRUE only when the first column of the first row is non-zero; an empty result gives FALSE.
     * The cursor is closed on every path.
     */
    public final Object call() {
        Cursor cursor = ((WorkDatabase_Impl) database.db)
                .m(query);
        try {
            Boolean valueOf = Boolean.FALSE;
            if (cursor.moveToFirst()) {
                int cnt = cursor.getInt(0);
                valueOf = cnt != 0;
            }
            return valueOf;
        } finally {
            cursor.close();
        }
    }

    /**
     * Releases the query when this object is collected.
     */
    public final void finalize() {
        query.e();
    }

}
