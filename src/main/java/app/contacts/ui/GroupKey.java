/*
 * Identifies a group entry by group id, account and an ungrouped marker, and carries that identity
 * between screens as a Parcelable. A groupId of -1 marks either an account-level key (account set)
 * or the ungrouped key (ungrouped true). computeHash gives the same value as hashCode from the raw
 * fields, so callers holding only a key's parts can reproduce it. StarredGridFragment stores that
 * value as a settings key.
 */
package app.contacts.ui;

import android.accounts.Account;
import android.database.Cursor;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import app.dialer.AccountUtils;

import java.util.Objects;

public class GroupKey implements Parcelable {
    public static final Parcelable.Creator<GroupKey> CREATOR = new Parcelable.Creator<GroupKey>() {
        @Override
        public GroupKey createFromParcel(Parcel parcel) {
            return new GroupKey(parcel);
        }

        @Override
        public GroupKey[] newArray(int size) {
            return new GroupKey[size];
        }
    };
    public final long groupId;
    public final Account account;
    public final boolean ungrouped;

    /**
     * Reads in writeToParcel's order: the long id, then the account parcelable, then the ungrouped
     * int. Changing the order on one side alone corrupts every later field.
     */
    public GroupKey(Parcel parcel) {
        this.groupId = parcel.readLong();
        ClassLoader classLoader = Account.class.getClassLoader();
        Parcelable parcelable;
        // From API 34 the typed read rejects a non-Account value itself. Below that, the same
        // check is done by hand and raises BadParcelableException. A null account passes both.
        if (Build.VERSION.SDK_INT >= 34) {
            parcelable = parcel.readParcelable(classLoader, Account.class);
        } else {
            parcelable = parcel.readParcelable(classLoader);
            if (parcelable != null && !Account.class.isInstance(parcelable)) {
                throw new BadParcelableException("Parcelable " + parcelable.getClass() + " is not a subclass of required class " + Account.class.getName() + " provided in the parameter");
            }
        }

        this.account = (Account) parcelable;
        this.ungrouped = (parcel.readInt() != 0);
    }

    public GroupKey(long groupId, Account account) {
        this.groupId = groupId;
        this.account = account;
        this.ungrouped = false;
    }

    public GroupKey(Cursor cursor) {
        this.groupId = cursor.getLong(1);
        this.account = AccountUtils.makeAccount(cursor.getString(5), cursor.getString(6));
        this.ungrouped = false;
    }

    public GroupKey() {
        this.groupId = -1L;
        this.account = null;
        this.ungrouped = true;
    }

    /**
     * For account-level ids the hash mixes the account (0 when null) and the ungrouped flag; for
     * any other id only the id counts. Example: the ungrouped key with no account gives (0 + 527)
     * * 31 + 1231 = 17568, and group 5 gives 527 + 5 = 532. These values are stored as settings
     * keys, so changing the formula orphans saved orders.
     */
    public static int computeHash(long groupId, Account account, boolean ungrouped) {
        int accountHash = 0;
        if (groupId == -1L) {
            if (account != null) {
                accountHash = account.hashCode();
            }

            return (accountHash + 527) * 31 + (ungrouped ? 1231 : 1237);
        } else {
            return 527 + (int) (groupId ^ groupId >>> 32);
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null) {
            return false;
        } else if (this.getClass() != object.getClass()) {
            // Any other class, including a subclass compared with a plain GroupKey, throws instead
            // of returning false.
            throw new ClassCastException("Shouldn't happen");
        } else {
            GroupKey other = (GroupKey) object;
            return this.groupId != other.groupId ? false : this.ungrouped == other.ungrouped && Objects.equals(this.account, other.account);
        }
    }

    @Override
    public int hashCode() {
        return computeHash(this.groupId, this.account, this.ungrouped);
    }

    public final boolean isAccountLevel() {
        // True for both account-level keys and the ungrouped key, since both use -1.
        return this.groupId == -1L;
    }

    public final boolean sameKeyAs(GroupKey other) {
        if (this == other) {
            return true;
        } else {
            // Uses the same fields as equals but without the class check, so a GroupKey and a
            // GroupEntry with the same key match.
            return other == null ? false : this.groupId == other.groupId && this.ungrouped == other.ungrouped && Objects.equals(this.account, other.account);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.groupId);
        parcel.writeParcelable(this.account, flags);
        parcel.writeInt(this.ungrouped ? 1 : 0);
    }
}
