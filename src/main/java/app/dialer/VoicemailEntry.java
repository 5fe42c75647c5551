package app.dialer;

import android.telecom.PhoneAccountHandle;

/**
 * The voicemail number of one call-capable phone account.
 */
public final class VoicemailEntry {
    public final String number;
    public final PhoneAccountHandle account;

    /**
     * Both fields are stored as given, null included.
     */
    public VoicemailEntry(String number, PhoneAccountHandle account) {
        this.number = number;
        this.account = account;
    }
}
