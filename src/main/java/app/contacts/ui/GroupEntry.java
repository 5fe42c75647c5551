/*
 * Builds the list rows for contact groups and per-account entries on top of GroupKey's identity.
 * One constructor turns a groups cursor row into a titled entry with bit flags. Another makes an
 * account-level entry and can read that account's ungrouped visibility from the contacts settings,
 * and a third makes the ungrouped entry. The flags drive isLocal, isReadOnly and getDisplayName,
 * while sameItemAs and sameContentsAs let list diffing tell a moved row from a changed one.
 */
package app.contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.DiffableItem;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import java.util.Objects;

import kotlin.io.CloseableKt;

/*
0: DISPLAY_TITLE
1: GroupKey.groupId
 */
public final class GroupEntry extends GroupKey implements DiffableItem {
    public final String groupTitle;
    public final int flags;
    public boolean visible;

    /**
     * Reads a groups cursor row whose columns 1, 5 and 6 are consumed by GroupKey(Cursor). Columns
     * 0, 2 and 3 give the title, column 5 the account type, and columns 4, 7, 8 and 9 are tested
     * as non-zero ints for flags and visibility.
     */
    public GroupEntry(Cursor cursor, PackageManager packageManager) {
        super(cursor);
        String accountType = cursor.getString(5);
        int flags;
        // A missing or local account type yields 24 (bits 16 and 8). A non-local type yields 8
        // only for the two account types named below, else 0. Example: a null type gives 24, so
        // isLocal is true.
        if (accountType != null && !AccountUtils.isLocalAccountType(accountType)) {
            Account account = this.account;
            if (account != null && ("com.google".equals(account.type) || "com.osp.app.signin".equals(this.account.type))) {
                flags = 8;
            } else {
                flags = 0;
            }
        } else {
            flags = 24;
        }

        // Columns 9, 8 and 4 each OR in one bit (2, 4 and 1) on top of the account bits, and never
        // clear a bit set above.
        if (cursor.getInt(9) != 0) {
            flags |= 2;
        }

        if (cursor.getInt(8) != 0) {
            flags |= 4;
        }

        if (cursor.getInt(4) != 0) {
            flags |= 1;
        }

        // visible starts false and is only ever set to true here.
        if (cursor.getInt(7) != 0) {
            this.visible = true;
        }

        int titleRes = cursor.getInt(2);
        String resPackage = cursor.getString(3);
        // A non-zero title resource with a package name wins over column 0. If the lookup returns
        // null, the title stays null with no fallback to column 0.
        if (titleRes != 0 && resPackage != null) {
            CharSequence text = packageManager.getText(resPackage, titleRes, null);
            this.groupTitle = text != null ? text.toString() : null;
        } else {
            this.groupTitle = cursor.getString(0);
        }

        // The local variable collects every bit first because the final field can be assigned only
        // once.
        this.flags = flags;
    }

    /**
     * Entry for "all contacts": ungrouped, visible, with flag 1.
     */
    public GroupEntry() {
        // Uses GroupKey's no-argument constructor, so groupId is -1, account is null and ungrouped
        // is true. It is the only constructor here that sets ungrouped.
        super();
        this.groupTitle = null;
        this.flags = 1;
        this.visible = true;
    }

    /**
     * Makes an account-level entry (groupId -1, ungrouped false). The settings query runs on the
     * calling thread, and only when readVisibility is true and account is non-null.
     */
    public GroupEntry(Account account, boolean readVisibility) {
        super(-1L, account);

        boolean ungroupedVisible = false;
        int flag = 0;
        if (readVisibility) {
            if (account != null) {
                Uri.Builder builder = ContactsContract.Settings.CONTENT_URI.buildUpon();
                builder = builder.appendQueryParameter("account_name", account.name);
                builder = builder.appendQueryParameter("account_type", account.type);
                Uri uri = builder.build();

                ContentResolver resolver = MyApp.instance.getContentResolver();
                // Reads whether ungrouped contacts of this account are visible, and uses that as
                // visible. When not asked to read it or with no account, this stays false.
                Cursor cursor = resolver.query(uri, new String[]{"ungrouped_visible"}, null, null, null);
                // A null cursor or an empty result leaves ungroupedVisible false.
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            ungroupedVisible = cursor.getInt(0) != 0;
                        }
                    } catch (Throwable e) {
                        // On any failure the cursor is closed with the exception attached and the
                        // same exception is rethrown. The normal path closes it below with no
                        // cause.
                        try {
                            throw e;
                        } finally {
                            CloseableKt.closeFinally(cursor, e);
                        }
                    }

                    CloseableKt.closeFinally(cursor, null);
                }
            }
        }

        this.visible = ungroupedVisible;

        // A null or local account gets flag 16. Unlike the cursor constructor, bit 8 is never set
        // here, so a local account entry has flags 16, not 24.
        if (account == null || AccountUtils.isLocalAccountType(account.type)) {
            flag = 16;
        }

        this.groupTitle = null;
        this.flags = flag;
    }

    /**
     * The entry of the device's own contacts (a local account, or none): it is named
     * account_details and offers sharing the user's own card.
     */
    public final boolean isLocal() {
        return AccountUtils.hasFlag(this.flags, 16);
    }

    public final String getDisplayName() {
        // Account-level covers both account entries and the ungrouped entry. There the name is the
        // local-account string when flag 16 is set, else the account name, or null with no
        // account.
        if (this.isAccountLevel()) {
            return AccountUtils.hasFlag(this.flags, 16) ? MyApp.instance.getString(R.string.account_details) : this.account != null ? this.account.name : null;
        }

        return this.groupTitle;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object instanceof GroupEntry) {
            GroupEntry other = (GroupEntry) object;
            long otherGroupId = other.groupId;
            // Compares groupId, flags, account and title. visible is left out of both this and
            // hashCode, so toggling it does not change equality.
            return this.groupId != otherGroupId ? false : (this.flags != other.flags ? false : (!Objects.equals(this.account, other.account) ? false : Objects.equals(this.groupTitle, other.groupTitle)));
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Builds on GroupKey's hash of groupId, account and ungrouped, then mixes in flags and
        // title with the usual 31 multiplier.
        return (super.hashCode() * 31 + this.flags) * 31 + (this.groupTitle == null ? 0 : this.groupTitle.hashCode());
    }

    @Override
    public final boolean sameContentsAs(Object item) {
        GroupEntry group = (GroupEntry) item;
        // Content equality for the diff checks only flags and title, so a change in visible alone
        // does not count as changed contents. A null item gives false, and any item that is not a
        // GroupEntry throws ClassCastException at the cast.
        return group != null && this.flags == group.flags && Objects.equals(this.groupTitle, group.groupTitle);
    }

    @Override
    public final boolean sameItemAs(Object item) {
        // Item identity is the GroupKey key, so the same group with a new title is the same item
        // with changed contents.
        return this.sameKeyAs((GroupEntry) item);
    }

    /** Flag 2: a group its account keeps read-only (group_is_read_only), which cannot be edited. */
    public final boolean isReadOnly() {
        return AccountUtils.hasFlag(this.flags, 2);
    }
}
