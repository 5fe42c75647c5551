/*
 * Under the "night" qualifier the main screen's decor background and title take the night colours.
 * A ringing call's full-screen in-call screen takes them as well. After the qualifier is switched
 * to "notnight", a pause and resume must recolour the same activity instance rather than recreate
 * it. @Before resets the cached night mode, registers the provider and grants permissions.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.os.Looper;
import android.telecom.Call;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.Seeds;
import app.call.Telecom;
import app.widget.decor.ColorPairDrawable;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.phone.TelephoneActivity;

/**
 * The main screen takes the system's night mode, and recolours in place when it ends; the
 * in-call screen's texts take it too.
 */
@RunWith(RobolectricTestRunner.class)
public class DayNightThemeTest {
  /**
   * The application whose shadow gets the permissions and whose launch intent starts the main
   * screen.
   */
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void followSystem() {
    // The setting is cached: read it again (default: follow the system).
    AppSettings.nightMode = Integer.MIN_VALUE;
    Providers.register();
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.GET_ACCOUNTS);
  }

  @Test
  @Config(qualifiers = "night")
  public void mainScreenFollowsNightMode() {
    ActivityController<ActivityTabs> controller = Robolectric.buildActivity(ActivityTabs.class,
        app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    ActivityTabs activity = controller.get();
    // currentColor is the colour the drawable is drawing now, so it is compared directly with the
    // theme's colours.
    ColorPairDrawable background = (ColorPairDrawable) activity.getWindow().getDecorView().getBackground();
    TextView title = activity.findViewById(R.id.textViewEmojiAnim);
    assertEquals(ThemeColors.nightBackgroundColor, background.currentColor);
    assertEquals(ThemeColors.nightTextColor, title.getCurrentTextColor());

    // A call rings: the in-call screen's texts (caller, silence action) take the night colour too.
    Telecom telecom = new Telecom();
    // The call is added as ringing and incoming; the app's call service then posts a foreground
    // notification.
    telecom.add("call-1", Telecom.details("call-1", Call.STATE_RINGING, "555-0101", Call.Details.DIRECTION_INCOMING, null));
    // The notification is posted asynchronously, so poll for it.
    Seeds.until(() -> shadowOf(telecom.service).getLastForegroundNotification() != null);
    Notification ringing = shadowOf(telecom.service).getLastForegroundNotification();
    // The saved intent of the notification's full-screen PendingIntent starts the in-call screen
    // as the system would.
    ActivityController<TelephoneActivity> call = Robolectric.buildActivity(TelephoneActivity.class,
        shadowOf(ringing.fullScreenIntent).getSavedIntent()).setup();
    assertEquals(ThemeColors.nightTextColor, ((TextView) call.get().findViewById(R.id.text_subtitle)).getCurrentTextColor());
    assertEquals(ThemeColors.nightTextColor, ((TextView) call.get().findViewById(R.id.actionbar_silence)).getCurrentTextColor());
    // The call screen and call are torn down before the qualifier changes, so only the main screen
    // is affected.
    call.destroy();
    telecom.close();

    // Changes the configuration Robolectric reports to the app.
    RuntimeEnvironment.setQualifiers("notnight");
    // Only pause and resume, not recreate, so assertSame below shows the recolouring happened in
    // place.
    controller.pause().resume();
    // Advances the main looper by 500 ms so delayed recolouring work runs.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertSame(activity, controller.get());
    assertEquals(ThemeColors.dayBackgroundColor, background.currentColor);
    assertEquals(ThemeColors.dayTextColor, title.getCurrentTextColor());
    controller.destroy();
  }
}
