package scheduling;

/**
 * Backoff settings of one priority: the base delay and the largest delay allowed, in milliseconds.
 */
public final class BackendConfig {
    public final long baseDelay;
    public final long maxDelay;

    /**
     * Both values are stored as given; nothing here checks their sign or that maxDelay is at least
     * baseDelay.
     */
    public BackendConfig(long baseDelay, long maxDelay) {
        this.baseDelay = baseDelay;
        this.maxDelay = maxDelay;
    }
}
