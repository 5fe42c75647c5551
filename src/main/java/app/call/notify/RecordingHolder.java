package app.call.notify;

import androidx.lifecycle.C_2;

import o.EmptyCallLogList;

/**
 * Shared state: the audio route selector starts with an empty device list and no preferred device.
 */
public abstract class RecordingHolder {
  public static final AudioRouteSelector config;
  public static final C_2 recordingActive;
  public static final C_2 currentCall;
  static {
    AudioRouteSelector selector = new AudioRouteSelector();
    selector.devices = EmptyCallLogList.instance;
    selector.preferredDevice = null;
    config = selector;
    recordingActive = new C_2(false);
    currentCall = new C_2(null);
  }
}
