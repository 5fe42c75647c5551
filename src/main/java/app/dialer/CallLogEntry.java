/*
 * Models one call-log row, or a run of grouped rows, read through a Cursor, and builds the strings
 * shown for it. The cursor constructor reads one row, queues a number that needs a lookup into a
 * shared NumberBatch, and joins the row to the previous entry when both are zero-duration calls of
 * the same kind on the same day; the second constructor merges two entries. getDisplayDate and
 * refreshIfLocaleChanged share the cached strings and the remembered zone and language, and
 * lookupContact fills contact once under lock and then sets resolved.
 */
package app.dialer;

import android.database.Cursor;
import android.os.Build;
import android.text.format.DateUtils;

import androidx.collection.MutableObjectList;

import app.jobs.CacheLoader;
import app.lookup.NumberBatch;

import kotlin.jvm.internal.Intrinsics;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

public final class CallLogEntry implements DiffableItem {
    public final int callType;
    public Boolean isVoicemail;
    public ContactInfo contact;
    /**
     * refreshIfLocaleChanged clears this together with cachedDate when the zone or language
     * changes, and null means build again; cachedDuration is not cleared there.
     */
    public StringBuilder cachedTimes;
    public String cachedDate;
    public TimeZone zone = DateTimeUtils.timeZone;
    public String cachedDuration;
    /** The number's location (region) label for the call log, "" when there is none; null until looked up. */
    public String locationLabel;
    public final int numberPresentation;
    /**
     * Parallel arrays: ids[i] and dates[i] belong to the same call, first row first, and they hold
     * more than one element only for grouped or merged entries.
     */
    public final long[] ids, dates;
    public final String number;
    public final long durationMs;
    /**
     * Becomes true once lookupContact has done its lookup, or is true from the start for a row
     * with no number; sameContentsAs reads it on the other entry.
     */
    public boolean resolved;
    public String locale = LocaleTracker.locale.getLanguage();
    public final Object lock = new Object();
    public String geoLabel;

    /**
     * Reads columns 0 to 6 in the order of the caller's projection; previous is the entry built
     * from the row before, or null for the first row.
     */
    public CallLogEntry(Cursor cursor, NumberBatch batch, CallLogEntry previous) {
        String phoneNumber = cursor.getString(5);
        String rawNumber;
        // When column 5 is empty, column 0 is looked up instead: PhoneNumbers.lookupNumber returns
        // the number at index 0 and a label, kept in geoLabel, at index 1.
        if (phoneNumber == null || phoneNumber.length() == 0) {
            rawNumber = cursor.getString(0);
            if (rawNumber != null && rawNumber.length() != 0) {
                String[] lookup = PhoneNumbers.lookupNumber(rawNumber);
                phoneNumber = lookup[0];
                geoLabel = lookup[1];
                MutableObjectList queued = batch.originalNumbers;
                // Each raw number is queued once, and originalNumbers and resolvedNumbers grow
                // together, so index i of one matches index i of the other.
                if (!queued.contains(rawNumber)) {
                    queued.add(rawNumber);
                    batch.resolvedNumbers.add(phoneNumber);
                }
            } else {
                // An entry with no number at all has nothing to look up, so it starts out resolved
                // and not voicemail.
                resolved = true;
                isVoicemail = Boolean.FALSE;
            }
        }
        // A null from the cursor or the lookup becomes the empty string, so number is never null
        // and getDisplayName can test its length.
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        number = phoneNumber;
        callType = cursor.getInt(3);
        durationMs = cursor.getLong(2);
        // Rows of call type 2 take presentation 0 without reading column 6, so two such rows never
        // differ by presentation when grouped or merged.
        numberPresentation = callType == 2
                ? 0
                : cursor.getInt(6);
        long id = cursor.getLong(4);
        long date = cursor.getLong(1);
        // Consecutive zero-duration calls of the same kind from the same number on the same day are grouped
        boolean aggregated = previous != null
                && previous.durationMs == 0 && durationMs == 0
                && previous.callType == callType
                && previous.numberPresentation == numberPresentation
                && DateTimeUtils.isSameDay(previous.getLatestDate(), date)
                && Intrinsics.areEqual(previous.number, number);
        // Example: previous holds ids [10] and dates [5000], and this row has id 11 and date 4000
        // on the same day, so ids become [10, 11] and dates become [5000, 4000] in new arrays,
        // while previous keeps its own.
        if (aggregated) {
            ids = Arrays.copyOf(previous.ids, previous.ids.length + 1);
            ids[ids.length - 1] = id;
            dates = Arrays.copyOf(previous.dates, previous.dates.length + 1);
            dates[dates.length - 1] = date;
        } else {
            ids = new long[]{id};
            dates = new long[]{date};
        }
    }

