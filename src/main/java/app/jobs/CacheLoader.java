/*
 * Runs one of several small background jobs chosen by kind, casting target to the type that kind
 * expects, so a kind paired with the wrong target fails with a ClassCastException only when call()
 * runs. The contact lookup is the largest path: it normalizes the number, scans the phone rows
 * from the contacts provider, scores each row against the query, reuses or builds a ContactInfo
 * through the ImageCache registry keyed by lookup-key hash, and returns the best match or null.
 * The id kind keeps no state in this class; its counter lives in the WorkDatabase preference table
 * and persists between calls.
 */
package app.jobs;

import app.dialer.AccountUtils;
import app.dialer.ChangeTracker;
import app.dialer.ContactInfo;
import app.dialer.ContactMatch;
import app.dialer.DialerUtils;
import app.dialer.ImageCache;
import app.dialer.PhoneNumbers;
import app.tasks.Task;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.work.impl.WorkDatabase;
import androidx.work.impl.model.Preference;

import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;
import com.google.firebase.crashlytics.internal.settings.SettingsController;

import com.google.i18n.phonenumbers.Phonenumber;

import zendevex.zendevex.MyApp;

import java.util.Arrays;
import java.util.concurrent.Callable;

import kotlin.io.CloseableKt;

/**
 * Callable whose work depends on kind. 0 allocates the next alarm manager id. 1 finds the best
 * contact for a phone number. 2 gives the region label of a parsed number. 3 parses a number and
 * gives its region label only when it is valid. 4 runs a Task. 5 checks for a crash marker. Any
 * other kind gives the crash-reporting settings.
 */
public final class CacheLoader implements Callable {
    public final int kind;
    /**
     * Cast per kind: a DatabaseHolder for 0, a String for 1, a parsed PhoneNumber for 2, a
     * CharSequence for 3, a Task for 4, a CrashlyticsCore for 5 and a SettingsController for any
     * other kind.
     */
    public final Object target;

