package app.dialer;

/**
 * A call date to load up to: AsyncLoader.loadUntil reads entries until one at or before
 * {@link #date} has been read.
 */
public final class LoadUntilDate {
    public final int kind;
    /**
     * The entry at or before this date is itself still read.
     */
    public final long date;

    public LoadUntilDate(int kind, long date) {
        this.kind = kind;
        this.date = date;
    }
}
