/*
 * Static one-line wrappers around JobInfo.Builder content-trigger calls and CallScreeningService
 * response builders, so callers reach these platform APIs through one class. Each method forwards
 * its arguments unchanged and keeps no state.
 */
package app.jobs;

import android.app.job.JobInfo;
import android.net.Uri;
import android.telecom.CallScreeningService;

public abstract class JobBuilderHelper {
    public static void setTriggerContentMaxDelay(JobInfo.Builder builder, long delay) {
        builder.setTriggerContentMaxDelay(delay);
    }

    public static void setSkipNotification(CallScreeningService.CallResponse.Builder builder) {
        // Only ever sets the flag to true; nothing in this class clears it.
        builder.setSkipNotification(true);
    }

    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static CallScreeningService.CallResponse.Builder newCallResponseBuilder() {
        return new CallScreeningService.CallResponse.Builder();
    }

    // Intentionally empty
    public static void noOp() {
    }

    public static void setTriggerContentUpdateDelay(JobInfo.Builder builder, long delay) {
        builder.setTriggerContentUpdateDelay(delay);
    }

    public static void addTriggerContentUri(JobInfo.Builder builder, JobInfo.TriggerContentUri triggerContentUri) {
        builder.addTriggerContentUri(triggerContentUri);
    }

    public static void setDisallowCall(CallScreeningService.CallResponse.Builder builder) {
        // Like setSkipNotification, this can only turn the flag on.
        builder.setDisallowCall(true);
    }
}