    public CacheLoader(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                WorkDatabase database = ((DatabaseHolder) this.target).database;
                Long stored = database.preferenceDao().getLongValue("next_alarm_manager_id");
                // A missing preference counts as 0, and the stored long is narrowed to int.
                int current = stored != null ? (int) stored.longValue() : 0;
                // Wraps to 0 after Integer.MAX_VALUE instead of overflowing to a negative value;
                // for example, a stored 7 returns 7 and leaves 8 for the next call.
                int next = current != Integer.MAX_VALUE ? current + 1 : 0;
                database.preferenceDao().insertPreference(new Preference("next_alarm_manager_id", (long) next));
                return current;
            }
            case 1: {
                String query = AccountUtils.normalizeNumber((String) this.target);
                ContactInfo result = null;
                ObjectList matches;
                // An empty normalized query matches nothing, so the method returns null without
                // querying the provider.
                if (query.length() == 0) {
                    matches = ObjectListKt.emptyObjectList();
                } else {
                    // Asks only for phone rows whose data1 is set, and every returned row is
                    // scored in the loop below, so the cost grows with the number of stored phone
                    // numbers.
                    Cursor cursor = MyApp.appContext.getContentResolver()
                            .query(ContactsContract.Data.CONTENT_URI, AccountUtils.PHONE_PROJECTION,
                            "mimetype='vnd.android.cursor.item/phone_v2' and not (data1 is null or data1='')",
                            null, "in_visible_group=0", null);
                    if (cursor == null) {
                        matches = ObjectListKt.emptyObjectList();
                    } else {
                        try {
                            int count = cursor.getCount();
                            if (count == 0) {
                                matches = ObjectListKt.emptyObjectList();
                            } else {
                                matches = new MutableObjectList(count);
                                long now = System.currentTimeMillis();
                                while (cursor.moveToNext()) {
                                    // Column 6 is normalized the same way as the query so that
                                    // matchScore compares two numbers in the same form.
                                    int score = AccountUtils.matchScore(query, AccountUtils.normalizeNumber(cursor.getString(6)));
                                    // -1 is an exact match; other scores below 5 are skipped
                                    if (score != -1 && score < 5) {
                                        continue;
                                    }
                                    String lookupKey = cursor.getString(3);
                                    int hashCode = lookupKey.hashCode();
                                    // Contacts are cached by the hash of their lookup key; a
                                    // cached entry is reused only while its ChangeTracker reports
                                    // no change, otherwise the row is rebuilt and registered
                                    // again.
                                    ChangeTracker cached = ImageCache.listeners.map.get(hashCode);
                                    ContactInfo contact;
                                    if (cached != null && !cached.hasChanged()) {
                                        contact = cached.contact;
                                    } else {
                                        contact = null;
                                    }
                                    if (contact == null) {
                                        long contactId = cursor.getLong(5);
                                        int primaryFlag = cursor.getInt(1);
                                        // Yields the flag passed to ContactInfo: 2 when columns 1
                                        // and 4 are both positive, 1 when only column 1 is
                                        // positive, and 0 otherwise; for example, 1 and 0 give 1.
                                        // Column 4 is read only when column 1 is positive.
                                        int secondaryFlag = primaryFlag > 0 ? cursor.getInt(4) : 0;
                                        contact = new ContactInfo(contactId, lookupKey, cursor.getString(0),
                                                primaryFlag > 0 ? secondaryFlag > 0 ? 2 : 1 : 0, now,
                                                cursor.getInt(2));
                                        ImageCache.register(hashCode, contact);
                                    }
                                    ContactMatch match = new ContactMatch(contact, score);
                                    if (score == -1) {
                                        // An exact match replaces every partial match
                                        Arrays.fill(matches.content, 0, matches._size, null);
                                        matches._size = 0;
                                        ((MutableObjectList) matches).add(match);
                                        break;
                                    }
                                    ((MutableObjectList) matches).add(match);
                                }
                            }
                        } catch (Throwable e) {
                            // Closes the cursor with the thrown error passed as the cause, then
                            // rethrows it; the normal path closes the cursor after the try with no
                            // cause.
                            try {
                                throw e;
                            } finally {
                                CloseableKt.closeFinally(cursor, e);
                            }
                        }
                        CloseableKt.closeFinally(cursor, null);
                    }
                }
                // Picks the highest score and keeps the first one on ties because the comparison
                // is strict; for example, scores 5, 7, 7 pick index 1. After an exact match the
                // list holds only that entry, so it takes the size-1 path.
                if (!matches.isEmpty()) {
                    int size = matches._size;
                    if (size == 1) {
                        result = ((ContactMatch) matches.first()).contact;
                    } else {
                        Object[] content = matches.content;
                        int bestIndex = 0;
                        int bestScore = 0;
                        for (int i = 0; i < size; i++) {
                            int score = ((ContactMatch) content[i]).score;
                            if (bestScore < score) {
                                bestIndex = i;
                                bestScore = score;
                            }
                        }
                        result = ((ContactMatch) matches.get(bestIndex)).contact;
                    }
                }
                return result;
            }
            case 2:
                return PhoneNumbers.getRegionCode((Phonenumber.PhoneNumber) this.target);
            case 3: {
                String region = DialerUtils.countryIso;
                // Falls back to initCountryIso when no country code is cached yet.
                String effectiveRegion = region == null ? DialerUtils.initCountryIso() : region;
                Phonenumber.PhoneNumber number = PhoneNumbers.parseNumber((CharSequence) this.target, effectiveRegion);
                // Gives an empty string, not null, when parsing fails or the number is not valid
                // for the phone number utility.
                return number != null && MyApp.getPhoneNumberUtil().isValidNumber(number) ? PhoneNumbers.getRegionCode(number) : "";
            }
            case 4:
                return ((Task) this.target).compute();
            case 5:
                // The crash-marker check lives in the package-private CrashlyticsController; the
                // core answers it through its public method.
                return ((CrashlyticsCore) this.target).didCrashOnPreviousExecution();
            default:
                // The settings request and its call are private to SettingsController; its public
                // method gives the settings it loaded.
                return ((SettingsController) this.target).getSettingsSync();
        }
    }
}
