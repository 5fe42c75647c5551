package app.dialer;

public final class BlockedNumber implements DiffableItem {

    public final String number;
    /**
     * The row's identity in list diffs; two entries with one sequence are the same row whatever
     * their number.
     */
    public final long sequence;
    public String label;

    public BlockedNumber(long sequence, String number) {
        this.number = number;
        this.sequence = sequence;
    }

    @Override
    public final boolean sameContentsAs(Object item) {
        // Any non-null item has the same contents.
        return (BlockedNumber) item != null;
    }

    @Override
    public final boolean sameItemAs(Object item2) {
        // An item of another class throws ClassCastException here; null gives false.
        BlockedNumber match = (BlockedNumber) item2;

        // Matches on the sequence only; number and label are ignored.
        return match != null && sequence == match.sequence;
    }
}
