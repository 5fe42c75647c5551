package app.dialer;

/**
 * Holds the most recently loaded set of accounts.
 */
public abstract class AccountHolder {

    /**
     * Filled once when the class loads, then replaced by each groups load.
     */
    public static Object accounts;

    static { accounts = AccountUtils.getAccountSet(); }
}
