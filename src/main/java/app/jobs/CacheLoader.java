package app.jobs;

import app.dialer.AccountUtils;
import app.dialer.ChangeTracker;
import app.dialer.ContactInfo;
import app.dialer.ContactMatch;
import app.dialer.ImageCache;
import app.dialer.PhoneNumbers;
import app.tasks.Task;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.work.impl.WorkDatabase;

import zendevex.zendevex.MyApp;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import v0.F_2;

/**
 * Callable whose work depends on kind. 0 allocates the next alarm manager id. 1 finds the best
 * contact for a phone number. 2 formats a parsed number. 3 parses and formats only known numbers.
 * 4 runs a Task. 5 checks for a crash marker. Any other kind fetches settings JSON.
 */
public final class CacheLoader implements Callable {
    public final int kind;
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
                Long stored = database.l().u("next_alarm_manager_id");
                int current = stored != null ? (int) stored.longValue() : 0;
                // Wraps to 0 after Integer.MAX_VALUE. Unlike the job scheduler id, this value gets
                // no range reset.
                int next = current != Integer.MAX_VALUE ? current + 1 : 0;
                database.l().v(new E0.d_2("next_alarm_manager_id", (long) next));
                return current;
            }
            case 1: {
                String query = AccountUtils.normalizeNumber((String) this.target);
                ContactInfo result = null;
                o.r_2 matches;
                // An empty normalized number skips the contacts query, and the result is null.
                if (query.length() == 0) {
                    matches = o.s_2.b;
                } else {
                    Cursor cursor = MyApp.context.getContentResolver()
                            .query(ContactsContract.Data.CONTENT_URI, AccountUtils.PHONE_PROJECTION,
                            "mimetype='vnd.android.cursor.item/phone_v2' and not (data1 is null or data1='')",
                            null, "in_visible_group=0", null);
                    if (cursor == null) {
                        matches = o.s_2.b;
                    } else {
                        try {
                            int count = cursor.getCount();
                            if (count == 0) {
                                matches = o.s_2.b;
                            } else {
                                matches = new o.r_2(count);
                                long now = System.currentTimeMillis();
                                while (cursor.moveToNext()) {
                                    // Column indices here and below follow the order of
                                    // PHONE_PROJECTION. Column 6 holds the number compared with
                                    // the query.
                                    int score = AccountUtils.matchScore(query, AccountUtils.normalizeNumber(cursor.getString(6)));
                                    // -1 is an exact match; other scores below 5 are skipped
                                    if (score != -1 && score < 5) {
                                        continue;
                                    }
                                    String lookupKey = cursor.getString(3);
                                    int hashCode = lookupKey.hashCode();
                                    ChangeTracker cached = (ChangeTracker) ((ConcurrentHashMap) ImageCache.entries.map).get(hashCode);
                                    ContactInfo contact;
                                    // An unexpired cached entry is reused. Otherwise the row
                                    // builds a new ContactInfo and puts it in the cache under the
                                    // lookup key's hash.
                                    if (cached != null && !cached.isExpired()) {
                                        contact = cached.contact;
                                    } else {
                                        contact = null;
                                    }
                                    if (contact == null) {
                                        long contactId = cursor.getLong(5);
                                        int primaryFlag = cursor.getInt(1);
                                        // The flag passed on is 0 without the primary flag, 1 with
                                        // it alone and 2 with both.
                                        int secondaryFlag = primaryFlag > 0 ? cursor.getInt(4) : 0;
                                        contact = new ContactInfo(contactId, lookupKey, cursor.getString(0),
                                                primaryFlag > 0 ? secondaryFlag > 0 ? 2 : 1 : 0, now,
                                                cursor.getInt(2));
                                        ImageCache.put(hashCode, contact);
                                    }
                                    ContactMatch match = new ContactMatch(contact, score);
                                    if (score == -1) {
                                        // An exact match replaces every partial match
                                        Arrays.fill(matches.a, 0, matches.b, null);
                                        matches.b = 0;
                                        matches.b(match);
                                        // Ends the scan, so the list holds only the exact match
                                        // and it is returned directly.
                                        break;
                                    }
                                    matches.b(match);
                                }
                            }
                        } catch (Throwable e1) {
                            try {
                                throw e1;
                            } finally {
                                // The cursor is closed on both paths, and the original exception
                                // is rethrown.
                                F_2.l(cursor, e1);
                            }
                        }
                        F_2.l(cursor, null);
                    }
                }
                // With no matches, result stays null.
                if (!matches.i()) {
                    int size = matches.b;
                    if (size == 1) {
                        result = ((ContactMatch) matches.f()).contact;
                    } else {
                        Object[] content = matches.a;
                        // The highest score wins. Ties keep the earliest row, since only a
                        // strictly greater score moves the index.
                        int bestIndex = 0;
                        int bestScore = 0;
                        for (int i = 0; i < size; i++) {
                            int score = ((ContactMatch) content[i]).score;
                            if (bestScore < score) {
                                bestIndex = i;
                                bestScore = score;
                            }
                        }
                        result = ((ContactMatch) matches.g(bestIndex)).contact;
                    }
                }
                return result;
            }
            case 2:
                return PhoneNumbers.format((d2.j_2) this.target);
            case 3: {
                String region = AccountUtils.region;
                // Falls back to the default region when none is set.
                String effectiveRegion = region == null ? AccountUtils.getDefaultRegion() : region;
                d2.j_2 number = PhoneNumbers.parse((CharSequence) this.target, effectiveRegion);
                // Unparseable or unknown numbers give an empty string, not null.
                return number != null && MyApp.getInstance().isKnownNumber(number) ? PhoneNumbers.format(number) : "";
            }
            case 4:
                return ((Task) this.target).compute();
            case 5: {
                m1.n_2 controller = (m1.n_2) ((E0.q_2) this.target).f;
                n1.c_2.a();
                E0.l_2 marker = controller.c;
                String markerName = (String) marker.b;
                s1.c_2 fileStore = (s1.c_2) marker.c;
                boolean exists = new File((File) fileStore.c, markerName).exists();
                // True when the marker file exists, or when it is absent but the session id is
                // non-null and accepted by controller.j.c.
                boolean found = true;
                if (!exists) {
                    String sessionId = controller.e();
                    if (sessionId == null || !controller.j.c(sessionId)) {
                        found = false;
                    }
                } else {
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", "Found previous crash marker.", null);
                    }
                    String name = (String) marker.b;
                    // The marker is deleted once found, so a later call finds it only if it has
                    // been written again.
                    new File((File) fileStore.c, name).delete();
                }
                return found;
            }
            default: {
                K0.s_2 settingsSource = (K0.s_2) ((E0.e) this.target).d;
                u1.c_2 requestData = (u1.c_2) settingsSource.b;
                K2.w_2 settingsCall = (K2.w_2) settingsSource.f;
                String url = settingsCall.c;
                n1.c_2.b();
                JSONObject object = null;
                // An IOException is logged and gives null. Other exceptions propagate to the
                // caller.
                try {
                    HashMap queryParams = K2.w_2.h(requestData);
                    E0.m_2 request = new E0.m_2(url, queryParams);
                    HashMap headers = (HashMap) request.e_2;
                    headers.put("User-Agent", "Crashlytics Android SDK/19.4.0");
                    headers.put("X-CRASHLYTICS-DEVELOPER-TOKEN", "YOUR_DEVELOPER_TOKEN");
                    K2.w_2.e(request, requestData);
                    String message = "Requesting settings from " + url;
                    // The messages are always built but only written when the tag is loggable at
                    // DEBUG (3) or VERBOSE (2).
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", message, null);
                    }
                    String paramsMessage = "Settings query params were: " + queryParams;
                    if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                        Log.v("FirebaseCrashlytics", paramsMessage, null);
                    }
                    object = settingsCall.i(request.k());
                } catch (IOException e1) {
                    Log.e("FirebaseCrashlytics", "Settings request failed.", e1);
                }
                return object;
            }
        }
    }
}
