package app.telecom;

import android.net.Uri;
import android.os.Build;
import android.telecom.Call;
import android.telecom.GatewayInfo;

/**
 * Static reads of a telecom call's state, kind and number.
 */
public abstract class CallStates {

    public static int getState(Call call) {
        // Details carry the state only from API 31; Call.getState is deprecated there.
        if (Build.VERSION.SDK_INT >= 31) {
            return call.getDetails().getState();
        }
        return call.getState();
    }

    public static boolean isConference(Call call) {
        return call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE);
    }

    /** True once the call is disconnecting or disconnected. */
    public static boolean isEnded(Call call) {
        int state = getState(call);
        // Disconnecting counts as ended, so a call being torn down is treated as over before
        // telecom reports it disconnected.
        return state == Call.STATE_DISCONNECTED || state == Call.STATE_DISCONNECTING;
    }

    /** The number dialled or calling, taken from the gateway's original address when there is one. */
    public static String getNumber(Call.Details details) {
        GatewayInfo gatewayInfo = details.getGatewayInfo();
        // The original address is the number the user dialled. The handle is used only when no
        // gateway is involved.
        Uri address = gatewayInfo != null ? gatewayInfo.getOriginalAddress() : details.getHandle();
        // "tel:+123" gives "+123"; with no address the result is null.
        return address != null ? address.getSchemeSpecificPart() : null;
    }
}
