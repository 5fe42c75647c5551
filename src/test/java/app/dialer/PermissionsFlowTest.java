/*
 * Walks the first launch. The app is started from its launcher intent, which shows the hello
 * screen; that screen's permissions button opens the permissions screen, where each row asks the
 * system for one thing; after grants, back leads to the contacts screen. Robolectric records
 * permission requests and started activities instead of showing system prompts, so the test reads
 * those records back and grants the permissions itself.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.role.RoleManager;
import android.content.Context;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/** Hello screen, permissions screen (requests, dialer role), then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsFlowTest {

  @Test
  public void helloPermissionsGrantBackShowsContacts() {
    Providers.register();
    Context context = RuntimeEnvironment.getApplication();
    // Starts from the package's launcher intent with no permissions granted yet, so the hello
    // screen is what appears.
    ActivityTabs activity = Robolectric.buildActivity(ActivityTabs.class, context.getPackageManager()
        .getLaunchIntentForPackage(context.getPackageName())).setup().get();
    FragmentManager fm = activity.getSupportFragmentManager();

    activity.findViewById(R.id.dialer_permissions).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNotNull(fm.findFragmentByTag("FragmentPermissions"));
    assertTrue(activity.findViewById(R.id.permission_contacts_frame).isShown());

    activity.findViewById(R.id.permission_contacts_frame).performClick();
    // Reads the last request recorded on the activity's shadow and checks only the first
    // permission it names.
    assertEquals(Manifest.permission.READ_CONTACTS,
        shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    activity.findViewById(R.id.preference_frame).performClick();
    assertEquals(RoleManager.ACTION_REQUEST_ROLE,
        shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

    // Grants the three contacts-related permissions directly, because the recorded request is
    // never answered.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    activity.getOnBackPressedDispatcher().onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(fm.findFragmentByTag("FragmentHello"));
    assertNotNull(fm.findFragmentByTag("FragmentContactsNew"));
  }
}
