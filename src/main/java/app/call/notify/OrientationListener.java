/*
 * Classifies device tilt from the accelerometer as 1 (more than 50 degrees from the z axis) or 2.
 * Changes are debounced by posting pendingRunnable on the main handler after 100 ms for 1 or 500
 * ms for 2. setListening(true) starts the sensor, and setListening(false) stops it and drops any
 * pending post.
 */
package app.call.notify;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import app.dialer.AppExecutors;
import zendevex.zendevex.MyApp;

public final class OrientationListener implements SensorEventListener {
  public final OrientationTask pendingRunnable;
  public final SensorManager sensorManager;
  public final ScreenStateMonitor callback;
  public final Sensor accelerometer;
  public int pendingOrientation;
  public int lastOrientation;
  public OrientationListener(ScreenStateMonitor callback) {
    pendingRunnable = new OrientationTask(4, this);
    sensorManager = (SensorManager) MyApp.appContext.getSystemService("sensor");
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    this.callback = callback;
  }
  public final void setListening(boolean listening) {
    if (listening) {
      lastOrientation = 0;
      pendingOrientation = 0;
      // Resetting both orientations makes the first non-zero reading always schedule a post.
      // Samples arrive at the normal rate, batched up to 15000 µs, and are delivered on the main
      // handler.
      sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, 15000, AppExecutors.mainHandler);
    } else {
      sensorManager.unregisterListener(this);
      AppExecutors.mainHandler.removeCallbacks(pendingRunnable);
    }
  }
  @Override
  public final void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
  @Override
  public final void onSensorChanged(SensorEvent event) {
    float[] values = event.values;
    float x = values[0];
    float y = values[1];
    float z = values[2];
    // All-zero readings are ignored. Lying flat (z about 9.8) gives an angle near 0 and thus 2;
    // upright (y about 9.8, z 0) gives 90 and thus 1.
    if (x != 0.0f || y != 0.0f || z != 0.0f) {
      // Tilt of the device away from the z axis, in degrees
      double hypotenuse = Math.hypot(x, y);
      double angle = Math.atan2(hypotenuse, z) * 180.0 / Math.PI;
      int orientation = angle > 50.0 ? 1 : 2;
      if (pendingOrientation != orientation) {
        Handler handler = AppExecutors.mainHandler;
        handler.removeCallbacks(pendingRunnable);
        // Going back to lastOrientation before the delay ends cancels the change without posting
        // anything.
        if (lastOrientation == orientation) {
          pendingOrientation = 0;
        } else {
          pendingOrientation = orientation;
          if (orientation == 1) handler.postDelayed(pendingRunnable, 100);
          else handler.postDelayed(pendingRunnable, 500);
        }
      }
    }
  }
}
