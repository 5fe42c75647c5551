/*
 * Returns a JobScheduler limited to the namespace WorkManager uses for its system jobs;
 * forNamespace needs API 34.
 */
package app.dialer;

import android.app.job.JobScheduler;

public abstract class JobSchedulerCompat {

    public static JobScheduler forNamespace(JobScheduler jobScheduler) {
        return jobScheduler.forNamespace("androidx.work.systemjobscheduler");
    }
}
