/*
 * Loads the group entries off the main thread and reloads them when the contacts groups table
 * changes. The constructor registers a content observer on the groups URI, including descendants,
 * and requests the first load; onCleared unregisters it. Each load diffs the new list against the
 * held value when someone observes, and onDispatched drops that diff once it has been delivered.
 */
package app.contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.ContactsObserver;
import app.dialer.GuardedLiveData;

import android.content.ContentResolver;
import android.os.CancellationSignal;
import android.provider.ContactsContract;

import androidx.collection.MutableObjectList;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DiffUtil;

import zendevex.zendevex.MyApp;

public final class GroupsLoader extends AsyncLoaderViewModel {
    public final ContactsObserver observer;

    public GroupsLoader() {
        super();
        this.observer = new ContactsObserver(this, this.handler, 4);
        this.minInterval = 500L;
        ContentResolver resolver = MyApp.instance.getContentResolver();
        // Must stay paired with the unregister in onCleared, or the resolver keeps the observer,
        // which was given this loader.
        resolver.registerContentObserver(ContactsContract.Groups.CONTENT_URI, true, this.observer);
        this.requestLoad();
    }

    @Override
    public void onCleared() {
        super.onCleared();
        MyApp.instance.getContentResolver().unregisterContentObserver(this.observer);
    }

    @Override
    public Object loadInBackground(CancellationSignal cancellationSignal) {
        MutableObjectList groups = AccountUtils.buildGroupEntries(AccountUtils.queryGroups(true, cancellationSignal), true);
        LiveData liveData = this.liveData;
        // The diff is computed only when an active observer exists and a previous result is held.
        // Otherwise the result carries a null diff.
        boolean hasObservers = liveData.hasActiveObservers();
        if (hasObservers) {
            GroupLoadResult result = (GroupLoadResult) liveData.getValue();
            MutableObjectList oldGroups;
            if (result != null) {
                oldGroups = result.groups;
            } else {
                oldGroups = null;
            }

            if (oldGroups != null) {
                // Moves are not detected (false), so a reordered entry appears as a removal plus
                // an insertion.
                ItemDiffCallback callback = new ItemDiffCallback(0, false);
                callback.oldItems = oldGroups;
                callback.newItems = groups;
                DiffUtil.DiffResult diff = DiffUtil.calculateDiff(callback, false);
                return new GroupLoadResult(groups, diff);
            }
        }

        return new GroupLoadResult(groups, null);
    }

    @Override
    public void onDispatched(GuardedLiveData data) {
        GroupLoadResult result = (GroupLoadResult) data.getValue();
        if (result != null) {
            // Clears the diff once delivered, so the held value keeps only the list, which the
            // next load diffs against.
            result.diff = null;
        }
    }
}
