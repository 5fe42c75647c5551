/*
 * Loads the contact list shown in the picker on a background thread. With no group account it
 * returns all contacts. With one, it queries the account's contacts while a ContactsCallable
 * fetches the group's members in parallel, then drops members by lookup key. When showAllContacts
 * is set, a NewContactEntry is placed first. A content observer on the Contacts URI, registered at
 * construction and unregistered in onCleared, drives reloads, and the first load is requested from
 * the constructor.
 */
package app.contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.ContactInfo;
import app.dialer.ContactsCallable;
import app.dialer.ContactsObserver;
import app.dialer.NewContactEntry;

import app.text.StringFormatter;

import android.accounts.Account;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.provider.ContactsContract;

import zendevex.zendevex.MyApp;

import reporting.ErrorReporter;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class ExcludeGroupContactsLoader extends AsyncLoaderViewModel {
    /**
     * Read once at the start of each load, so changing it only takes effect on the next requested
     * load.
     */
    public GroupKey group;
    public boolean showAllContacts;
    public final ContactsObserver contactsObserver;

    public ExcludeGroupContactsLoader() {
        this.contactsObserver = new ContactsObserver(this, this.handler, 2);

        // notifyForDescendants is true, so changes to any contact URI below Contacts trigger the
        // observer.
        MyApp.appContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, this.contactsObserver);
        // At this point group is null and showAllContacts false, so the first load returns all
        // contacts without the new-contact entry.
        this.requestLoad();
    }

    @Override
    public final void onCleared() {
        super.onCleared();
        MyApp.appContext.getContentResolver().unregisterContentObserver(this.contactsObserver);
    }

    @Override
    public final Object loadInBackground(CancellationSignal signal) {
        GroupKey group = this.group;
        boolean showAll = this.showAllContacts;
        Set excluded = null;
        // The account is null both when there is no group and when the group has none; either way
        // no member query runs.
        Account account = group != null ? group.account : null;
        ObjectList contacts;
        Future pending;
        if (account == null) {
            contacts = AccountUtils.queryAllContacts(false, false, signal);
            pending = null;
        } else {
            // The group's members are fetched in parallel to the account's contacts
            pending = AppExecutors.executor.submit(new ContactsCallable(1, group, signal));
            // Runs on this thread while the member query proceeds, so the two queries overlap.
            contacts = AccountUtils.queryAccountContacts(group.account, false, false, signal);
        }

        // An empty result gives a one-entry list holding only the new-contact entry when showAll
        // is set, and an empty list otherwise.
        if (contacts.isEmpty()) {
            if (showAll) {
                // With showAll set, an empty result still gets the new-contact entry.
                MutableObjectList header = new MutableObjectList(1);
                header.add(new NewContactEntry());
                contacts = header;
            } else {
                contacts = ObjectListKt.emptyObjectList();
            }
        } else if (group == null) {
            if (showAll) {
                ((MutableObjectList) contacts).add(0, new NewContactEntry());
            }
        } else {
            if (pending != null) {
                try {
                    // Waits at most 4 seconds. A timeout or other failure is reported and leaves
                    // excluded null, so the account's contacts are returned unfiltered.
                    // Cancellation is rethrown so the load aborts.
                    excluded = (Set) pending.get(4L, TimeUnit.SECONDS);
                } catch (TimeoutException e) {
                    ErrorReporter.getInstance().report(new Exception("getContactsExcludeGroup Timeout", e));
                } catch (OperationCanceledException e) {
                    throw e;
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(new Exception("getContactsExcludeGroup", e));
                }
            }
            if (excluded != null && !excluded.isEmpty()) {
                int capacity = 1;
                // Initial capacity for the remaining contacts plus the new-contact slot. Example:
                // 10 contacts with 3 excluded gives 8. With 2 contacts and 5 excluded it gives -2,
                // which is reported and replaced by 1; the list still grows as needed.
                int remaining = contacts._size - excluded.size() + 1;
                if (remaining < 1) {
                    ErrorReporter.getInstance().report(new Exception(StringFormatter.format(contacts._size, excluded.size(), "getContactsExcludeGroup size < 1 ", ",")));
                } else {
                    capacity = remaining;
                }
                MutableObjectList filtered = new MutableObjectList(capacity);
                if (showAll) {
                    filtered.add(new NewContactEntry());
                }
                Object[] content = contacts.content;
                int size = contacts._size;
                for (int i = 0; i < size; i++) {
                    ContactInfo contact = (ContactInfo) content[i];
                    // Exclusion matches on lookupKey, so the member set must hold lookup keys
                    // rather than ids.
                    if (!excluded.contains(contact.lookupKey)) {
                        filtered.add(contact);
                    }
                }
                contacts = filtered;
            } else if (showAll) {
                ((MutableObjectList) contacts).add(0, new NewContactEntry());
            }
        }
        return contacts;
    }
}
