package app.util;

import android.accounts.Account;

import java.util.List;

/**
 * Helpers on lists of accounts.
 */
public final class ListUtils {

    /** The account to offer first: the first Google account, else the first one; null if none. */
    public static Object pickDefault(List accounts) {
        // A Google account wins even when it is not first. Every element must be an Account, or
        // the cast throws.
        for (Object account : accounts) {
            if ("com.google".equals(((Account) account).type)) {
                return account;
            }
        }
        // An empty list gives null.
        return accounts.isEmpty() ? null : accounts.get(0);
    }
}
