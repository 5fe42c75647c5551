/*
 * Screens calls before they ring. Outgoing calls pass at once. An incoming call is disallowed
 * without a notification when the empty-numbers block setting covers its case, and is otherwise
 * allowed with a default response.
 */
package zendevex.zendevex.phone;

import app.dialer.AppSettings;
import app.jobs.JobBuilderHelper;

import app.telecom.CallStates;

import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.Connection;

public final class ScreeningServiceImpl extends CallScreeningService {
  @Override public final void onScreenCall(Call.Details details) {
    var builder = JobBuilderHelper.newCallResponseBuilder();
    // From API 29 outgoing calls are screened too: a call that is not incoming is allowed straight
    // away, before any blocking rule is checked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && details.getCallDirection() != Call.Details.DIRECTION_INCOMING) {
      respondToCall(details, builder.build());
      return;
    }
    // Level 1 or higher blocks failed-verification calls on API 30+, while only level 3 blocks
    // calls without a number. For example, level 2 blocks a failed call but lets an empty number
    // ring, and a failed call under level 0 falls through to the empty-number check.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
      details.getCallerNumberVerificationStatus() == Connection.VERIFICATION_STATUS_FAILED &&
      AppSettings.getEmptyNumbersBlock() >= 1) {
      JobBuilderHelper.setDisallowCall(builder);
      JobBuilderHelper.setSkipNotification(builder);
    } else {
      var callerNumber = CallStates.getNumber(details);
      if ((callerNumber == null || callerNumber.isEmpty()) && AppSettings.getEmptyNumbersBlock() == 3) {
        JobBuilderHelper.setDisallowCall(builder);
        JobBuilderHelper.setSkipNotification(builder);
      }
    }
    // Every path sends exactly one response per screened call.
    respondToCall(details, builder.build());
  }
}
