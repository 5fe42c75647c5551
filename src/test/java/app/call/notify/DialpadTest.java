/*
 * Runs the dial pad end to end in ActivityTabs, opened by a DIAL intent over two seeded contacts.
 * Five key presses should show formatted in the number field. They should narrow the dial pad's
 * list to the single matching contact. The call button should then place an outgoing call through
 * TelecomManager. Seeds.until waits for the list update and the call placement, which are
 * asynchronous, before each check.
 */
package app.call.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;

import app.Seeds;
import app.dialer.LabelHolder;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/** A DIAL intent opens the dial pad; typed digits are formatted, find the contact, and the call button calls. */
@RunWith(RobolectricTestRunner.class)
public class DialpadTest {

  @Test
  public void typeFindAndCall() {
    // Registered before the first resolver use, so the seeded contacts and the dial pad's search
    // go through the same providers.
    Providers.register();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Seeds.contact(resolver, "Alice Smith", "555-1234");
    Seeds.contact(resolver, "Bob Jones", "555-9876");
    // Granted before the activity is built, because setup() runs creation and the first load right
    // away.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE);
    ActivityTabs activity = Robolectric.buildActivity(ActivityTabs.class, new Intent(Intent.ACTION_DIAL)).setup().get();
    DialpadFragment2 dialpad = (DialpadFragment2) activity.getSupportFragmentManager().findFragmentByTag("FragmentDialpad");
    assertNotNull(dialpad);

    for (int key : new int[] {R.id.button_digit_5, R.id.button_digit_5, R.id.button_digit_5, R.id.button_digit_1, R.id.button_digit_2}) {
      View button = activity.findViewById(key);
      // Digits are entered by toggling the pressed state rather than by clicking, so the dial pad
      // must react to the press itself.
      button.setPressed(true);
      button.setPressed(false);
    }
    EditText field = activity.findViewById(R.id.number_field);
    // The keys 5, 5, 5, 1, 2 give "555-12", with the dash added by formatting.
    assertEquals("555-12", field.getText().toString());
    Seeds.until(() -> dialpad.viewModel.adapter.getItemCount() == 1);
    assertEquals(1, dialpad.viewModel.adapter.getItemCount());
    // Only Alice's 555-1234 starts with 555-12; Bob's 555-9876 does not match.
    assertEquals("Alice Smith", ((LabelHolder) dialpad.viewModel.adapter.items.get(0)).info.displayName);

    activity.findViewById(R.id.button_call).performClick();
    ShadowTelecomManager telecom = shadowOf(activity.getSystemService(TelecomManager.class));
    Seeds.until(() -> !telecom.getAllOutgoingCalls().isEmpty());
    // The placed address keeps the number as shown in the field, dash included.
    assertEquals("tel:555-12", telecom.getOnlyOutgoingCall().address.toString());
  }
}
