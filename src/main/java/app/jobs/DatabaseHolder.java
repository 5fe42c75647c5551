/*
 * Holds the WorkDatabase whose preference table the id counters in CacheLoader and ScheduleTask
 * read and advance.
 */
package app.jobs;

import androidx.work.impl.WorkDatabase;

public final class DatabaseHolder {
    public final WorkDatabase database;

    public DatabaseHolder(WorkDatabase workDatabase) {
        this.database = workDatabase;
    }
}
