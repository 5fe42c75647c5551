package app.sessions.internal;

import F0.s_2;

import F2.T_2;
import F2.t_2;
import F2.w_2;

import L.e;

import M1.a_2;

import R0.k_2;

import S0.f_2;
import S0.g;
import S0.h_2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Trace;

import app.dialer.AccountUtils;
import app.dialer.CallLogEntry;
import app.dialer.CallLogViewModel;
import calls.CallStatus;

import com.google.firebase.FirebaseCommonRegistrar;

import app.contact.data.DataItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import q.j_2;

import v0.l_2;
import v0.o_2;
import v0.p_2;

/**
 * One class that serves several unrelated roles, chosen by kind. first and second are cast
 * according to kind, and the kind-6 constructor stores them in reverse order compared with kind 5.
 */
public final class TaggedTask implements g1.d_2, T0.b_2, f_2, e, F1.a_2, j_2 {
    public final int kind;
    public final Object first;
    public final Object second;

    public TaggedTask(int i, Object a, Object b) {
        this.kind = i;
        this.first = a;
        this.second = b;
    }

    public TaggedTask(m2.j_2 context, u2.p_2 block) {
        this.kind = 8;
        this.first = context;
        this.second = (o2.g) block;
    }

    public TaggedTask(Executor executor, u2.a_2 block) {
        this.kind = 10;
        this.first = executor;
        this.second = (v2.h_2) block;
    }

    public TaggedTask(CallLogViewModel callLogViewModel, String filter) {
        this.kind = 6;
        this.second = callLogViewModel;
        this.first = filter;
    }

