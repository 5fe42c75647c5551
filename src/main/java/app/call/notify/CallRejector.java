/*
 * Rejects a telecom call, either without a message or with a text message.
 */
package app.call.notify;

import android.telecom.Call;

public abstract class CallRejector {
  public static void rejectCall(Call call) {
    call.reject(false, null);
  }
  public static void rejectCallWithMessage(Call call, String message) {
    call.reject(true, message);
  }
}
