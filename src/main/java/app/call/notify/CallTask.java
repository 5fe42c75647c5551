/*
 * Runnable that performs one call action. Action 0 sets the call's taskState to 2 and queues a
 * BlockedNumberTask for its number on the shared executor. Any other action splits the call from
 * its conference.
 */
package app.call.notify;

import app.dialer.AppExecutors;
import app.dialer.BlockedNumberTask;
import app.dialer.CallLogReader;

import java.util.concurrent.ConcurrentHashMap;

public final class CallTask implements Runnable {
  public final int action;
  public final CallTracker call;
  public CallTask(CallTracker call, int action) {
    this.action = action;
    this.call = call;
  }
  @Override
  public final void run() {
    CallTracker call = this.call;
    switch (action) {
      case 0: {
        call.taskState = 2;
        String number = call.number;
        ConcurrentHashMap cache = CallLogReader.cache;
        AppExecutors.executor.execute(new BlockedNumberTask(2, number));
        break;
      }
      default: {
        call.call.splitFromConference();
        break;
      }
    }
  }
}
