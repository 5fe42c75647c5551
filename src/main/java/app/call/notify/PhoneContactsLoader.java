/*
 * Queries every contact data row with the phone mimetype and a non-empty number, ordered by
 * lowercase display name and then contact id, through the application context's content resolver.
 * The constructor schedules the first load, so creating the view model starts the query. The
 * cancellation signal is passed to the resolver, so a cancelled load can stop the query.
 */
package app.call.notify;

import app.dialer.AccountUtils;
import app.dialer.CursorLoaderViewModel;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.CancellationSignal;
import android.provider.ContactsContract;

import zendevex.zendevex.MyApp;

public final class PhoneContactsLoader extends CursorLoaderViewModel {
    public PhoneContactsLoader() {
        minInterval = 500L;
        scheduleLoad();
    }

    @Override
    public Cursor queryCursor(CancellationSignal signal) {
        ContentResolver resolver = MyApp.appContext.getContentResolver();
        return resolver.query(ContactsContract.Data.CONTENT_URI,
                AccountUtils.PHONE_PROJECTION,
                "mimetype='vnd.android.cursor.item/phone_v2' and not (data1 is null or data1='')",
                null,
                "lower(display_name),contact_id",
                signal);
    }
}
