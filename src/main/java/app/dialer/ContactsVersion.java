package app.dialer;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the changes seen in the contacts data, so a caller can tell whether its lookup is older
 * than the last change.
 */
public abstract class ContactsVersion {
    /**
     * Atomic because it is shared across threads; a lookup compares the value it started with to
     * the current one.
     */
    public static final AtomicLong version = new AtomicLong();
}
