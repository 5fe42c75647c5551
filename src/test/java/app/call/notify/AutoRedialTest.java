/*
 * Drives the auto-redial setting through the Telecom test helper. A busy outgoing call that never
 * connected should produce exactly one new outgoing call to the same number. A redialled call that
 * connected before being hung up, or any busy call with the setting off, should add none. The
 * shadow's list of placed calls is never cleared, so each later step checks that the count stays
 * at 1.
 */
package app.call.notify;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.ParcelableCall;
import android.telecom.TelecomManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager.OutgoingCallRecord;

import app.call.Telecom;
import app.dialer.AppSettings;

/** An outgoing call that ends busy without connecting is dialled again when set so. */
@RunWith(RobolectricTestRunner.class)
public class AutoRedialTest {

  @Test
  public void busyCallRedialedOnlyWhenOnAndNeverConnected() {
    Application app = RuntimeEnvironment.getApplication();
    // The redial goes out through TelecomManager, so the calling permission is granted before any
    // call is added.
    shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    redial(true);
    Telecom telecom = new Telecom();

    ParcelableCall.ParcelableCallBuilder busy = dial("call-1", "555-0101");
    telecom.disconnect(telecom.add("call-1", busy), busy, DisconnectCause.BUSY);
    // The busy call was never given a connect time, so it counts as never connected: one call is
    // placed, addressed as a tel: URI of the dialled number.
    assertEquals(1, placed().size());
    assertEquals("tel:555-0101", placed().get(0).address.toString());

    // The redialled call connects and is hung up: it is not dialled again.
    ParcelableCall.ParcelableCallBuilder again = dial("call-2", "555-0101");
    Call call = telecom.add("call-2", again);
    // Setting a connect time is what marks this call as connected, and that is what keeps the
    // LOCAL hang-up below from being redialled.
    telecom.update(call, again.setState(Call.STATE_ACTIVE).setConnectTimeMillis(System.currentTimeMillis()));
    telecom.disconnect(call, again, DisconnectCause.LOCAL);
    // Still 1 because the list is cumulative: the first redial is the only placed call.
    assertEquals(1, placed().size());

    // With auto-redial off a busy call stays ended.
    redial(false);
    ParcelableCall.ParcelableCallBuilder off = dial("call-3", "555-0102");
    telecom.disconnect(telecom.add("call-3", off), off, DisconnectCause.BUSY);
    assertEquals(1, placed().size());
    telecom.close();
  }

  private static ParcelableCall.ParcelableCallBuilder dial(String id, String number) {
    // An outgoing call in the dialling state; the last detail is left null.
    return Telecom.details(id, Call.STATE_DIALING, number, Call.Details.DIRECTION_OUTGOING, null);
  }

  private static List<OutgoingCallRecord> placed() {
    // Every outgoing call the shadow has recorded so far, not just the newest one.
    return shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class)).getAllOutgoingCalls();
  }

  /** The auto-redial setting as the settings screen stores it. */
  private static void redial(boolean on) {
    AppSettings.getPreferences().edit().putBoolean("AutoRedial", on).commit();
    // Reset after the commit, so the new preference value, not one left in the static field, is
    // what the next disconnect sees.
    AppSettings.autoRedial = null;
  }
}
