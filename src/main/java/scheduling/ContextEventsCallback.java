package scheduling;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Transactor callback chosen by kind. Kind 0 reports whether any event exists for the context. Any
 * other kind returns the context's events from the store.
 */
public final class ContextEventsCallback implements T0.b_2 {
    public final EventBackend backend;
    public final int kind;
    public final L0.j_2 transportContext;

    public ContextEventsCallback(EventBackend eventBackend, L0.j_2 eventRecord, int i) {
        this.kind = i;
        this.backend = eventBackend;
        this.transportContext = eventRecord;
    }

    @Override
    public final Object c() {
        boolean moveToNext;
        switch (this.kind) {
            case 0:
                S0.h_2 eventStore = (S0.h_2) this.backend.storage;
                L0.j_2 eventRecord = this.transportContext;
                SQLiteDatabase writableDatabase = eventStore.a();
                writableDatabase.beginTransaction();
                try {
                    Long findContextId = S0.h_2.b(writableDatabase, eventRecord);
                    // A context with no stored id has no events, so the answer is false without
                    // querying.
                    if (findContextId == null) {
                        moveToNext = false;
                    } else {
                        Cursor rawQuery = eventStore.a().rawQuery("SELECT 1 FROM events WHERE context_id = ? LIMIT 1", new String[]{findContextId.toString()});
                        // The cursor is closed even if moveToNext throws. The transaction always
                        // ends in the outer finally.
                        try {
                            moveToNext = rawQuery.moveToNext();
                        } finally {
                            rawQuery.close();
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    return Boolean.valueOf(moveToNext);
                } finally {
                    writableDatabase.endTransaction();
                }
            default:
                S0.h_2 eventStore2 = (S0.h_2) this.backend.storage;
                L0.j_2 eventRecord2 = this.transportContext;
                eventStore2.getClass();
                M1.d_2 task = new M1.d_2(4, eventStore2, eventRecord2);
                return (Iterable) eventStore2.d(task);
        }
    }
}
