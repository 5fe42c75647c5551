package app.dialer;

public final class BlockedNumber implements SelectionFilter {

    public final String number;
    public final long sequence;
    public String label;

    public BlockedNumber(long sequence, String number) {
        this.number = number;
        this.sequence = sequence;
    }

    @Override
    public final boolean isSelectable(Object item) {
        // Any non-null item can be selected.
        return (BlockedNumber) item != null;
    }

    @Override
    public final boolean isChecked(Object item2) {
        BlockedNumber match = (BlockedNumber) item2;

        // Matches on the sequence only; number and label are ignored.
        return match != null && sequence == match.sequence;
    }
}
