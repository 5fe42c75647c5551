package app.dialer;

import android.os.CancellationSignal;

import java.util.concurrent.Callable;

/**
 * Side search of the contact search: contacts with a phone number that contains the query, as
 * typed or in its normalized form. The highlighted text is the matching number.
 */
public final class PhoneMatchTask implements Callable {
    public final int kind;
    public final String query;
    public final CancellationSignal signal;

    public PhoneMatchTask(int kind, String query, CancellationSignal signal) {
        this.kind = kind;
        this.query = query;
        this.signal = signal;
    }

    @Override
    public final Object call() {
        // E.g. the query "5551234" misses "(555) 123-4567" in data1 but finds "+15551234567" in
        // data4, the normalized number.
        String like = "%" + query + "%";
        return NameMatchTask.queryData(
                "mimetype='vnd.android.cursor.item/phone_v2' and (data1 like ? or data4 like ?)",
                new String[] {like, like}, query, signal);
    }
}
