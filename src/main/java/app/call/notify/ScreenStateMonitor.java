/*
 * Tracks whether the default display is on, using a DisplayListener called on the main handler. On
 * each on/off change it turns the orientation listener on or off and asks for a deferred display
 * check; checkScheduled makes several changes close together share one check. It also keeps a
 * proximity wake lock when the device supports one, and it observes the audio route and call state
 * with one observer. CallNotifyTask reads callScreenVisible to decide how an incoming call is
 * shown.
 */
package app.call.notify;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.PowerManager;
import android.view.Display;

import zendevex.zendevex.phone.InCallServiceImpl;
import app.dialer.AppExecutors;
import app.tasks.TaskRunner;

public final class ScreenStateMonitor implements DisplayManager.DisplayListener {
   public final PowerManager powerManager;
   /**
    * Null when the device does not support the proximity screen-off level; releaseWakeLock then
    * does nothing.
    */
   public final PowerManager.WakeLock wakeLock;
   public final DisplayManager displayManager;
   /**
    * Screen state at the last display event; events that leave it unchanged are ignored.
    */
   public boolean lastScreenOn;
   public boolean callScreenVisible;
   public boolean dialpadVisible;
   public final OrientationListener orientationListener;
   /**
    * Set to true whenever the screen turns on; nothing in this class sets it back to false.
    */
   public boolean wasScreenOn;
   public final CallObserver stateListener = new CallObserver(3, this);
   public final TaskRunner displayCheckTask = new TaskRunner(20, this);
   /**
    * Set when displayCheckTask is posted; while it is set, further requests are dropped.
    */
   public boolean checkScheduled;

   public ScreenStateMonitor(Context context) {
      this.powerManager = (PowerManager)context.getSystemService("power");
      if (this.powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
         this.wakeLock = this.powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "E");
      } else {
         this.wakeLock = null;
      }

      this.displayManager = (DisplayManager)context.getSystemService("display");
      // The listener is registered before the first reading, so a change that happens during setup
      // still produces an event.
      this.displayManager.registerDisplayListener(this, AppExecutors.mainHandler);
      // display state 1 means the display is off
      boolean on = false;
      if (this.displayManager.getDisplay(Display.DEFAULT_DISPLAY).getState() != Display.STATE_OFF) {
         on = true;
      }

      // Both flags start from the same first reading of the display.
      this.lastScreenOn = on;
      this.wasScreenOn = on;
      this.orientationListener = new OrientationListener(this);
      if (this.lastScreenOn) {
         this.orientationListener.setListening(true);
      }

      AudioStateHolder.audioRoute.observeForever(this.stateListener);
      InCallServiceImpl.callState.observeForever(this.stateListener);
   }

   public final void releaseWakeLock() {
      PowerManager.WakeLock lock = this.wakeLock;
      if (lock == null) {
         return;
      }

      // A reference-counted wake lock throws when released while not held, so an unheld lock is
      // skipped.
      if (lock.isHeld()) {
         // Flag 1 (RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY) keeps the screen off until the proximity
         // sensor reports that it is clear.
         lock.release(PowerManager.RELEASE_FLAG_WAIT_FOR_NO_PROXIMITY);
      }
   }

   public final void scheduleDisplayCheck() {
      if (!this.checkScheduled) {
         this.checkScheduled = true;
         // A short 6 ms delay lets several quick display changes share a single check.
         AppExecutors.mainHandler.postDelayed(this.displayCheckTask, 6L);
      }
   }

   @Override
   public final void onDisplayAdded(int displayId) {
   }

   @Override
   public final void onDisplayChanged(int displayId) {
      // Events from any other display are ignored.
      if (displayId == Display.DEFAULT_DISPLAY) {
         boolean on = false;
         if (this.displayManager.getDisplay(Display.DEFAULT_DISPLAY).getState() != Display.STATE_OFF) {
            on = true;
         }

         if (on != this.lastScreenOn) {
            this.lastScreenOn = on;
            if (on) {
               this.wasScreenOn = true;
            }

            this.orientationListener.setListening(on);
            this.scheduleDisplayCheck();
         }
      }
   }

   @Override
   public final void onDisplayRemoved(int displayId) {
   }
}
