package app.dialer;

public final class MatchKey implements DiffableItem {

    public final String tag;
    public final long sequence;
    public String label;

    public MatchKey(long sequence, String tag) {
        this.tag = tag;
        this.sequence = sequence;
    }

    @Override
    public final boolean sameContentsAs(Object item) {
        // Any non-null item has the same contents.
        return (MatchKey) item != null;
    }

    @Override
    public final boolean sameItemAs(Object item2) {
        MatchKey match = (MatchKey) item2;

        // Matches on the sequence only; tag and label are ignored.
        return match != null && sequence == match.sequence;
    }
}
