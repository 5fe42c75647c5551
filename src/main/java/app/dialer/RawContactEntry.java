package app.dialer;

import android.accounts.Account;

/**
 * One raw contact of a contact: its id and the account that holds it.
 */
public final class RawContactEntry {
    public final long rawContactId;
    /**
     * One contact can span raw contacts of several accounts.
     */
    public final Account account;

    public RawContactEntry(long rawContactId, Account account) {
        this.rawContactId = rawContactId;
        this.account = account;
    }
}
