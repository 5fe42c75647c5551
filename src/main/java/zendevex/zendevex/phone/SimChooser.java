package zendevex.zendevex.phone;

import callbacks.ResultCallback;

import app.contacts.ui.ResultContracts;

import app.dialer.AccountUtils;

import android.os.Bundle;

import fragments.ActivityHost;

/**
 * Asks the user to pick an account or SIM; leaving the screen drops the ringing call unless
 * keepCallOnStop is set.
 */
public final class SimChooser extends ActivityHost {
  public static final int NONE = 0;
  public boolean keepCallOnStop;
  @Override public final void onCreate(Bundle savedData) {
    AccountUtils.configureWindow(getWindow());
    super.onCreate(savedData);
    final var aactOut = new ResultContracts(2);
    var this$ = this;
    final var aactIn = new ResultCallback(14, this$);
    final var ntryOfCall = this$.registry;
    // The counter makes each registration key unique, for example "activity_rq#0" and then
    // "activity_rq#1".
    int pkgRqst = this$.requestCounter.getAndIncrement();
    ntryOfCall.register("activity_rq#"+pkgRqst, this$, aactOut, aactIn).launch(AccountUtils.createLaunchInput());
  }
  @Override public final void onStop() {
    super.onStop();
    // When set, the ringing call survives the activity being stopped.
    if (keepCallOnStop) return;
    var call = InCallServiceImpl.findRingingCall();
    if (call != null)
      call.call.disconnect();
    finish();
  }
}
