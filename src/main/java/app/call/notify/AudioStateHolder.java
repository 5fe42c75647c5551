/*
 * Holds shared static call-audio state. The route selector starts with no devices and no preferred
 * device, so its getDeviceType yields ROUTE_EARPIECE. LiveData values hold mute (false) and route
 * (null).
 */
package app.call.notify;

import androidx.lifecycle.MutableLiveData;

import androidx.collection.ObjectListKt;

public abstract class AudioStateHolder {
  public static final AudioRouteSelector config;
  public static final MutableLiveData muted;
  public static final MutableLiveData audioRoute;
  static {
    AudioRouteSelector selector = new AudioRouteSelector();
    selector.devices = ObjectListKt.emptyObjectList();
    selector.preferredDevice = null;
    config = selector;
    muted = new MutableLiveData(false);
    audioRoute = new MutableLiveData(null);
  }
}
