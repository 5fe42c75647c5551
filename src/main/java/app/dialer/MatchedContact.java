package app.dialer;

/**
 * A contact found by a search, with the text that matched and the matched span in it: range[0] is
 * the start, range[1] the end.
 */
public final class MatchedContact extends ContactInfo {
    public final String text;
    /**
     * range[2] holds the rank that orders the results in NameMatchTask.queryData.
     */
    public final int[] range;

    public MatchedContact(long id, String lookupKey, String displayName, int photoState, long timestamp,
            int starred, String text, int[] range) {
        super(id, lookupKey, displayName, photoState, timestamp, starred);
        this.text = text;
        this.range = range;
    }
}
