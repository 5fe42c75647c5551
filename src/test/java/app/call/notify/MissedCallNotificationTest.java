/*
 * Exercises the missed-call notification with id 101, posted when the app gets the
 * ACTION_SHOW_MISSED_CALLS_NOTIFICATION broadcast and read from missed calls the test inserts into
 * the call log. One missed call should show the contact's name with Call and Open contact actions.
 * Three calls should be counted and grouped per number, newest first. The delete intent should
 * mark every call read, so a later broadcast posts nothing. While the user is locked a generic
 * notice is posted, and tapping it after unlock should replace it with the full one.
 */
package app.call.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.UserManager;
import android.provider.CallLog.Calls;
import android.telecom.TelecomManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Seeds;
import app.dialer.AppExecutors;

/** The missed-call notification posted on telecom's broadcast, and its dismissal. */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private NotificationManager notifications;

  @Before
  public void start() {
    // Each test starts from Seeds.restartApp, and only then are permissions granted and the
    // manager fetched.
    Seeds.restartApp(app);
    shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
        Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    notifications = app.getSystemService(NotificationManager.class);
  }

  @Test
  public void postsMissedCallsAndDismissMarksThemRead() throws Exception {
    ContentResolver resolver = app.getContentResolver();
    Seeds.contact(resolver, "Dora Missed", "+14155550181");
    long now = System.currentTimeMillis();
    // An hour ago; the later inserts are 30 and 10 minutes ago, so +14155550199 is the newest and
    // both of Dora's calls are older.
    missedCall(resolver, "+14155550181", now - 3_600_000);

    Notification one = showMissedCalls(null);
    // The title ends with a figure space (U+2007) followed by the contact's name.
    assertTrue(one.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("\u2007Dora Missed"));
    assertEquals(2, one.actions.length);
    assertEquals("Call", one.actions[0].title.toString());
    assertEquals("Open contact", one.actions[1].title.toString());

    missedCall(resolver, "+14155550181", now - 1_800_000);
    missedCall(resolver, "+14155550199", now - 600_000);
    Notification three = showMissedCalls(one);
    assertEquals("3 missed calls", three.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    CharSequence[] lines = three.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
    // Newest first; the contact's two calls share one line.
    assertEquals(2, lines.length);
    // The number without a contact is shown formatted, (415) 555-0199, on the first, newest line.
    assertTrue(lines[0].toString(), lines[0].toString().endsWith("\u2007(415) 555-0199"));
    // Dora's two calls merge into one line with the count 2 before her name.
    assertTrue(lines[1].toString(), lines[1].toString().endsWith(" (2) Dora Missed"));

    three.deleteIntent.send();
    // Sending the delete intent cancels notification 101; the wait covers the asynchronous
    // handling.
    Seeds.until(() -> shadowOf(notifications).getNotification(101) == null);
    // "is not 1" also counts rows whose is_read is NULL, so the inserted rows, which never set it,
    // only drop out once marked read.
    try (Cursor unread = resolver.query(Calls.CONTENT_URI, null, "is_read is not 1", null, null)) {
      assertEquals(0, unread.getCount());
    }
    app.sendBroadcast(new Intent(TelecomManager.ACTION_SHOW_MISSED_CALLS_NOTIFICATION).setPackage(app.getPackageName()));
    // The absence of a notification cannot be waited for directly, so the test advances the main
    // looper and then waits for the serial executor to go idle before checking.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    Seeds.until(() -> AppExecutors.serialExecutor.active == null);
    assertNull(shadowOf(notifications).getNotification(101));
  }

  @Test
  public void lockedNoticeTappedAfterUnlockShowsTheCall() throws Exception {
    ContentResolver resolver = app.getContentResolver();
    Seeds.contact(resolver, "Dora Missed", "+14155550181");
    missedCall(resolver, "+14155550181", System.currentTimeMillis() - 60_000);
    // Locked before the broadcast, so the notice is built as if for a locked user.
    shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(false);
    Notification locked = showMissedCalls(null);
    assertEquals("Missed call", locked.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

    shadowOf(app.getSystemService(UserManager.class)).setUserUnlocked(true);
    locked.contentIntent.send();
    // A reference comparison: it waits for a different Notification object under id 101, not one
    // with new text.
    Seeds.until(() -> shadowOf(notifications).getNotification(101) != locked);
    assertTrue(shadowOf(notifications).getNotification(101).extras.getCharSequence(Notification.EXTRA_TITLE)
        .toString().endsWith("\u2007Dora Missed"));
  }

  private Notification showMissedCalls(Notification previous) {
    app.sendBroadcast(new Intent(TelecomManager.ACTION_SHOW_MISSED_CALLS_NOTIFICATION).setPackage(app.getPackageName()));
    Seeds.until(() -> {
      Notification posted = shadowOf(notifications).getNotification(101);
      // The check is by reference, so a repost under the same id counts as new; the first call
      // passes null.
      return posted != null && posted != previous;
    });
    return shadowOf(notifications).getNotification(101);
  }

  private static void missedCall(ContentResolver resolver, String number, long date) {
    ContentValues values = new ContentValues();
    values.put(Calls.NUMBER, number);
    values.put(Calls.DATE, date);
    // Only the number, date and type are set; is_read stays unset, which the unread query above
    // relies on.
    values.put(Calls.TYPE, Calls.MISSED_TYPE);
    resolver.insert(Calls.CONTENT_URI, values);
  }
}
