package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import app.call.notify.CallNotificationManager;
import app.dialer.ContactChangeObserver;
import provider.Providers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test data written as a phone's contacts app would, and waiting for the app's loaders. */
public final class Seeds {
  private Seeds() {}

  public static long group(ContentResolver resolver, String title) {
    ContentValues values = new ContentValues();
    values.put(Groups.TITLE, title);
    values.put(Groups.GROUP_VISIBLE, 1);
    // Returns the new group's row id, the value that contact takes in groups.
    return ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, values));
  }

  /** A local contact with a name, a phone number (or none) and the groups it is a member of. */
  public static void contact(ContentResolver resolver, String name, String phone, long... groups) {
    ContentValues account = new ContentValues();
    // A null account type and name make the raw contact local, not tied to any sync account.
    account.putNull(RawContacts.ACCOUNT_TYPE);
    account.putNull(RawContacts.ACCOUNT_NAME);
    long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, account));
    data(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
    // With a null phone, no phone row is written.
    if (phone != null) {
      data(resolver, raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, phone);
    }
    for (long group : groups) {
      // The membership row keeps the group id as text.
      data(resolver, raw, GroupMembership.CONTENT_ITEM_TYPE, GroupMembership.GROUP_ROW_ID, String.valueOf(group));
    }
  }

  private static void data(ContentResolver resolver, long raw, String mimetype, String column, String value) {
    ContentValues values = new ContentValues();
    values.put(Data.RAW_CONTACT_ID, raw);
    values.put(Data.MIMETYPE, mimetype);
    values.put(column, value);
    resolver.insert(Data.CONTENT_URI, values);
  }

  /** The loaders run on background threads: lets them finish until the condition holds. */
  public static void until(BooleanSupplier condition) {
    // At most 1000 rounds. Each moves the main looper's clock 10 ms and sleeps 10 ms real time,
    // about 10 s in all. It then returns without failing, so the caller's assertion reports the
    // miss.
    for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      try {
        // The sleep gives background threads real time; idleFor only moves the looper's clock.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        // An interrupt fails the test instead of being lost.
        throw new AssertionError(e);
      }
    }
  }

  /** The view under view (itself included) that shows this text, or null. */
  public static View find(View view, String text) {
    // The whole text must match exactly after toString, not just a part of it.
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
      return view;
    }
    // Depth first in child order: the view itself is checked before its children, and the first
    // match wins.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /**
   * Runs the app's start again with this test's application: CallNotificationManager is a
   * process-wide static that would keep an earlier test's context, the contact caches too.
   */
  public static void restartApp(Application app) {
    // Cleared before onCreate so the next use makes a new one with this application.
    CallNotificationManager.instance = null;
    // Cached contacts of earlier tests (lookup keys restart at r1) are stale, as after a change.
    new ContactChangeObserver(null, 0).onChange(false, null);
    new ContactChangeObserver(null, 1).onChange(false, null);
    app.onCreate();
    Providers.register();
  }

  /** WorkManager as work-testing runs it: work runs on the calling thread once its driver lets it. */
  public static void testWorkManager(Application app) {
    WorkManagerTestInitHelper.initializeTestWorkManager(app,
        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
  }

  /** The unique work of that name that waits to run, or null. */
  public static WorkInfo enqueued(Application app, String name) {
    try {
      // get blocks until the query ends. Any failure, interruption included, fails the test.
      for (WorkInfo info : WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get()) {
        // Only ENQUEUED counts; running, blocked or finished work gives null.
        if (info.getState() == WorkInfo.State.ENQUEUED) {
          return info;
        }
      }
      return null;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
