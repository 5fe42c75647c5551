/*
 * Checks the SIM chooser that an outgoing call in STATE_SELECT_PHONE_ACCOUNT opens. With two
 * enabled accounts registered, the chooser lists both by label. A tap on the second sends
 * phoneAccountSelected for it, and closing the chooser after the call has moved on sends no
 * disconnect. Closing it without a choice disconnects the waiting call. Telecom records each
 * request the app makes as a string in requests, and last reads the newest one.
 */
package zendevex.zendevex.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.telecom.Call;
import android.telecom.ParcelableCall;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.call.Telecom;

/** A dialled call waiting for a phone account opens the SIM chooser. */
@RunWith(RobolectricTestRunner.class)
public class SimChooserTest {

  @Test
  public void chosenSimGoesOnAndNoChoiceHangsUp() {
    Application app = RuntimeEnvironment.getApplication();
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    TelecomManager telecomManager = app.getSystemService(TelecomManager.class);
    PhoneAccountHandle[] sims = new PhoneAccountHandle[2];
    for (int i = 0; i < 2; i++) {
      // Both handles share one component and differ only in their ids, sim1 and sim2.
      sims[i] = new PhoneAccountHandle(new ComponentName("com.android.phone", "Telephony"), "sim" + (i + 1));
      // The labels "SIM 1" and "SIM 2" are what the chooser's rows must show.
      telecomManager.registerPhoneAccount(PhoneAccount.builder(sims[i], "SIM " + (i + 1))
          .setCapabilities(PhoneAccount.CAPABILITY_CALL_PROVIDER).build());
      shadowOf(telecomManager).enablePhoneAccount(sims[i], true);
    }
    Telecom telecom = new Telecom();

    ParcelableCall.ParcelableCallBuilder details = Telecom.details("call-1",
        Call.STATE_SELECT_PHONE_ACCOUNT, "555-0101", Call.Details.DIRECTION_OUTGOING, null);
    // Adding the call in the selection state is what starts the chooser activity that open looks
    // for.
    Call call = telecom.add("call-1", details);
    ActivityController<SimChooser> chooser = open();
    // The content view's first child holds one TextView row per account, in registration order.
    ViewGroup rows = (ViewGroup) ((ViewGroup) chooser.get().findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("SIM 1", ((TextView) rows.getChildAt(0)).getText().toString());
    assertEquals("SIM 2", ((TextView) rows.getChildAt(1)).getText().toString());
    rows.getChildAt(1).performClick();
    // Expected: method name, call id, the chosen handle, and false for phoneAccountSelected's
    // setDefault argument.
    assertEquals("phoneAccountSelected call-1 " + sims[1] + " false", last(telecom));
    // The call leaves the selection state with sims[1] as its account before the chooser is
    // closed, as after a real choice.
    telecom.update(call, details.setState(Call.STATE_DIALING).setAccountHandle(sims[1]));
    chooser.pause().stop().destroy();
    assertFalse(last(telecom).startsWith("disconnectCall"));

    // Leaving the chooser without a choice hangs the waiting call up.
    telecom.add("call-2", Telecom.details("call-2",
        Call.STATE_SELECT_PHONE_ACCOUNT, "555-0102", Call.Details.DIRECTION_OUTGOING, null));
    open().pause().stop().destroy();
    assertEquals("disconnectCall call-2", last(telecom));
    telecom.close();
  }

  /** The chooser as the call started it. */
  private static ActivityController<SimChooser> open() {
    Intent intent;
    // Skips any other activities started before the chooser; if none is left,
    // getNextStartedActivity gives null and the loop throws a NullPointerException.
    do {
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    } while (!intent.getComponent().getClassName().equals(SimChooser.class.getName()));
    return Robolectric.buildActivity(SimChooser.class, intent).setup();
  }

  private static String last(Telecom telecom) {
    // Throws IndexOutOfBoundsException if no request has been recorded yet.
    return telecom.requests.get(telecom.requests.size() - 1);
  }
}
