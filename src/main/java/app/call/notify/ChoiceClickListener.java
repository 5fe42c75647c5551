package app.call.notify;

import android.os.Build;
import android.telecom.PhoneAccountHandle;
import android.telephony.SmsManager;
import android.view.View;

import app.dialer.AccountUtils;

import androidx.fragment.app.FragmentActivity;

import compat.AndroidCompat;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.phone.ChooseQuickSms;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.SimChooser;

import app.telecom.CallStates;
import reporting.ErrorReporter;

/**
 * One listener class for two screens: kind 0 is a quick-reply SMS choice, any other value is a SIM
 * account choice. The host and payload types must match the kind.
 */
public final class ChoiceClickListener implements View.OnClickListener {
  public final int kind;

  public final FragmentActivity host;
  public final Object payload;

  public ChoiceClickListener(FragmentActivity activityHost, Object payload, int kind) {
    this.kind = kind;
    this.host = activityHost;
    this.payload = payload;
  }

  @Override
  public final void onClick(View view) {
    switch (this.kind) {
      case 0:
        ChooseQuickSms chooseQuickSms = (ChooseQuickSms) this.host;
        String str = (String) this.payload;
        CallTracker callWrapper = chooseQuickSms.call;
        if (callWrapper == null) {
          chooseQuickSms.finish();
        } else {
          // A ringing call is rejected with the message as its reply text. Otherwise an SMS is
          // sent to the call's number, and if sending fails the SMS app is opened as a fallback.
          if (AndroidCompat.isIncomingState(CallStates.getState(callWrapper.call))) {
            CallRejector.rejectCallWithMessage(callWrapper.call, str);
          } else {
            String str2 = callWrapper.number;
            // With no number nothing is sent, but the screen still closes.
            if (!str2.isEmpty()) {
              try {
                SmsManager smsManager = Build.VERSION.SDK_INT >= 31 ? MyApp.appContext.getSystemService(SmsManager.class) : SmsManager.getDefault();
                smsManager.sendTextMessage(str2, null, str, null, null);
                AccountUtils.showMessage(2131820568, null);
              } catch (Exception e) {
                AccountUtils.openSmsApp(str2, str);
                AccountUtils.showMessage(2131820598, null);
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
        CallTracker findRingingCall = InCallServiceImpl.findAccountSelectingCall();
        if (findRingingCall == null) {
          simChooser.finish();
        } else if (findRingingCall.call.getDetails() == null) {
          simChooser.finish();
        } else {
          // accountChosen is set before finish so the chooser knows an account was picked;
          // otherwise it just closes.
          simChooser.keepCallOnStop = true;
          TelecomUtils.selectPhoneAccount(findRingingCall.call, phoneAccountHandle);
          simChooser.finish();
        }
        break;
    }
  }
}
