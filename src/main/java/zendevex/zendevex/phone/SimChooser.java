/*
 * Activity shown while an outgoing call waits for a SIM account choice; on creation it requests
 * the phone permissions through a registered result launcher.
 */
package zendevex.zendevex.phone;

import results.ResultCallback;

import app.contacts.ui.ResultContracts;

import app.dialer.AccountUtils;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public final class SimChooser extends FragmentActivity {
  public static final int NONE = 0;
  public boolean keepCallOnStop;
  @Override public final void onCreate(Bundle savedData) {
    AccountUtils.configureWindow(getWindow());
    super.onCreate(savedData);
    // Registration happens in onCreate because result launchers must be registered before the
    // activity reaches the started state.
    final var contract = new ResultContracts(2);
    var activity = this;
    final var callback = new ResultCallback(14, activity);
    activity.registerForActivityResult(contract, callback).launch(AccountUtils.getPhonePermissions());
  }
  @Override public final void onStop() {
    super.onStop();
    // Unless keepCallOnStop is set, leaving this screen hangs up the call awaiting account
    // selection and closes the activity.
    if (keepCallOnStop) return;
    var call = InCallServiceImpl.findAccountSelectingCall();
    if (call != null)
      call.call.disconnect();
    finish();
  }
}
