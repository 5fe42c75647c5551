package provider;

import android.provider.BlockedNumberContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** Registers the stand-ins for the device's providers (see SqliteProvider) with Robolectric. */
public final class Providers {
  private Providers() {}

  public static void register() {
    Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    Robolectric.setupContentProvider(BlockedNumberProvider.class, BlockedNumberContract.AUTHORITY);
    Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
  }
}
