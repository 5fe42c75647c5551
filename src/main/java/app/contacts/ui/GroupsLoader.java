package app.contacts.ui;

import app.dialer.AccountUtils;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.ChangeObserver;
import app.dialer.GuardedLiveData;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;
import android.provider.ContactsContract;

import androidx.lifecycle.B_2;

import zendevex.zendevex.MyApp;

import j0.p_2;
import j0.t_2;

import o.r_2;

public final class GroupsLoader extends AsyncLoaderViewModel {
    public final ChangeObserver observer;

    public GroupsLoader() {
        super();
        Handler handler = this.handler;
        this.observer = new ChangeObserver(this, handler, 4);
        // Reloads are spaced at least 500 ms apart, because the Groups observer can fire
        // repeatedly.
        this.minInterval = 500L;
        ContentResolver resolver = MyApp.b.getContentResolver();
        ContentObserver contentObserver = this.observer;
        Uri uri = ContactsContract.Groups.CONTENT_URI;
        resolver.registerContentObserver(uri, true, contentObserver);
        this.requestLoad();
    }

    @Override
    public void onReset() {
        super.onReset();
        MyApp.b.getContentResolver().unregisterContentObserver(this.observer);
    }

    @Override
    public Object loadInBackground(CancellationSignal cancellationSignal) {
        r_2 groups = AccountUtils.buildGroupList(AccountUtils.queryGroups(true, cancellationSignal), true);
        B_2 liveData = this.observerHelper;
        // A diff is computed only when something is observing and a previous list exists.
        // Otherwise the result carries no diff, and receivers must handle it being null.
        boolean hasObservers = liveData.c > 0;
        if (hasObservers) {
            GroupLoadResult result = (GroupLoadResult) liveData.d();
            r_2 oldGroups;
            if (result != null) {
                oldGroups = result.contacts;
            } else {
                oldGroups = null;
            }

            if (oldGroups != null) {
                ListDiffCallback callback = new ListDiffCallback(0, false);
                callback.oldItems = oldGroups;
                callback.newItems = groups;
                p_2 diff = t_2.a(callback, false);
                return new GroupLoadResult(groups, diff);
            }
        }

        return new GroupLoadResult(groups, null);
    }

    @Override
    public void onRelease(GuardedLiveData data) {
        GroupLoadResult result = (GroupLoadResult) data.d();
        if (result != null) {
            // Releasing drops the diff so it is never applied twice.
            result.group = null;
        }
    }
}
