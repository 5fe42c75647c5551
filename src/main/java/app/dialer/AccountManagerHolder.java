package app.dialer;

import android.accounts.AccountManager;

import zendevex.zendevex.MyApp;

/**
 * The system's account manager, fetched once.
 */
public abstract class AccountManagerHolder {
    public static final AccountManager accountManager = AccountManager.get(MyApp.instance);
}
