/*
 * Starts the launcher activity under PhoneRunner, so the manifest's providers run at application
 * setup, and checks what that start leaves: three notification channels, a configured EmojiCompat
 * whose load has begun, a FragmentHello fragment and a visible dialer_permissions view.
 */
package zendevex.zendevex;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.emoji2.text.EmojiCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import provider.Providers;
import zendevex.zendevex.contacts.ActivityTabs;

@RunWith(AppStart.PhoneRunner.class)
public class AppStartTest {

  @Test
  public void launcherStartSetsUpChannelsEmojiAndHelloScreen() {
    Providers.register();
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

    ActivityTabs activity = Robolectric.buildActivity(ActivityTabs.class, launch).setup().get();

    NotificationManager notifications = context.getSystemService(NotificationManager.class);
    // The channel id doubles as the assertion message, so a failure names the missing channel.
    for (String channel : new String[] {"ACTIVE_CALLS", "ONGOING_CALLS", "MISSED_CALLS"}) {
      assertNotNull(channel, notifications.getNotificationChannel(channel));
    }
    assertTrue(EmojiCompat.isConfigured());
    // StartupObserver, added by the InitializationProvider, starts the load once the activity starts.
    assertNotEquals(EmojiCompat.LOAD_STATE_DEFAULT, EmojiCompat.get().getLoadState());
    assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("FragmentHello"));
    // isShown is true only if the view is attached and it and all its ancestors are VISIBLE.
    assertTrue(activity.findViewById(R.id.dialer_permissions).isShown());
  }
}
