/*
 * Describes one call audio route, either a plain route type or one specific Bluetooth device, with
 * a priority for sorting and a display name computed once and then cached. Equality and hashing
 * both depend on the SDK level. From API 28 the Bluetooth device takes part; below it only the
 * route type does. On each level the two stay consistent.
 */
package app.call.notify;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.telecom.CallAudioState;

import reporting.ErrorReporter;

import java.util.Objects;

public final class AudioDevice implements Comparable {
  public final int type;
  public final BluetoothDevice bluetoothDevice;
  /**
   * Cache for getDisplayName. Once it is non-null that method returns it unchanged, so a value
   * assigned here replaces the derived name.
   */
  public String label;
  public AudioDevice(int type) {
    this.type = type;
    bluetoothDevice = null;
  }
  public AudioDevice(BluetoothDevice device) {
    type = CallAudioState.ROUTE_BLUETOOTH;
    bluetoothDevice = device;
  }
  @Override
  public final int compareTo(Object o) {
    AudioDevice other = (AudioDevice) o;
    // Sorts by ascending priority, so a Bluetooth route (100) comes before a wired headset (200)
    // and the speaker (500). Unlisted types get 0 and sort first. Passing anything other than an
    // AudioDevice throws ClassCastException.
    return Integer.compare(getPriority(), other.getPriority());
  }
  public final int getPriority() {
    int routeType = type;
    return routeType == CallAudioState.ROUTE_BLUETOOTH ?
            100 :
            routeType == CallAudioState.ROUTE_WIRED_HEADSET ?
                    200 :
                    routeType == CallAudioState.ROUTE_STREAMING ?
                            300 :
                            routeType == CallAudioState.ROUTE_EARPIECE ?
                                    400 :
                                    routeType == CallAudioState.ROUTE_SPEAKER ? 500 : 0;
  }
  @Override
  public final boolean equals(Object object) {
    if (this == object) return true;
    else if (object instanceof AudioDevice) {
      AudioDevice other = (AudioDevice) object;
      // Below API 28, two Bluetooth routes for different hardware compare equal, because only the
      // type is checked.
      if (Build.VERSION.SDK_INT >= 28)
        return type != other.type || !Objects.equals(bluetoothDevice, other.bluetoothDevice) ?
                false : true;
      else return type != other.type ? false : true;
    } else return false;
  }
  @Override
  public final int hashCode() {
    return Build.VERSION.SDK_INT >= 28 ?
            Objects.hash(type, bluetoothDevice) :
            type;
  }
  public final CharSequence getDisplayName() {
    String name;
    if (label == null) {
      // From API 28 a Bluetooth route uses its device's alias (API 30+) or its name. It falls back
      // to the word BLUETOOTH when both are null or reading them throws SecurityException. The
      // result is stored in label.
      if (type == CallAudioState.ROUTE_BLUETOOTH && Build.VERSION.SDK_INT >= 28) {
        String bluetoothName = "BLUETOOTH";
        try {
          String alias;
          if (Build.VERSION.SDK_INT >= 30) {
            alias = bluetoothDevice.getAlias();
            if (alias == null) {
              ErrorReporter reporter = ErrorReporter.getInstance();
              Exception exception = new Exception("Not Del Me");
              reporter.report(exception);
              alias = bluetoothDevice.getName();
            }
          } else {
            alias = bluetoothDevice.getName();
          }

          if (alias != null) bluetoothName = alias;
        } catch (SecurityException ignored) {}

        label = bluetoothName;
        return bluetoothName;
      } else if (type == CallAudioState.ROUTE_BLUETOOTH) {
        name = "BLUETOOTH";
        label = name;
        return name;
      } else if (type == CallAudioState.ROUTE_SPEAKER) {
        name = "SPEAKER";
        label = name;
        return name;
      } else if (type == CallAudioState.ROUTE_EARPIECE) {
        name = "EARPIECE";
        label = name;
        return name;
      } else if (type == CallAudioState.ROUTE_WIRED_HEADSET) {
        name = "WIRED_HEADSET";
        label = name;
        return name;
      } else if (type == CallAudioState.ROUTE_STREAMING) {
        name = "STREAMING";
        label = name;
        return name;
      } else {
        // Unknown route types return null and leave label unset, so they are worked out again on
        // every call.
        name = null;
      }
    } else name = label;
    return name;
  }
}
