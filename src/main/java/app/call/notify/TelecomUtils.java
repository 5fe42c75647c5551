/*
 * Static helpers that read the call screen's colour resources and forward single calls to the
 * telecom, text layout and StrictMode APIs.
 */
package app.call.notify;

import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.telecom.VideoProfile;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;

import zendevex.zendevex.R;

public abstract class TelecomUtils {

  public static int getAnswerColor(Resources resources) {
      // A null theme resolves the colour without theme attributes.
      return resources.getColor(R.color.call_answer, null);
  }

  public static int getDeclineColor(Resources resources) {
      return resources.getColor(R.color.call_decline, null);
  }

  public static int getMissedColor(Context context) {
    return context.getColor(R.color.call_missed);
  }

  public static void answerCall(Call call) {
      // Answers as audio only, never with video.
      call.answer(VideoProfile.STATE_AUDIO_ONLY);
  }

  public static int getIncomingDayColor(Context context) {
    return context.getColor(R.color.call_incoming_day);
  }

  public static void selectPhoneAccount(Call call, PhoneAccountHandle phoneAccountHandle) {
      // The false argument selects the account for this call without making it the default.
      call.phoneAccountSelected(phoneAccountHandle, false);
  }

  public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic textDirectionHeuristic) {
      builder.setTextDirection(textDirectionHeuristic);
  }

  public static int getIncomingColor(Context context) {
      return context.getColor(R.color.call_incoming);
  }

  /** Colour of the ongoing-call notification. */
  public static int ongoingColorFromContext(Context context) {
      return context.getColor(R.color.ongoing_call);
  }

  public static void enableResourceMismatchCheck(StrictMode.ThreadPolicy.Builder builder) {
      // Only adds resource-mismatch detection to the builder; the caller still builds and applies
      // the policy.
      builder.detectResourceMismatches();
  }

}
