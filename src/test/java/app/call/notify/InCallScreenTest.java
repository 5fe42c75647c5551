/*
 * Follows one incoming call from a seeded contact through the in-call service and
 * TelephoneActivity, using the Telecom test helper. The helper's requests list keeps each thing
 * the app asks telecom to do. The ringing call should post a foreground notification with Decline
 * and Answer, whose full-screen intent opens the screen, where the slider answers. Once the helper
 * reports the call active, the notification drops to Hang Up with a chronometer, and mute and hold
 * reach the service and the call. A second active call brings up a conference list whose merge
 * button asks for a conference. Ending both calls finishes the screen and stops the foreground
 * state.
 */
package app.call.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.ParcelableCall;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowService;

import app.Seeds;
import app.call.Telecom;
import zendevex.zendevex.R;
import zendevex.zendevex.phone.TelephoneActivity;

/** A contact's call rings, is answered, muted and held, a second call makes a conference. */
@RunWith(RobolectricTestRunner.class)
public class InCallScreenTest {

  @Test
  public void ringingAnsweredConferenceAndHungUp() {
    Telecom.contact("Alice Smith", "555-0101");
    Telecom telecom = new Telecom();
    // The mute button below only shows activated after telecom.audio() runs again, so the screen
    // learns the audio state through this call.
    telecom.audio();
    ShadowService service = shadowOf(telecom.service);

    ParcelableCall.ParcelableCallBuilder first =
        Telecom.details("call-1", Call.STATE_RINGING, "555-0101", Call.Details.DIRECTION_INCOMING, null);
    Call ringing = telecom.add("call-1", first);
    Seeds.until(() -> service.getLastForegroundNotification() != null);
    Notification notification = service.getLastForegroundNotification();
    // The test expects the call notification under id 102.
    assertEquals(102, service.getLastForegroundNotificationId());
    assertEquals("Decline", notification.actions[0].title.toString());
    assertEquals("Answer", notification.actions[1].title.toString());

    // The notification's full-screen intent opens the screen: the contact's name and the slider.
    ActivityController<TelephoneActivity> controller = Robolectric.buildActivity(TelephoneActivity.class,
        shadowOf(notification.fullScreenIntent).getSavedIntent()).setup();
    TelephoneActivity screen = controller.get();
    TextView name = screen.findViewById(R.id.text_subtitle);
    Seeds.until(() -> "Alice Smith".contentEquals(name.getText()));
    assertEquals("Alice Smith", name.getText().toString());
    ((ViewGroup) screen.findViewById(R.id.slider_accept)).getChildAt(0).performClick();
    // The request list is included in the failure message, so a mismatch shows what was actually
    // sent.
    assertTrue(telecom.requests.toString(), telecom.requests.contains("answerCall call-1 0"));

    // Telecom makes it active: an ongoing notification with a timer; the buttons reach the call
    // and the service.
    telecom.update(ringing, first.setState(Call.STATE_ACTIVE).setConnectTimeMillis(System.currentTimeMillis()));
    // The ringing notification has two actions, so a count of one signals that the ongoing
    // notification has replaced it.
    Seeds.until(() -> service.getLastForegroundNotification().actions.length == 1);
    Notification ongoing = service.getLastForegroundNotification();
    assertEquals("Hang Up", ongoing.actions[0].title.toString());
    assertTrue(ongoing.extras.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER));
    screen.findViewById(R.id.button_mute).performClick();
    assertTrue(telecom.service.getCallAudioState().isMuted());
    telecom.audio();
    // Mute is asked of the service on click, but the button only reflects it once the new audio
    // state has been delivered by telecom.audio().
    assertTrue(screen.findViewById(R.id.button_mute).isActivated());
    screen.findViewById(R.id.button_hold).performClick();
    assertTrue(telecom.requests.contains("holdCall call-1"));
    // The hold click only sends a request; the button turns activated after the helper reports
    // STATE_HOLDING.
    telecom.update(ringing, first.setState(Call.STATE_HOLDING));
    assertTrue(screen.findViewById(R.id.button_hold).isActivated());

    // A second live call shows the conference list.
    ParcelableCall.ParcelableCallBuilder second =
        Telecom.details("call-2", Call.STATE_ACTIVE, "555-0199", Call.Details.DIRECTION_OUTGOING, null)
            .setConferenceableCallIds(List.of("call-1"));
    Call other = telecom.add("call-2", second);
    ListFragment list = (ListFragment) screen.getSupportFragmentManager().findFragmentByTag("FragmentConference");
    assertNotNull(list);
    // The second call's merge button asks telecom to conference it with the first.
    int row = 0;
    while (((CallTracker) list.adapter.items.get(row)).call != other) row++;
    // The row's item_hold view is the button that acts as merge here.
    list.recyclerView.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.item_hold).performClick();
    assertTrue(telecom.requests.toString(), telecom.requests.contains("conference call-2 call-1"));

    telecom.disconnect(other, second, DisconnectCause.LOCAL);
    // Only after both calls end, the second locally and the first remotely, should the screen
    // finish.
    telecom.disconnect(ringing, first, DisconnectCause.REMOTE);
    assertTrue(screen.isFinishing());
    Seeds.until(service::isForegroundStopped);
    assertTrue(service.isForegroundStopped());
    controller.destroy();
    telecom.close();
  }
}
