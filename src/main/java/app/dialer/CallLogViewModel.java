package app.dialer;

import app.calllog.AsyncLoader;
import app.sessions.internal.TaggedTask;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import zendevex.zendevex.MyApp;

import java.util.Calendar;

/**
 * The call log screen's data: the whole log, or the calls of one contact (lookupKey) or one
 * number. Each load queries the log, newest first, and delivers a new {@link AsyncLoader} through
 * {@link #entries}; the log is loaded again whenever it changes.
 */
public final class CallLogViewModel extends ViewModel {
    /**
     * Time spans shown, one bit each: 1 today, 2 the rest of the last week, 4 the rest of the last
     * month, 8 the rest of the last quarter, 16 the rest of the last year. 31 shows every call.
     */
    public int filterType = 31;
    /**
     * Call types shown of one contact's or number's calls (TaggedTask 5, 6), one bit each:
     * 1 incoming (and answered elsewhere), 2 outgoing, 4 missed, 8 voicemail, 16 rejected.
     */
    public int callTypeFilters = 31;
    public String lookupKey;
    public String number;
    /** Set once the fragment has given its arguments; changes of the log reload only after that. */
    public boolean loadEnabled;
    /** A restored selection reaches back to this date; the first load reads up to it. */
    public long anchorDate;
    /** A restored list position; the first load reads past it. */
    public int scrollPosition;
    public final MutableLiveData entries = new MutableLiveData();
    /** The last loader delivered; its cursor is closed when a newer one replaces it. */
    public AsyncLoader current;
    /**
     * Each load takes the next number; deliver keeps only the loader whose number is still the
     * latest, so an older query finishing late is dropped.
     */
    public int loadCount;
    /**
     * Runs on the main handler; with descendants on, a change anywhere under the calls URI
     * reloads.
     */
    public final ContentObserver observer = new ContentObserver(AppExecutors.mainHandler) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            load();
        }
    };

    public CallLogViewModel() {
        // Registered for the view model's whole life, paired with the unregister in onCleared.
        MyApp.instance.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, observer);
    }

    @Override
    public final void onCleared() {
        MyApp.instance.getContentResolver().unregisterContentObserver(observer);
        close(current);
    }

    /** Toggles one time span; the whole log's choice is kept in the "CallLogFilterType" preference. */
    public final void setFilter(int bit) {
        // Toggling, for example 31 ^ 4 = 27, hides the rest of the last month.
        filterType ^= bit;
        // Only the whole log's choice is kept; one contact's or number's filter lasts as long as
        // this view model.
        if (lookupKey == null && number == null) {
            AppSettings.callLogFilterType = filterType;
            AppSettings.getPreferences().edit().putInt("CallLogFilterType", filterType).apply();
        }
        load();
    }

    /** Queries the log on a background thread; only the newest of overlapping loads is delivered. */
    public final void load() {
        // Until the arguments are set the contact or number is unknown, and a load would show the
        // whole log.
        if (!loadEnabled) {
            return;
        }
        final int generation = ++loadCount;
        // Copied before the background run so that a change while the query runs does not mix into
        // this load.
        final String lookup = lookupKey;
        final String phoneNumber = number;
        final int filter = filterType;
        AppExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = MyApp.instance.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        AccountUtils.callLogProjection, buildSelection(filter), null, "date DESC");
                AsyncLoader loader = new AsyncLoader(cursor);
                // One number's calls match its text, one contact's calls one of its phone rows.
                if (phoneNumber != null) {
                    loader.match = new TaggedTask(CallLogViewModel.this, phoneNumber);
                } else if (lookup != null) {
                    ContactEntry contact = AccountUtils.findContact(lookup, null, null);
                    loader.match = new TaggedTask(5, CallLogViewModel.this, contact != null ? contact : new ContactEntry());
                }
                // A restored state reads far enough for its scroll position and selection.
                loader.minSize = Math.max(loader.minSize, scrollPosition + loader.minSize);
                // Close takes the same lock, so the cursor is not closed mid-read.
                loader.lock.lock();
                try {
                    loader.loadUntil(null);
                    if (anchorDate > 0L) {
                        loader.loadUntil(new LoadUntilDate(1, anchorDate));
                    }
                } finally {
                    loader.lock.unlock();
                }
                loader.count = loader.items._size;
                deliver(generation, loader);
            }
        });
    }

    /**
     * Synchronized so two finishing loads cannot both replace current.
     */
    public final synchronized void deliver(int generation, AsyncLoader loader) {
        if (generation != loadCount) {
            // A superseded loader is closed here or its cursor would stay open.
            close(loader);
            return;
        }
        close(current);
        current = loader;
        // postValue, since deliver runs on the executor thread.
        entries.postValue(loader);
    }

    public static void close(AsyncLoader loader) {
        if (loader != null) {
            loader.lock.lock();
            try {
                loader.cursor.close();
            } finally {
                loader.lock.unlock();
            }
        }
    }

    /** The time spans of filter, unless all are on. */
    public static String buildSelection(int filter) {
        // "1" always holds, so the span condition can follow with " and ".
        StringBuilder where = new StringBuilder("1");
        // All five bits mean no date condition, so calls older than a year also show.
        if ((filter & 31) != 31) {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            // Span starts: today, a week before today, a month, a quarter, a year.
            long[] starts = new long[5];
            starts[0] = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, -7);
            starts[1] = day.getTimeInMillis();
            day.add(Calendar.DAY_OF_MONTH, 7);
            day.add(Calendar.MONTH, -1);
            starts[2] = day.getTimeInMillis();
            // Two months before the month start, three months before today.
            day.add(Calendar.MONTH, -2);
            starts[3] = day.getTimeInMillis();
            // Reset to today so the year is counted from today, not from the quarter.
            day.setTimeInMillis(starts[0]);
            day.add(Calendar.YEAR, -1);
            starts[4] = day.getTimeInMillis();
            StringBuilder spans = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                if ((filter & (1 << i)) != 0) {
                    spans.append(spans.length() == 0 ? "" : " or ").append("(date>=").append(starts[i]);
                    // Each span ends where the newer one starts, so spans never overlap; bit 2
                    // gives date>=starts[1] and date<starts[0].
                    if (i > 0) {
                        spans.append(" and date<").append(starts[i - 1]);
                    }
                    spans.append(')');
                }
            }
            where.append(" and (").append(spans.length() == 0 ? "0" : spans).append(')');
        }
        return where.toString();
    }
}
