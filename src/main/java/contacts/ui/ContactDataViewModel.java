/*
 * Loads one contact on a background thread from the arguments bundle that ContactDetailFragment
 * hands over. It tries the lookup key and account first, then the phone number in "data1" via the
 * contacts cache, and builds a placeholder entry when the number matches nothing. Before
 * returning, it prepares icons for the data items and calls getLabel on each. The fragment
 * registers the content observers and the preference listener, onCleared removes them, and a
 * "mimetype_hide" change requests a new load.
 */
package contacts.ui;

import app.contact.data.DataItem;
import app.contact.data.EventItem;
import app.contact.data.PlaceholderItem;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.ContactEntry;
import app.dialer.ContactInfo;
import app.dialer.ContactsObserver;
import app.dialer.ContactsCacheHolder;
import app.dialer.DefaultIcons;
import app.tasks.TaskRunner;

import app.jobs.CacheLoader;

import zendevex.zendevex.MyApp;

import android.accounts.Account;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import java.util.ArrayList;
import java.util.Objects;

import androidx.collection.MutableObjectList;

/**
 * ViewModel that loads contact data in the background.
 * Reloads when the "mimetype_hide" preference changes.
 */
public final class ContactDataViewModel extends AsyncLoaderViewModel implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * True while the call log observer is registered. It is set in ContactDetailFragment.onCreate only
     * when the arguments carry a positive "_id".
     */
    public boolean observingCallLog;
    /**
     * Created with the base class's handler; the fragment registers it with the content resolver,
     * and onCleared unregisters it.
     */
    public final ContactsObserver contactObserver;
    /**
     * Owned by the fragment; loadInBackground reads it and may also rewrite its "lookup" entry.
     */
    public Bundle arguments;

    public ContactDataViewModel() {
        super();
        contactObserver = new ContactsObserver(this, this.handler, 1);
    }

    /**
     * The contacts observer is registered the first time arguments are set, and the call log
     * observer when observingCallLog is set. So either condition means the observer must be
     * unregistered here.
     */
    @Override
    public final void onCleared() {
        super.onCleared();
        if (observingCallLog || arguments != null) {
            MyApp.instance.getContentResolver()
                    .unregisterContentObserver(contactObserver);
        }
        AppSettings.getPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final Object loadInBackground(CancellationSignal signal) {
        // Read once into a local so the whole load works on one bundle. A null bundle cancels the
        // load instead of returning null.
        Bundle arguments = this.arguments;
        if (arguments == null) {
            throw new OperationCanceledException();
        }

        ContactEntry contact = null;
        String lookupKey = arguments.getString("lookup");

        if (lookupKey != null) {
            Account account = AccountUtils.makeAccount(
                    arguments.getString("account_type"),
                    arguments.getString("account_name")
            );
            contact = AccountUtils.findContact(lookupKey, account, signal);
        }

        // Reached when there was no lookup key or it found nothing. An absent or empty "data1"
        // leaves the result null.
        if (contact == null) {
            String phoneNumber = arguments.getString("data1");
            if (phoneNumber != null && phoneNumber.length() != 0) {
                ContactInfo info = (ContactInfo) ContactsCacheHolder.cache.getOrLoad(phoneNumber,
                        new CacheLoader(1, phoneNumber));

                // The cache has no entry for the number, so a stale lookup key is dropped from the
                // shared bundle and the entry shows only the number.
                if (info == null) {
                    if (lookupKey != null) {
                        arguments.remove("lookup");
                    }
                    contact = new ContactEntry();
                    contact.addItem(new PlaceholderItem(phoneNumber), false);
                } else {
                    String resolvedKey = info.lookupKey;
                    // The cache's key replaces the bundle's, so the fragment and the next load see
                    // the key that matched.
                    if (!Objects.equals(lookupKey, resolvedKey)) {
                        arguments.putString("lookup", resolvedKey);
                    }

                    Account account = AccountUtils.makeAccount(
                            arguments.getString("account_type"),
                            arguments.getString("account_name")
                    );
                    contact = AccountUtils.findContact(resolvedKey, account, signal);

                    if (contact == null) {
                        contact = new ContactEntry();
                        contact.addItem(new PlaceholderItem(phoneNumber), false);
                    }
                }
            }
        }

        if (contact != null) {
            MutableObjectList items = contact.dataItems;
            Object[] elements = items.content;
            // The backing array is read directly, so only the first _size slots are valid.
            int count = items._size;
            for (int index = 0; index < count; index++) {
                DataItem item = (DataItem) elements[index];
                MutableObjectList extras = item.getMembers();

                // Items without members get one icon bound according to their kind, each with a
                // null view.
                if (extras == null) {
                    if (item instanceof PlaceholderItem) {
                        ContactIconBinder.bindPlaceholder(null, DefaultIcons.PLACEHOLDER);
                    } else if (item instanceof EventItem) {
                        ContactIconBinder.bindEvent(null, item);
                    } else {
                        ContactIconBinder.bindIntentHandler(null, item);
                    }
                } else {
                    // the first extra is skipped, at most two more are prepared
                    int max = Math.min(extras._size, 3);
                    // With 5 members, max is 3 and members 1 and 2 are prepared; with 1 member,
                    // the loop does not run.
                    for (int i = 1; i < max; i++) {
                        ContactIconBinder.bindIntentHandler(null, (DataItem) extras.get(i));
                    }
                }
            }

            // Task 17 is queued on the shared executor only for a contact with exactly one data
            // entry, and only if it has raw contacts.
            if (contact.getDataCount() == 1) {
                ArrayList dataItems = contact.rawContacts;
                if (!dataItems.isEmpty()) {
                    AppExecutors.executor.execute(new TaskRunner(17, dataItems));
                }
            }

            Object[] labelElements = items.content;
            int labelCount = items._size;
            // getLabel's result is discarded, so whatever it computes runs here on the loading
            // thread.
            for (int index = 0; index < labelCount; index++) {
                ((DataItem) labelElements[index]).getLabel();
            }
        }

        return contact;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Objects.equals makes a null key a non-match rather than an error.
        if (Objects.equals(key, "mimetype_hide")) {
            requestLoad();
        }
    }
}
