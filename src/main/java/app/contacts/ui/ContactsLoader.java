package app.contacts.ui;

import android.accounts.Account;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.ContactsContract;

import androidx.collection.MutableObjectList;

import app.dialer.AccountUtils;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.ContactSection;
import app.dialer.ContactsObserver;
import app.dialer.StarredOrder;
import app.dialer.GuardedLiveData;
import app.dialer.SectionIndexLoader;
import app.dialer.StarredListCache;

import zendevex.zendevex.MyApp;

/**
 * The main contact list of the picked group: its starred contacts first, as one grid row
 * (ContactSection, in the stored order), then all its contacts by name. Reloads when the contacts
 * change.
 */
public final class ContactsLoader extends AsyncLoaderViewModel {
    public volatile GroupKey group;
    /** Set when the group changes, so the next result takes the list back to the top. */
    public volatile boolean fresh;
    public final ContactsObserver observer;
    /** The A-Z index of the list (ContactsFragment.getSource), made when first asked for. */
    public SectionIndexLoader resultLoader;

    public ContactsLoader() {
        // The observer reports through the loader's handler.
        this.observer = new ContactsObserver(this, this.handler, 0);
        // Registered for descendants too, so any contact change reloads; onCleared unregisters it.
        MyApp.instance.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.observer);
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        MyApp.instance.getContentResolver().unregisterContentObserver(this.observer);
        if (this.resultLoader != null) {
            this.resultLoader.onCleared();
        }
    }

    /** Each new list goes on to the index. */
    @Override
    public final void onDispatched(GuardedLiveData guardedLiveData) {
        SectionIndexLoader resultLoader = this.resultLoader;
        Result result = (Result) guardedLiveData.getValue();
        // Only a new list instance reloads the index.
        if (resultLoader != null && result != null && result.items != resultLoader.items) {
            resultLoader.items = result.items;
            resultLoader.requestLoad();
        }
    }

    public final void update(GroupKey key) {
        // A null key, or one with the same key, is ignored, so a repeated pick neither reloads nor
        // scrolls the list to the top.
        if (key != null && !key.sameKeyAs(this.group)) {
            this.group = key;
            // fresh is set before requestLoad, so the load this starts sees it.
            this.fresh = true;
            this.requestLoad();
        }
    }

    @Override
    public final Object loadInBackground(CancellationSignal signal) {
        GroupKey key = this.group;
        if (key == null) {
            // With no group picked yet, the load is cancelled instead of giving a result.
            throw new OperationCanceledException();
        }
        boolean fresh = this.fresh;
        // Cleared as soon as it is read, so only the first result after a group change resets the
        // scroll.
        this.fresh = false;
        Account account = key.account;
        GroupEntry entry;
        MutableObjectList contacts;
        MutableObjectList starred;
        // The ungrouped key and an account-level key without an account both load every contact;
        // only the entry differs.
        if (key.ungrouped || (key.isAccountLevel() && account == null)) {
            entry = key.ungrouped ? new GroupEntry() : new GroupEntry(null, true);
            contacts = AccountUtils.queryAllContacts(true, false, signal);
            starred = AccountUtils.queryAllStarred(true, true, signal);
        } else if (key.isAccountLevel()) {
            entry = new GroupEntry(account, true);
            contacts = AccountUtils.queryAccountContacts(account, true, false, signal);
            starred = AccountUtils.queryStarredForAccount(account, true, true, signal);
        } else {
            entry = findGroup(key, signal);
            String[] args = {String.valueOf(key.groupId)};
            // A group membership row holds the group id in data1.
            contacts = AccountUtils.queryDataContacts("mimetype='vnd.android.cursor.item/group_membership' and data1=?", args, signal);
            starred = AccountUtils.queryDataContacts("starred=1 and mimetype='vnd.android.cursor.item/group_membership' and data1=?", args, signal);
        }
        // One extra slot for the starred grid row.
        MutableObjectList items = new MutableObjectList(contacts._size + 1);
        // The grid row is added only when there are starred contacts, so otherwise the list starts
        // directly with the contacts.
        if (!starred.isEmpty()) {
            StarredOrder.applySortOrder(key, starred);
            items.add(new ContactSection(key, starred));
        }
        items.addAll(contacts);
        StarredListCache.lists.put(key.hashCode(), items);
        Result result = new Result();
        // Flag 1 passes fresh on to the observer.
        result.flags = fresh ? 1 : 0;
        result.group = entry;
        result.items = items;
        return result;
    }

    /** The entry of a group by its id; a group that is gone shows as its bare key. */
    public static GroupEntry findGroup(GroupKey key, CancellationSignal signal) {
        MutableObjectList groups = AccountUtils.buildGroupEntries(AccountUtils.queryGroups(false, signal), false);
        for (int i = 0; i < groups._size; i++) {
            GroupEntry group = (GroupEntry) groups.get(i);
            // Groups are matched by id only.
            if (group.groupId == key.groupId) {
                return group;
            }
        }
        return new GroupEntry(key.account, false);
    }
}
