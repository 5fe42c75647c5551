package app.dialer;

import android.accounts.Account;
import android.os.Bundle;

import androidx.core.os.BundleCompat;

/**
 * kind 1 and 2 apply lookup keys to an account; kind 0 and any other value delete a group.
 */
public final class ArgsRunnable implements Runnable {
	public final Bundle args;
	public final int kind;

	public ArgsRunnable(int type, Bundle args) {
		this.kind = type;
		this.args = args;
	}

	@Override
	public void run() {
		switch (kind) {
			case 0: {
				Bundle b = args.getBundle("ARG_DATA");
				// A missing data bundle passes group id -1 on to deleteGroup.
				long id = b != null ? b.getLong("ARG_GROUP_ID", -1) : -1;
				AccountUtils.deleteGroup(id);
				break;
			}
			case 1: {
				Bundle d = args.getBundle("ARG_DATA");
				// Unlike the delete path, a missing data bundle here throws.
				String[] keys = d.getStringArray("ARG_LOOKUP_KEY");
				Account account = (Account) BundleCompat.getParcelable(d, "ARG_ACCOUNT", Account.class);
				AccountUtils.applyLookupKeys(keys, account);
				break;
			}
			case 2: {
				Bundle d = args.getBundle("ARG_DATA");
				String[] keys = d.getStringArray("ARG_LOOKUP_KEY");
				Account account = (Account) BundleCompat.getParcelable(d, "ARG_ACCOUNT", Account.class);
				AccountUtils.applyLookupKeys(keys, account);
				break;
			}
			default:	{
				Bundle b = args.getBundle("ARG_DATA");
				long id = b != null ? b.getLong("ARG_GROUP_ID", -1) : -1;
				AccountUtils.deleteGroup(id);
				break;
			}

		}
	}
}
