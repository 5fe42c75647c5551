package zendevex.zendevex.phone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.ParcelableCall;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.call.Telecom;
import app.dialer.AppSettings;

/** Hidden callers are rejected (in-call service) or disallowed (screening) when blocked. */
@RunWith(RobolectricTestRunner.class)
public class CallBlockingTest {

  @Test
  public void unknownCallersBlockedOnlyWhenSetToBlock() {
    Telecom.contact("Alice Smith", "555-0101");
    // 3: block restricted, unknown and unavailable callers (as the settings screen stores it).
    assertEquals("[rejectCallWithReason hidden-3 2]", ring(3));
    // Only the incoming hidden call is disallowed; the contact's call and the outgoing hidden call
    // go through.
    assertEquals("[true, false, false]", screen(3));
    assertEquals("[]", ring(0));
    assertEquals("[false, false, false]", screen(0));
  }

  /** A hidden and a contact's call ring: what the app asks telecom to do with them. */
  private static String ring(int block) {
    AppSettings.getPreferences().edit().putInt("EmptyNumbersBlock", block).commit();
    AppSettings.emptyNumbersBlock = -1;
    Telecom telecom = new Telecom();
    for (String number : new String[] {null, "555-0101"}) {
      // The block value in the id tells the two runs' requests apart in the expected strings.
      String id = (number == null ? "hidden-" : "contact-") + block;
      ParcelableCall.ParcelableCallBuilder details =
          Telecom.details(id, Call.STATE_RINGING, number, Call.Details.DIRECTION_INCOMING, null);
      Call call = telecom.add(id, details);
      telecom.disconnect(call, details, DisconnectCause.REJECTED);
    }
    telecom.close();
    return telecom.requests.toString();
  }

  /** Telecom screens a hidden, a contact's and an outgoing hidden call: which are disallowed. */
  private static String screen(int block) {
    ScreeningServiceImpl service = Robolectric.buildService(ScreeningServiceImpl.class).create().get();
    List<Boolean> disallowed = new ArrayList<>();
    for (String number : new String[] {null, "555-0101", null}) {
      // The first two screened calls are incoming and the third is outgoing, counted by how many
      // answers are already recorded.
      int direction = disallowed.size() < 2 ? Call.Details.DIRECTION_INCOMING : Call.Details.DIRECTION_OUTGOING;
      service.onScreenCall(Call.Details.createFromParcelableCall(
          Telecom.details("screened", Call.STATE_NEW, number, direction, null).createParcelableCall()));
      // The response to the call just screened, since each onScreenCall replaces the last one.
      disallowed.add(shadowOf(service).getLastRespondToCallInput().get().getCallResponse().getDisallowCall());
    }
    return disallowed.toString();
  }
}
