/*
 * Handles a tap on a choice in one of two pickers, selected by kind. Kind 0 uses the payload text
 * as a quick reply to the quick-SMS activity's call. Any other kind applies the payload phone
 * account to the call that is waiting for one in the SIM chooser. Both branches finish the host
 * activity.
 */
package app.call.notify;

import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telephony.SmsManager;
import android.view.View;

import app.dialer.AccountUtils;

import androidx.fragment.app.FragmentActivity;

import compat.AndroidCompat;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.phone.ChooseQuickSms;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.SimChooser;

import app.telecom.CallStates;
import reporting.ErrorReporter;

public final class ChoiceClickListener implements View.OnClickListener {
  /**
   * 0 for the quick-SMS picker; any other value for the SIM chooser, with host and payload cast to
   * match.
   */
  public final int kind;

  public final FragmentActivity host;
  public final Object payload;

  public ChoiceClickListener(FragmentActivity host, Object payload, int kind) {
    this.kind = kind;
    this.host = host;
    this.payload = payload;
  }

  @Override
  public final void onClick(View view) {
    switch (this.kind) {
      case 0:
        ChooseQuickSms chooseQuickSms = (ChooseQuickSms) this.host;
        String message = (String) this.payload;
        CallTracker call = chooseQuickSms.call;
        if (call == null) {
          chooseQuickSms.finish();
        } else {
          // A call still in an incoming state is rejected with the text as its reply. Otherwise
          // the text is sent as an SMS to the parsed number; nothing is sent when the number is
          // empty.
          if (AndroidCompat.isIncomingState(CallStates.getState(call.call))) {
            CallRejector.rejectCallWithMessage(call.call, message);
          } else {
            String number = call.number;
            if (!number.isEmpty()) {
              try {
                // API 31+ gets SmsManager from the system service; older versions use the default
                // instance.
                SmsManager smsManager = Build.VERSION.SDK_INT >= 31 ? MyApp.appContext.getSystemService(SmsManager.class) : SmsManager.getDefault();
                smsManager.sendTextMessage(number, null, message, null, null);
                AccountUtils.showMessage(R.string.sms_sent, null);
              } catch (Exception e) {
                AccountUtils.openSmsApp(number, message);
                AccountUtils.showMessage(R.string.error_not_available, null);
                ErrorReporter.getInstance().report(e);
              }
            }
          }
          chooseQuickSms.finish();
        }
        break;
      default:
        PhoneAccountHandle phoneAccountHandle = (PhoneAccountHandle) this.payload;
        SimChooser simChooser = (SimChooser) this.host;
        // Finishes without selecting when no call is waiting for an account or its details are
        // null.
        CallTracker selectingCall = InCallServiceImpl.findAccountSelectingCall();
        if (selectingCall == null) {
          simChooser.finish();
        } else if (selectingCall.call.getDetails() == null) {
          simChooser.finish();
        } else {
          // keepCallOnStop is set before finish so the chooser knows an account was picked;
          // otherwise it just closes.
          simChooser.keepCallOnStop = true;
          TelecomUtils.selectPhoneAccount(selectingCall.call, phoneAccountHandle);
          simChooser.finish();
        }
        break;
    }
  }
}
