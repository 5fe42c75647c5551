/*
 * Checks the two outcomes of choosing a quick reply from ChooseQuickSms, which TelephoneActivity's
 * silence button starts. With the call ringing, a reply should become a rejectCall request
 * carrying the text. Once the helper reports the call active, the same chooser intent should send
 * the reply as an SMS to the call's number. The replies come from the QuickReplySmsList
 * preference, stored as a JSON array.
 */
package app.call.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telecom.Call;
import android.telephony.SmsManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.Seeds;
import app.call.Telecom;
import app.dialer.AppSettings;
import zendevex.zendevex.R;
import zendevex.zendevex.phone.ChooseQuickSms;
import zendevex.zendevex.phone.TelephoneActivity;

/** The silence action opens the quick replies; a reply rejects a ringing call or is sent. */
@RunWith(RobolectricTestRunner.class)
public class QuickReplyTest {

  @Test
  public void replyRejectsRingingCallOrIsSent() {
    Telecom.contact("Alice Smith", "555-0101");
    AppSettings.getPreferences().edit()
        .putString("QuickReplySmsList", "[\"Can't talk now\", \"Call you back later\"]").commit();
    Telecom telecom = new Telecom();
    Call ringing = telecom.add("call-1",
        Telecom.details("call-1", Call.STATE_RINGING, "555-0101", Call.Details.DIRECTION_INCOMING, null));
    ActivityController<TelephoneActivity> screen = Robolectric.buildActivity(TelephoneActivity.class).setup();
    screen.get().findViewById(R.id.actionbar_silence).performClick();
    // The intent started by the silence click is kept and reused for both choices below.
    Intent replies = next();
    choose(replies, 2);
    // Only the latest request is checked: the reject carries the call id, true and the chosen
    // text.
    assertEquals("rejectCall call-1 true Call you back later", telecom.requests.get(telecom.requests.size() - 1));

    // Outside a ringing call the reply goes out as an SMS to the call's number.
    telecom.update(ringing,
        Telecom.details("call-1", Call.STATE_ACTIVE, "555-0101", Call.Details.DIRECTION_INCOMING, null));
    choose(replies, 1);
    SmsManager sms = RuntimeEnvironment.getApplication().getSystemService(SmsManager.class);
    assertEquals("555-0101", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
    assertEquals("Can't talk now", shadowOf(sms).getLastSentTextMessageParams().getText());
    screen.destroy();
    telecom.close();
  }

  private static Intent next() {
    Seeds.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    // The wait only peeks, and the intent is taken here once it exists.
    return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
  }

  /** Opens the quick replies and taps the row of the given reply (row 0 is the header). */
  private static void choose(Intent replies, int row) {
    Activity chooser = Robolectric.buildActivity(ChooseQuickSms.class, replies).setup().get();
    // The reply rows are children of the first view under the content frame.
    ViewGroup rows = (ViewGroup) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
    rows.getChildAt(row).performClick();
    // The chooser finishes after a choice in both outcomes.
    assertTrue(chooser.isFinishing());
  }
}
