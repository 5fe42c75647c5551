package defaults;

import java.util.Collections;
import java.util.Set;

/**
 * The contact data kinds hidden on the contact card until the user picks some: none.
 */
public abstract class HiddenMimeTypes {
    /**
     * This is an immutable empty set; adding to it throws UnsupportedOperationException.
     */
    public static final Set<String> DEFAULT = Collections.emptySet();
}
