package app.dialer;

/**
 * A contact as shown in lists: ids, name, photo state, when it was read and the starred flag.
 */
public class ContactInfo {
    public final long id;
    public final String lookupKey;
    public final String displayName;
    /**
     * 0 without a photo, 1 with a photo, 2 with a full-size photo as well.
     */
    public final int photoState;
    public final long timestamp;
    public final int starred;

    public ContactInfo(long id, String lookupKey, String displayName, int photoState, long timestamp, int starred) {
        this.id = id;
        this.lookupKey = lookupKey;
        this.displayName = displayName;
        this.photoState = photoState;
        this.timestamp = timestamp;
        this.starred = starred;
    }
}
