/*
 * One shared LiveData, INSTANCE, that listens to the light and proximity sensors only while it has
 * active observers. Proximity events only update isNear. Light events use that flag together with
 * ThemeManager's night mode to publish a Boolean. The value goes back to null when observers
 * leave, so the next light reading is treated as a first reading.
 */
package app.dialer;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;
import androidx.lifecycle.LiveData;

import zendevex.zendevex.MyApp;

import kotlin.jvm.internal.Intrinsics;

public final class ProximityLiveData extends LiveData implements SensorEventListener {
    public final Handler handler;
    public final SensorManager sensorManager;
    public final Sensor lightSensor;
    public final Sensor proximitySensor;
    public boolean isNear;

    public final static ProximityLiveData INSTANCE = new ProximityLiveData();

    public ProximityLiveData() {
        // The handler runs on the main looper, so sensor callbacks arrive on the main thread,
        // which setValue requires.
        handler = HandlerCompat.createAsync(Looper.getMainLooper());
        sensorManager = (SensorManager) MyApp.instance.getSystemService(Context.SENSOR_SERVICE);
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    // starts listening to both sensors
    @Override
    public final void onActive() {
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI, 0, this.handler);
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_UI, 0, this.handler);
    }

    // stops listening and clears the value
    @Override
    public final void onInactive() {
        sensorManager.unregisterListener(this);
        setValue(null);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            // Readings of 13 lux or less while something is near are ignored. These are likely
            // caused by the cover itself rather than ambient light.
            if (!(event.values[0] <= 13.0F && isNear)) {
                boolean darkMode = ThemeManager.instance.nightMode;
                // For the first reading the value is true only in night mode below 30 lux. Later
                // readings use a wider night threshold of under 63 lux. So in night mode a first
                // reading of 40 gives false, and a later reading of 40 gives true. In day mode a
                // reading must be 13 lux or less.
                if (getValue() == null) {
                    setValue(darkMode && event.values[0] < 30.0F);
                } else {
                    boolean showNearInfo = darkMode ? event.values[0] < 63.0F :
                            event.values[0] <= 13.0F;
                    // Sets a value only when it differs, so observers are not called again with
                    // the same result.
                    if (!Intrinsics.areEqual(getValue(), showNearInfo)) {
                        setValue(showNearInfo);
                    }
                }
            }
        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            // Anything below the sensor's maximum range counts as near.
            isNear = event.values[0] < event.sensor.getMaximumRange();
        }
    }
}
