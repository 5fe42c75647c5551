package app.tasks;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Raw contact ids whose account's sync adapter has already been asked for the high-resolution
 * photo (TaskRunner kind 17), so each is asked once per process.
 */
public abstract class PhotoSyncRequests {
    /**
     * A concurrent map, so ids can be checked and recorded from any thread.
     */
    public static final ConcurrentHashMap<Long, Boolean> pending = new ConcurrentHashMap<>();
}