    /**
     * Returns true, after dropping cachedTimes and cachedDate, when the current zone object or
     * language differs from the remembered ones. The zone is compared by identity, so a new
     * TimeZone instance counts as a change even if its rules are the same.
     */
    public final boolean refreshIfLocaleChanged() {
        TimeZone timeZone = DateTimeUtils.timeZone;
        String language = LocaleTracker.locale.getLanguage();
        if (timeZone == zone && Intrinsics.areEqual(language, locale)) {
            return false;
        }
        locale = language;
        zone = timeZone;
        cachedTimes = null;
        cachedDate = null;
        return true;
    }

    /**
     * Labels the first stored date with the today string when it falls on the current day, and
     * otherwise formats it with DateTimeUtils.getDatePattern() in the current locale.
     * refreshIfLocaleChanged runs only when a cached string exists, and a true result forces a
     * rebuild.
     */
    public final String getDisplayDate() {
        String result = cachedDate;
        if (result == null || refreshIfLocaleChanged()) {
            long date = getLatestDate();
            if (Build.VERSION.SDK_INT >= 26) {
                TimeZone tz = DateTimeUtils.timeZone;
                ZoneId zoneId = LocalDateParser.zoneId;
                if (DateTimeUtils.isSameDay(date, System.currentTimeMillis())) {
                    return MyApp.appContext.getString(R.string.call_log_today);
                } else {
                    // Adding the zone offset before dividing turns UTC millis into the local epoch
                    // day. Example: 19000 days of millis plus 3,600,000 at an offset of 7,200,000
                    // gives 19000 * 86,400,000 + 10,800,000, which divides down to day 19000.
                    LocalDate day = LocalDate.ofEpochDay((date + DateTimeUtils.timeZone
                            .getOffset(date)) / DateUtils.DAY_IN_MILLIS);
                    DateTimeFormatter formatter = LocalDateParser.dateFormatter;
                    // The formatter is built on first need and kept in
                    // LocalDateParser.dateFormatter, where every entry shares it.
                    if (formatter == null) {
                        formatter = DateTimeFormatter.ofPattern(DateTimeUtils.getDatePattern(), LocaleTracker.locale);
                        LocalDateParser.dateFormatter = formatter;
                    }
                    result = day.format(formatter);
                }
            } else {
                TimeZone tz = DateTimeUtils.timeZone;
                if (DateTimeUtils.isSameDay(date, System.currentTimeMillis())) {
                    return MyApp.appContext.getString(R.string.call_log_today);
                } else {
                    Date day = new Date(date);
                    SimpleDateFormat format = AccountUtils.dateFormat;
                    if (format == null) {
                        format = new SimpleDateFormat(DateTimeUtils.getDatePattern(), LocaleTracker.locale);
                        AccountUtils.dateFormat = format;
                    }
                    // SimpleDateFormat is not thread-safe
                    synchronized (format) {
                        result = format.format(day);
                    }
                }
            }
            // The "today" label returned above is not cached, so a call of today shows its date
            // once the day has passed; a date stays until the locale or time zone changes.
            cachedDate = result;
        }
        return result;
    }

    /**
     * Returns dates[0], the first row of the group, or 0 for an empty array. That date is the
     * latest one when rows are read newest first, as loadUnreadEntries queries them.
     */
    public final long getLatestDate() {
        Long latest = dates.length == 0 ? null : dates[0];
        return latest != null ? latest : 0L;
    }

    public final long getFirstId() {
        Long first = ids.length == 0 ? null : ids[0];
        return first != null ? first : 0L;
    }

    @Override
    public final boolean sameContentsAs(Object other) {
        // Assumes any non-null argument is a CallLogEntry; any other type throws
        // ClassCastException. A reload's entry whose contact is not looked up yet differs, so its
        // row is bound again and looks it up as the first load's rows do.
        return this == other
                || (other != null && ((CallLogEntry) other).resolved && Arrays.equals(dates, ((CallLogEntry) other).dates));
    }

