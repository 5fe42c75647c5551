package app.dialer;

/**
 * A contact found for a phone number, with how well its number matched: -1 for an exact match,
 * else the match score (higher is better).
 */
public final class ContactMatch {
    public final ContactInfo contact;
    /**
     * Exact matches use -1 rather than a high score, so test for -1 before ranking by size.
     */
    public final int score;

    public ContactMatch(ContactInfo contact, int score) {
        this.contact = contact;
        this.score = score;
    }
}
