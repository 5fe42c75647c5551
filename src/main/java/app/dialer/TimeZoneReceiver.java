package app.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.TimeZone;

/**
 * Follows a change of the device's time zone: the zone is read again, and the cached formats that
 * hold the old zone are dropped.
 */
public final class TimeZoneReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Clearing the default makes the next getDefault read the device zone again.
        TimeZone.setDefault(null);
        DateTimeUtils.timeZone = TimeZone.getDefault();
        LocalDateParser.zoneId = DateTimeUtils.timeZone.toZoneId();
        // These cached formats hold the old zone.
        AccountUtils.dateFormat = null;
        AccountUtils.monthDayFormat = null;
        AccountUtils.fullDateFormat = null;
        AccountUtils.stampFormat = null;
    }
}
