package zendevex.zendevex.phone;

import screening.ScreenResponses;

import app.dialer.AppSettings;

import compat.AndroidCompat;

import android.os.Build;
import android.telecom.Call;
import android.telecom.CallScreeningService;
import android.telecom.Connection;

import telephony.PhoneUtils;

/**
 * Answers every screened call exactly once, either allowing it or disallowing it without a
 * notification.
 */
public final class ScreeningServiceImpl extends CallScreeningService {
  @Override public final void onScreenCall(Call.Details details) {
    var builder = ScreenResponses.newBuilder();
    // From API 29, a call with any verification flag set is allowed straight away, before any
    // blocking rule is checked.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidCompat.getVerificationFlags(details) != 0) {
      respondToCall(details, builder.build());
      return;
    }
    // A failed number verification (API 30+) is blocked at any setting of 1 or higher. A missing
    // caller number is blocked only when the setting is exactly 3.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
      details.getCallerNumberVerificationStatus() == Connection.VERIFICATION_STATUS_FAILED &&
      AppSettings.getEmptyNumbersBlock() >= 1) {
      ScreenResponses.setDisallowCall(builder);
      ScreenResponses.setSkipNotification(builder);
    } else {
      var callerNumber = PhoneUtils.getCallerNumber(details);
      if ((callerNumber == null || callerNumber.isEmpty()) && AppSettings.getEmptyNumbersBlock() == 3) {
        ScreenResponses.setDisallowCall(builder);
        ScreenResponses.setSkipNotification(builder);
      }
    }
    respondToCall(details, builder.build());
  }
}
