package app.dialer;

import android.content.Context;

/**
 * Places a call to a number (kind 0: dial pad, lists); kind 1 comes from the missed-call
 * notification and first marks that number's missed calls as read. The call goes through telecom,
 * so the context of the caller is not needed.
 */
public final class PlaceCallTask implements Runnable {
    public final String number;
    public final int kind;

    public PlaceCallTask(Context context, String number, int kind) {
        this.number = number;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 1) {
            // Runs before the call is placed; kind 0 skips it.
            CallLogReader.markReadForNumber(number);
        }
        AccountUtils.placeCall(number, null);
    }
}
