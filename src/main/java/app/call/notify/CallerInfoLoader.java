/*
 * Loads contact details for one tracked call in the background through the shared contacts cache.
 * A reload happens only when contacts access is permitted and the contacts version has changed
 * since the last load. After a result is dispatched, the call manager state is refreshed.
 */
package app.call.notify;

import app.dialer.AccountUtils;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.ContactInfo;
import app.dialer.ContactsCacheHolder;
import app.dialer.ContactsVersion;
import app.dialer.GuardedLiveData;
import app.jobs.CacheLoader;
import calls.CallManagerHolder;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.lifecycle.MutableLiveData;

import zendevex.zendevex.phone.InCallServiceImpl;

import java.util.concurrent.atomic.AtomicLong;

public final class CallerInfoLoader extends AsyncLoaderViewModel {
  public final CallTracker call;
  public CallerInfoLoader(CallTracker call) {
    this.call = call;
  }
  @Override
  public final Object loadInBackground(CancellationSignal signal) {
    String number = call.number;
    // Returns the cached ContactInfo for the number, giving the cache a CacheLoader to use when it
    // must load the entry.
    return (ContactInfo) ContactsCacheHolder.cache.getOrLoad(number, new CacheLoader(1, number));
  }
  public final void refreshCallerInfo() {
    boolean allowed = false;
    CallTracker call = this.call;
    // Empty numbers and voicemail calls never trigger a lookup.
    if (call.number.length() != 0 && !call.isVoicemail) {
      boolean search = true;
      InCallServiceImpl service = InCallServiceImpl.instance;
      // Without a running service, user unlock and the three contact permissions are checked on
      // every call. With a service, contactsPermitted caches a successful check, and this method
      // only ever sets it to true.
      if (service == null) {
        Context context = CallManagerHolder.getContext();
        if (AccountUtils.isUserUnlocked(context)) {
          String[] permissions = new String[] {
                  "android.permission.READ_CONTACTS",
                  "android.permission.WRITE_CONTACTS",
                  "android.permission.GET_ACCOUNTS"
          };
          allowed = AccountUtils.hasPermissions(context, permissions);
        }

        search = allowed;
      } else if (!service.contactsPermitted) {
        if (service.userUnlocked) {
          Context context = service.getApplicationContext();
          String[] permissions = new String[] {
                  "android.permission.READ_CONTACTS",
                  "android.permission.WRITE_CONTACTS",
                  "android.permission.GET_ACCOUNTS"
          };
          allowed = AccountUtils.hasPermissions(context, permissions);
        }

        if (allowed) service.contactsPermitted = true;

        search = allowed;
      }

      if (search) {
        // Reload only when the contacts data changed since the last lookup
        long lastVersion = call.timestamp;
        AtomicLong version = ContactsVersion.version;
        long currentVersion = version.get();
        // call.timestamp holds the contacts version last loaded. For example, 3 against a current
        // 4 schedules a load and stores 4; a repeat call with no contact change then does nothing.
        if (lastVersion != currentVersion) {
          scheduleLoad();
          call.timestamp = version.get();
        }
      }
    }
  }
  @Override
  public final void onDispatched(GuardedLiveData callState) {
    MutableLiveData state = InCallServiceImpl.callState;
    CallManagerHolder.refreshState();
  }
}
