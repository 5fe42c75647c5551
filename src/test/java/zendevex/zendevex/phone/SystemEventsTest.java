/*
 * Checks how a freshly restarted app reacts to three broadcasts. A locale change renames the
 * MISSED_CALLS channel to its current-locale name, a package-replaced broadcast recreates a
 * deleted ONGOING_CALLS channel, and a default-dialer change fills the launcher activity's
 * business_status with the app label. Setup restarts the app through Seeds and waits until
 * MISSED_CALLS exists. Each broadcast is followed by a wait for its effect, because it may appear
 * only after sendBroadcast returns.
 */
package zendevex.zendevex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.Seeds;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/** Locale change and reinstall fix the channels; a new default dialer refreshes the rows. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private NotificationManager notifications;

  @Before
  public void start() {
    Seeds.restartApp(app);
    notifications = app.getSystemService(NotificationManager.class);
    Seeds.until(() -> notifications.getNotificationChannel("MISSED_CALLS") != null);
  }

  @Test
  public void channelsFollowLocaleAndReinstallAndDialerChangeRefreshesPermissions() {
    NotificationChannel missed = notifications.getNotificationChannel("MISSED_CALLS");
    // A name from another language gives the locale broadcast something to undo;
    // createNotificationChannel on an existing id updates its name.
    missed.setName("Verpasster Anruf");
    notifications.createNotificationChannel(missed);
    assertEquals("Verpasster Anruf", notifications.getNotificationChannel("MISSED_CALLS").getName().toString());
    broadcast(Intent.ACTION_LOCALE_CHANGED);
    // The default test locale must give "Missed call"; contentEquals compares it with the
    // channel's CharSequence name.
    Seeds.until(() -> "Missed call".contentEquals(notifications.getNotificationChannel("MISSED_CALLS").getName()));
    assertEquals("Missed call", notifications.getNotificationChannel("MISSED_CALLS").getName().toString());

    notifications.deleteNotificationChannel("ONGOING_CALLS");
    broadcast(Intent.ACTION_MY_PACKAGE_REPLACED);
    Seeds.until(() -> notifications.getNotificationChannel("ONGOING_CALLS") != null);
    assertNotNull(notifications.getNotificationChannel("ONGOING_CALLS"));

    ActivityController<ActivityTabs> controller = Robolectric.buildActivity(ActivityTabs.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    ActivityTabs activity = controller.get();
    activity.findViewById(R.id.dialer_permissions).performClick();
    // Runs what the click posted to the main looper; before the app becomes the default dialer the
    // status is empty.
    shadowOf(Looper.getMainLooper()).idle();
    TextView status = activity.findViewById(R.id.business_status);
    assertEquals("", status.getText().toString());
    // Makes this app the default dialer in the shadow before announcing the change.
    shadowOf(app.getSystemService(TelecomManager.class)).setDefaultDialerPackage(app.getPackageName());
    app.sendBroadcast(new Intent(TelecomManager.ACTION_DEFAULT_DIALER_CHANGED));
    CharSequence label = app.getApplicationInfo().loadLabel(app.getPackageManager());
    // The status must end up showing the application's label.
    Seeds.until(() -> label.toString().contentEquals(status.getText()));
    assertEquals(label.toString(), status.getText().toString());
    controller.destroy();
  }

  private void broadcast(String action) {
    // setPackage limits delivery to this app's own receivers.
    app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()));
  }
}
