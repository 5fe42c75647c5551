package tasks;

import android.content.res.ColorStateList;
import android.telecom.Call;
import android.telecom.PhoneAccount;

import app.call.notify.CallTracker;
import app.dialer.DialerUtils;
import calls.CallManagerHolder;

/**
 * Background task (kind 14) that loads the phone account of a call: its label and highlight
 * colour are shown with the call, and the state is republished once they are known.
 */
public final class PhoneAccountLoader implements Runnable {
    public final int kind;
    public final Call.Details details;
    public final CallTracker call;

    public PhoneAccountLoader(int kind, Call.Details details, CallTracker call) {
        this.kind = kind;
        this.details = details;
        this.call = call;
    }

    @Override
    public void run() {
        // The account lookup may give null, for example for a call without a known account; both
        // fields below accept that.
        PhoneAccount account = DialerUtils.getTelecomManager().getPhoneAccount(details.getAccountHandle());
        // A null account is stored as well; the load still counts as done.
        call.phoneAccount = account;
        // An account without a highlight colour gets no tint.
        int color = account != null ? account.getHighlightColor() : PhoneAccount.NO_HIGHLIGHT_COLOR;
        call.accountColor = color != PhoneAccount.NO_HIGHLIGHT_COLOR ? ColorStateList.valueOf(color) : null;
        // State 2 is set only after both fields, so whoever reads the state next finds label and
        // colour already filled.
        call.accountLoadState = 2;
        CallManagerHolder.refreshState();
    }
}