    @Override
    public Object a(Object obj) {
        SQLiteDatabase db = (SQLiteDatabase) obj;
        h_2 store = (h_2) this.first;
        S0.a_2 config = store.e;
        int maxPerSend = config.b;
        L0.j_2 params = (L0.j_2) this.second;
        // The requested priority is fetched first, up to the per-send limit.
        ArrayList events = store.e(db, params, maxPerSend);

        // The remaining slots are then filled from the other priorities in enum order. For
        // example, with a limit of 10 and 4 events found, at most 6 more are taken.
        for (I0.c_2 priority : I0.c_2.values()) {
            if (priority == params.c) continue;
            int itemsLeft = config.b - events.size();
            if (itemsLeft <= 0) break;

            events.addAll(store.e(db, params.b(priority), itemsLeft));
        }

        HashMap metadata = new HashMap();
        // This builds a list like "event_id IN (3,7,9)". With no events the clause becomes "IN
        // ()", which SQLite accepts and which matches no rows.
        StringBuilder where = new StringBuilder("event_id IN (");
        for (int i = 0; i < events.size(); i++) {
            where.append(((S0.b_2) events.get(i)).a);
            if (i < events.size() - 1) {
                where.append(',');
            }
        }
        where.append(')');

        Cursor cursor = db.query(
                "event_metadata",
                new String[]{"event_id", "name", "value"},
                where.toString(),
                null,
                null,
                null,
                null
        );
        try {
            while (cursor.moveToNext()) {
                long eventId = cursor.getLong(0);
                // Metadata is grouped by event id; a HashSet drops duplicate name/value pairs.
                Set metadataSet = (Set) metadata.get(eventId);
                if (metadataSet == null) {
                    metadataSet = new HashSet();
                    metadata.put(eventId, metadataSet);
                }
                metadataSet.add(new g(cursor.getString(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }

        ListIterator iterator = events.listIterator();
        while (iterator.hasNext()) {
            S0.b_2 eventRecord = (S0.b_2) iterator.next();
            Long key = eventRecord.a;
            // Events with no metadata are kept unchanged.
            if (!metadata.containsKey(key)) continue;

            L0.h_2 recordBuilder = eventRecord.c.c();
            for (g meta : (Set<g>) metadata.get(key)) {
                recordBuilder.a(meta.a, meta.b);
            }

            // Each record is rebuilt with its metadata attached, replaced in place so event order
            // is kept.
            iterator.set(new S0.b_2((long) key, eventRecord.b, recordBuilder.b()));
        }

        return events;
    }

    @Override
    public void e(F1.b_2 deferred) {
        ((F1.a_2) this.first).e(deferred);
        ((F1.a_2) this.second).e(deferred);
    }

    @Override
    public boolean b(CallLogEntry entry) {
        int type = this.kind;
        // Kind 6 is a text filter. An entry matches when its call type is enabled, both filter and
        // number are empty, or the text matches. The text match on its own ignores the call-type
        // filter.
        if (type != 5) {
            CallLogViewModel callLogViewModel = (CallLogViewModel) this.second;
            String filter = (String) this.first;
            boolean enabled = matchesCallType(callLogViewModel.callTypeFilters, entry.type);
            return (enabled && filter.length() == 0 && entry.number.length() == 0) || AccountUtils.matchesText(filter, entry.number);
        }

        CallLogViewModel callLogViewModel = (CallLogViewModel) this.first;
        CallStatus status = (CallStatus) this.second;
        boolean enabled = matchesCallType(callLogViewModel.callTypeFilters, entry.type);
        // Kind 5 requires an enabled call type and a non-empty number, and matches against the
        // phone data items of the given status.
        if (!enabled || entry.number.length() <= 0) {
            return false;
        }

        String number = entry.number;
        Object[] items = status.dataItems.a;
        int count = status.dataItems.b;

        for (int i = 0; i < count; i++) {
            DataItem item = (DataItem) items[i];
            if (item.isPhone() && AccountUtils.matchesText(item.getValue(), number)) {
                // The match result is written under the entry's lock so both fields change
                // together.
                synchronized (entry.lock) {
                    entry.matched = true;
                    entry.status = status;
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Maps a call type to its filter bit: 1→1, 2→2, 3→4, 5→8, 6→16, and 7 shares bit 1 with type
     * 1. Any other type always passes.
     */
    public boolean matchesCallType(int callTypeFilters, int callType) {
        if (callType == 1) {
            return AccountUtils.hasFlag(callTypeFilters, 1);
        }
        if (callType == 2) {
            return AccountUtils.hasFlag(callTypeFilters, 2);
        }
        if (callType == 3) {
            return AccountUtils.hasFlag(callTypeFilters, 4);
        }
        if (callType == 5) {
            return AccountUtils.hasFlag(callTypeFilters, 8);
        }
        if (callType == 6) {
            return AccountUtils.hasFlag(callTypeFilters, 16);
        }
        if (callType != 7) {
            return true;
        }
        return AccountUtils.hasFlag(callTypeFilters, 1);
    }

    @Override
    public Object h(C0.o_2 container) {
        switch (this.kind) {
            case 0: {
                Context context = (Context) container.a(Context.class);
                G1.g platformVersion = (G1.g) this.second;
                String version;
                // The value of b decides which attribute is reported. When the value is
                // unavailable, each branch falls back to an empty string rather than null.
                if (platformVersion.b == 18) {
                    PackageManager packageManager = context.getPackageManager();
                    int sdkInt = Build.VERSION.SDK_INT;

                    // Checks run in a fixed order, so a device reporting several features is
                    // labelled by the first one that matches. The automotive check needs API 23
                    // and the embedded check needs API 26.
                    version = packageManager.hasSystemFeature("android.hardware.type.television") ? "tv"
                            : packageManager.hasSystemFeature("android.hardware.type.watch") ? "watch"
                            : sdkInt >= 23 && packageManager.hasSystemFeature("android.hardware.type.automotive") ? "auto"
                            : sdkInt >= 26 && packageManager.hasSystemFeature("android.hardware.type.embedded") ? "embedded"
                            : "";

                } else if (platformVersion.b == 17) {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    // minSdkVersion is only readable from ApplicationInfo on API 24 and later.
                    if (applicationInfo == null || Build.VERSION.SDK_INT < 24) {
                        version = "";
                    } else {
                        version = String.valueOf(applicationInfo.minSdkVersion);
                    }

                } else if (platformVersion.b == 16) {
                    ApplicationInfo applicationInfo = context.getApplicationInfo();
                    if (applicationInfo == null) {
                        version = "";
                    } else {
                        version = String.valueOf(applicationInfo.targetSdkVersion);
                    }

                } else {
                    String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                    version = installerPackageName != null ? FirebaseCommonRegistrar.a(installerPackageName) : "";
                }

                return new a_2((String) this.first, version);
            }
            default: {
                String sectionName = (String) this.first;
                g1.b_2 component = (g1.b_2) this.second;
                try {
                    // Component creation is wrapped in a trace section. endSection runs in finally
                    // so the section is closed even if creation throws.
                    Trace.beginSection(sectionName);
                    return component.f.h(container);
                } finally {
                    Trace.endSection();
                }
            }
        }
    }

    @Override
    public Object c() {
        switch (this.kind) {
            case 1: {
                h_2 store = (h_2) ((k_2) this.first).c;
                Iterable eventIDs = (Iterable) this.second;
                // An empty id list skips the delete, because "IN ()" would be pointless work.
                if (eventIDs.iterator().hasNext()) {
                    String idList = h_2.m(eventIDs);

                    StringBuilder deleteQuery = new StringBuilder("DELETE FROM events WHERE _id in ");
                    deleteQuery.append(idList);
                    store.a().compileStatement(deleteQuery.toString()).execute();
                }

                return null;
            }
            default: {
                k_2 uploader = (k_2) this.first;
                HashMap invalidEvents = (HashMap) this.second;

                for (Map.Entry next : (Set<Map.Entry>) invalidEvents.entrySet()) {
                    // The map's key is the error detail string and its value is the event id.
                    long eventId = ((Integer) next.getValue()).intValue();
                    O0.c_2 decodeError = O0.c_2.INVALID_PAYLOD;
                    ((h_2) uploader.i).g(eventId, decodeError, (String) next.getKey());
                }

                return null;
            }
        }
    }

    @Override
    public Object d(q.i_2 completer) {
        switch (this.kind) {
            case 8: {
                t_2 jobKey = t_2.c;
                m2.j_2 context = (m2.j_2) this.first;
                T_2 job = (T_2) context.n(jobKey);
                b0.G onCancel = new b0.G(3, job);
                l_2 executor = l_2.INSTANCE;

                q.h_2 future = completer.c;
                // The cancel hook is attached only if the completer still has a future; the
                // coroutine below is launched either way.
                if (future != null) {
                    future.e(onCancel, executor);
                }

                return w_2.l(
                        w_2.a(context),
                        null,
                        new p_2((u2.p_2) (o2.g) this.second, completer, null),
                        1
                );
            }
            // Cancelling sets the flag, and the task run on the executor is expected to check it.
            case 9: {
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                o_2 onCancel = new o_2(atomicBoolean, 0);
                l_2 executor = l_2.INSTANCE;

                q.h_2 future = completer.c;
                if (future != null) {
                    future.e(onCancel, executor);
                }

                F0.a_2 foreground = new F0.a_2(atomicBoolean, completer, (s_2) this.second, 5);
                ((Executor) this.first).execute(foreground);
                // The returned string is only a debug label for the future.
                return "setForegroundAsync";
            }
            default: {
                AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                o_2 onCancel = new o_2(atomicBoolean, 1);
                l_2 executor = l_2.INSTANCE;

                q.h_2 future = completer.c;
                if (future != null) {
                    future.e(onCancel, executor);
                }

                F0.a_2 foreground = new F0.a_2(atomicBoolean, completer, (u2.a_2) (v2.h_2) this.second);
                ((Executor) this.first).execute(foreground);
                return j2.i_2.a;
            }
        }
    }
}
