/*
 * Static wrappers around Android notification-channel, JobInfo and StrictMode builder calls. The
 * ids MISSED_CALLS, ACTIVE_CALLS and ONGOING_CALLS each have a lookup through NotificationManager
 * and a factory that builds a new channel with a fixed importance. The remaining methods set one
 * property on a channel or builder passed in by the caller.
 */
package app.contacts.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.media.AudioAttributes;
import android.os.StrictMode;

public abstract class CallNotificationHelper {
    /**
     * The id string must match the one used in createMissedCallsChannel, so that this lookup finds
     * the channel once it has been registered.
     */
    public static NotificationChannel getMissedCallsChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("MISSED_CALLS");
    }

    /**
     * The channel is only built here. It has no effect until the caller registers it with
     * NotificationManager.
     */
    public static NotificationChannel createMissedCallsChannel(String name) {
        return new NotificationChannel("MISSED_CALLS", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel getActiveCallsChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("ACTIVE_CALLS");
    }

    public static NotificationChannel createActiveCallsChannel(String name) {
        // Active calls get IMPORTANCE_HIGH, while missed and ongoing calls use IMPORTANCE_DEFAULT.
        return new NotificationChannel("ACTIVE_CALLS", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel getOngoingCallsChannel(NotificationManager notificationManager) {
        return notificationManager.getNotificationChannel("ONGOING_CALLS");
    }

    public static NotificationChannel createOngoingCallsChannel(String name) {
        return new NotificationChannel("ONGOING_CALLS", name, NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static AdaptiveIconDrawable createEmptyIcon() {
        // Both the background and foreground layers are null, so the icon has no layer to draw.
        return new AdaptiveIconDrawable(null, null);
    }

    public static void enableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(true);
    }

    public static void setRedLightColor(NotificationChannel notificationChannel) {
        // The colour only shows on a channel whose lights are enabled, for example through
        // enableLights.
        notificationChannel.setLightColor(Color.RED);
    }

    public static void disableLights(NotificationChannel notificationChannel) {
        notificationChannel.enableLights(false);
    }

    public static void disableVibration(NotificationChannel notificationChannel) {
        notificationChannel.enableVibration(false);
    }

    public static void setChannelSound(NotificationChannel notificationChannel, AudioAttributes audioAttributes) {
        // A null sound Uri leaves the channel silent, and the given audio attributes are still
        // stored with it.
        notificationChannel.setSound(null, audioAttributes);
    }

    public static void setRequiresBatteryNotLow(JobInfo.Builder builder, boolean required) {
        // When required is true, the job is held back while the battery is low.
        builder.setRequiresBatteryNotLow(required);
    }

    public static void setRequiresStorageNotLow(JobInfo.Builder builder, boolean required) {
        builder.setRequiresStorageNotLow(required);
    }

    public static void doNothing() {
    }

    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
        // This only turns on detection. The penalties chosen on the same builder decide what a
        // detected violation does.
        builder.detectUnbufferedIo();
    }
}
