/*
 * Picks the active route type in this order: the preferred device if set, then earpiece when no
 * devices are known, then the fallback device, then the first listed device.
 */
package app.call.notify;

import android.telecom.CallAudioState;

import androidx.collection.ObjectList;

public final class AudioRouteSelector {
  public ObjectList devices;
  public AudioDevice preferredDevice;
  public AudioDevice fallbackDevice;
  public final int getDeviceType() {
    if (preferredDevice != null) {
      return preferredDevice.type;
    } else if (devices.isEmpty()) {
      return CallAudioState.ROUTE_EARPIECE;
    } else if (fallbackDevice != null) {
      return fallbackDevice.type;
    } else return ((AudioDevice) devices.get(0)).type;
  }
}