    // True when both entries share at least one call id
    @Override
    public final boolean sameItemAs(Object other) {
        // A null argument gives false, and any other argument that is not a CallLogEntry throws
        // ClassCastException. Each id of this entry is compared with every id of other, so the
        // work grows with the product of the two lengths.
        if (other != null) {
            int i = ids.length - 1;
            while (true) {
                if (i <= -1) {
                    // exhausted outer loop
                    for (int j = ((CallLogEntry) other).ids.length - 1; j > -1; j--) {
                        long id = ((CallLogEntry) other).ids[j];
                        for (int k = ids.length - 1; k > -1; k--) {
                            if (ids[k] == id) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
                long id = ids[i];
                for (int j = ((CallLogEntry) other).ids.length - 1; j > -1; j--) {
                    if (((CallLogEntry) other).ids[j] == id) {
                        return true;
                    }
                }
                i--;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes ids alone; equals also requires equal ids, so equal entries always share a hash.
        return Arrays.hashCode(ids);
    }

    @Override
    public final boolean equals(Object other) {
        // Compares the row data only; contact, resolved, isVoicemail and the cached strings are
        // left out.
        return this == other
                || (other instanceof CallLogEntry
                && Arrays.equals(ids, ((CallLogEntry) other).ids)
                && Arrays.equals(dates, ((CallLogEntry) other).dates)
                && durationMs == ((CallLogEntry) other).durationMs
                && callType == ((CallLogEntry) other).callType
                && numberPresentation == ((CallLogEntry) other).numberPresentation
                && Intrinsics.areEqual(number, ((CallLogEntry) other).number));
    }

    /**
     * Keeps a's call type, presentation, duration, number, voicemail flag and contact. Example: a
     * with ids [5] and b with ids [7, 8] gives ids [5, 7, 8], and the dates follow the same order.
     * resolved and geoLabel are not copied and start at their defaults.
     */
    public CallLogEntry(CallLogEntry a, CallLogEntry b) {
        callType = a.callType;
        isVoicemail = a.isVoicemail;
        numberPresentation = a.numberPresentation;
        durationMs = a.durationMs;
        number = a.number;
        contact = a.contact;
        ids = Arrays.copyOf(a.ids, a.ids.length + b.ids.length);
        System.arraycopy(b.ids, 0, ids, a.ids.length, b.ids.length);
        dates = Arrays.copyOf(a.dates, a.dates.length + b.dates.length);
        System.arraycopy(b.dates, 0, dates, a.dates.length, b.dates.length);
    }

    public final String getDisplayName() {
        String name = contact == null ? null : contact.displayName;
        // Fallback order: contact name, then the string for a voicemail number, then presentation 4,
        // then the raw number, then a string chosen by whether presentation is 2.
        return (name == null || name.length() == 0)
                ? Intrinsics.areEqual(isVoicemail, Boolean.TRUE)
                ? MyApp.appContext.getString(R.string.caller_voicemail)
                : numberPresentation == 4
                ? MyApp.appContext.getString(R.string.caller_payphone)
                : number.length() > 0
                ? number
                : MyApp.appContext.getString(numberPresentation == 2
                ? R.string.caller_private
                : R.string.caller_unknown)
                : name;
    }

    /**
     * With eligible set, the voicemail check runs and is remembered in isVoicemail; without it, an
     * unknown flag counts as not voicemail. A voicemail number skips the lookup and leaves
     * resolved false.
     */
    public final void lookupContact(boolean eligible) {
        if (!resolved) {
            boolean voicemail;
            if (eligible) {
                if (isVoicemail == null) {
                    isVoicemail = AccountUtils.isVoicemailNumber(number);
                }
                voicemail = isVoicemail;
            } else {
                voicemail = Intrinsics.areEqual(isVoicemail, Boolean.TRUE);
            }
            if (!voicemail) {
                synchronized (lock) {
                    // Checked again under the lock because another thread may have finished the
                    // lookup while this one waited.
                    if (!resolved) {
                        String numberCopy = number;
                        contact = (ContactInfo) ContactsCacheHolder.cache
                                .getOrLoad(numberCopy, new CacheLoader(1, numberCopy));
                        resolved = true;
                    }
                }
            }
        }
    }
}
