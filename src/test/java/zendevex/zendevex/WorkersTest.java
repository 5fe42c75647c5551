/*
 * Drives two WorkManager jobs end to end. The cache cleanup must delete a file older than its
 * one-day limit, keep a new one and enqueue a fresh cleanup under the same unique name. Number
 * formatting, queued when the in-call service is unbound, must leave the call log unformatted
 * until call-log permissions are granted, then fill it. Before each test, providers are registered
 * and WorkManager is switched to its test setup through Seeds. run finds unique work by name,
 * marks its delay and constraints as met through the TestDriver, and waits until it has finished
 * or is gone.
 */
package zendevex.zendevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog.Calls;
import android.telecom.InCallService;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Seeds;
import provider.Providers;
import zendevex.zendevex.phone.InCallServiceImpl;

/** The cache cleanup and the call-log number formatting, run through WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void start() {
    Providers.register();
    Seeds.testWorkManager(app);
  }

  @Test
  public void cleanupDeletesOldFilesAndFormattingFillsTheCallLog() throws Exception {
    File old = new File(app.getCacheDir(), "old.vcf");
    File fresh = new File(app.getCacheDir(), "new.vcf");
    assertTrue(old.createNewFile() && fresh.createNewFile());
    // 2 * 86,400,000 ms is two days, older than the 86,400,000 ms (one day) limit given to the
    // cleanup, so only old.vcf qualifies.
    old.setLastModified(System.currentTimeMillis() - 2 * 86_400_000L);
    // As a shared vCard schedules it.
    WorkCleanCache.scheduleCleanup(86_400_000L, true);
    UUID cleanup = run("WorkCleanCache");
    assertFalse(old.exists());
    assertTrue(fresh.exists());
    // The unique work now has a different id from the run that just finished, which shows the
    // cleanup enqueued its next run.
    assertNotEquals(cleanup, Seeds.enqueued(app, "WorkCleanCache").getId());

    ContentResolver resolver = app.getContentResolver();
    for (String number : new String[] {"4155550121", "4155550122", "4155550123"}) {
      ContentValues values = new ContentValues();
      values.put(Calls.NUMBER, number);
      values.put(Calls.TYPE, Calls.INCOMING_TYPE);
      resolver.insert(Calls.CONTENT_URI, values);
    }
    // The in-call service queues the formatting when telecom unbinds it.
    Robolectric.buildService(InCallServiceImpl.class, new Intent(InCallService.SERVICE_INTERFACE)).create().bind().unbind();
    run("WorkFormatNumbers");
    // Without call-log permissions the work still finishes, but all three rows keep a null
    // CACHED_FORMATTED_NUMBER; Arrays.asList is used because List.of rejects nulls.
    assertEquals(Arrays.asList(null, null, null), formattedNumbers(resolver));

    shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
    // The service is bound and unbound again so that a second formatting run is queued, now with
    // permissions held.
    Robolectric.buildService(InCallServiceImpl.class, new Intent(InCallService.SERVICE_INTERFACE)).create().bind().unbind();
    run("WorkFormatNumbers");
    assertEquals(List.of("(415) 555-0121", "(415) 555-0122", "(415) 555-0123"), formattedNumbers(resolver));
  }

  /**
   * Waits for the unique work to be queued, lets its delay pass and its constraints hold, and
   * waits for it to finish (WorkManager runs it on its own task thread).
   */
  private UUID run(String name) throws Exception {
    Seeds.until(() -> Seeds.enqueued(app, name) != null);
    UUID id = Seeds.enqueued(app, name).getId();
    TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
    // A delay that has passed and constraints that hold are both needed before the TestDriver lets
    // WorkManager run the work.
    driver.setInitialDelayMet(id);
    driver.setAllConstraintsMet(id);
    Seeds.until(() -> finished(id));
    assertTrue(finished(id));
    return id;
  }

  private boolean finished(UUID id) {
    try {
      // a work that replaced itself is gone
      WorkInfo info = WorkManager.getInstance(app).getWorkInfoById(id).get();
      // A null info means WorkManager no longer knows the id, as with work that replaced itself;
      // isFinished covers SUCCEEDED, FAILED and CANCELLED.
      return info == null || info.getState().isFinished();
    } catch (Exception e) {
      // Turns the checked exceptions from Future.get into an unchecked error, so finished can be
      // used inside the wait lambda.
      throw new AssertionError(e);
    }
  }

  private static List<String> formattedNumbers(ContentResolver resolver) {
    List<String> numbers = new ArrayList<>();
    // Sorting by _id returns the rows in insert order, matching the order of the three numbers and
    // of the expected lists.
    try (Cursor cursor = resolver.query(Calls.CONTENT_URI, new String[] {Calls.CACHED_FORMATTED_NUMBER}, null, null, "_id")) {
      while (cursor.moveToNext()) {
        numbers.add(cursor.getString(0));
      }
    }
    return numbers;
  }
}
