package app.call.notify;

import androidx.lifecycle.MutableLiveData;

import androidx.collection.ObjectListKt;

/**
 * Shared state: the audio route selector starts with an empty device list and no preferred device.
 */
public abstract class RecordingHolder {
  public static final AudioRouteSelector config;
  public static final MutableLiveData recordingActive;
  public static final MutableLiveData currentCall;
  static {
    AudioRouteSelector selector = new AudioRouteSelector();
    selector.devices = ObjectListKt.emptyObjectList();
    selector.preferredDevice = null;
    config = selector;
    recordingActive = new MutableLiveData(false);
    currentCall = new MutableLiveData(null);
  }
}
