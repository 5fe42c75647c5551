package app.contact.data;

import java.util.regex.Pattern;

/**
 * Patterns for values typed into contact fields.
 */
public final class UrlPatterns {

    /**
     * A web address: group 1 scheme, 2 user, 3 host, 4 port, 5 path (with query and fragment).
     */
    public static final Pattern WEBSITE = Pattern.compile(
            "(?:([A-Za-z][A-Za-z0-9+.\\-]*)://)?(?:([^@/?#\\s]+)@)?([^:/?#@\\s]+)(?::(\\d*))?([/?#]\\S*)?");
}
