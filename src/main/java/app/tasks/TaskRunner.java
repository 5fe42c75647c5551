/*
 * Executes one of many unrelated small jobs, picked by an integer kind and given a payload object
 * when the runner is built, so one Runnable type can carry work for executors, handlers or view
 * posts. The jobs cover provider writes (blocked numbers, call log, contact data and starring), a
 * vCard share through a cache file, photo sync requests for raw contacts, screen and list
 * refreshes, wake-lock policy during a call, and lifecycle dispatch steps. Several jobs read or
 * change process-wide state: the application context in MyApp, the call log cache in
 * CallLogReader, the pending map in PhotoSyncRequests, AppSettings arrays and the in-call service
 * instance. Some kinds do nothing when run.
 */
package app.tasks;

import app.ui.dialer.ContactTextImageView;

import app.contacts.ui.GroupKey;
import app.contacts.ui.GroupPickerViewModel;
import app.contacts.ui.TopBarFragment;

import app.call.notify.CallTracker;
import app.call.notify.AudioStateHolder;
import app.call.notify.ScreenStateMonitor;

import app.calllog.AsyncLoader;
import app.calllog.CallLogFragment;

import app.lookup.NumberBatch;
import app.session.ActionListener;
import utils.WidgetUtils;

import calls.CallManagerHolder;

import app.contact.data.DataItem;

import app.dialer.AccountManagerHolder;
import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.AvatarSettingsFragment;
import app.dialer.CallLogReader;
import app.dialer.ContactEntry;
import app.dialer.ContactInfo;
import app.dialer.DateTimeUtils;
import app.dialer.DialerUtils;
import app.dialer.MainSettingsFragment;
import app.dialer.BlockedNumber;
import app.dialer.PermissionsFragment;
import app.dialer.RawContactEntry;

import reporting.ErrorReporter;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.WorkCleanCache;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.TelephoneActivity;
import zendevex.zendevex.views.DrawerLayout2;
import zendevex.zendevex.views.themed.PhoneItemView;
import zendevex.zendevex.widget.Widget2x2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.appwidget.AppWidgetManager;
import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.BlockedNumberContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.CallAudioState;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;

import androidx.collection.ArraySet;
import androidx.collection.MutableLongList;
import androidx.collection.MutableObjectList;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ServiceLifecycleDispatcher;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/** Runs one of several small tasks, selected by {@code kind}, on the given payload. */
public final class TaskRunner implements Runnable {

    /**
     * Selects the branch in run; it is fixed at construction, so a given runner does the same job
     * each time it runs.
     */
    public final int kind;
    /**
     * The object the chosen branch acts on; its runtime type must match what that branch casts to,
     * or run throws ClassCastException, and a null payload throws NullPointerException in every
     * branch that uses it.
     */
    public final Object payload;

    /**
     * Only stores the two values; nothing is checked until run, so a wrong pairing fails late, on
     * whatever thread runs the task.
     */
    public TaskRunner(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * No branch switches threads: work runs on the caller's thread, so branches that touch views
     * need the main thread, and branches doing provider or account calls block that thread while
     * they run.
     */
    @Override // java.lang.Runnable
    public final void run() {
        // Every branch casts payload without checking, so kind and payload must be paired
        // correctly by the caller; any kind above 28 falls into the default branch, which does
        // nothing.
        switch (this.kind) {
            case 0:
                // The result of getClass is not used; the call's effect is that a null payload
                // throws NullPointerException here, while any other payload passes.
                this.payload.getClass();
                break;
            case 1:
                // Not used: no caller builds this kind, and the work it queued is unknown.
                break;
            case 2:
                // The entry's sequence is used as the row id in the blocked numbers table, so at
                // most that one row can match the delete.
                BlockedNumber matchKey = (BlockedNumber) this.payload;
                int deleteRows = AccountUtils.deleteUri(
                        ContentUris.withAppendedId(
                                BlockedNumberContract.BlockedNumbers.CONTENT_URI,
                                matchKey.sequence),
                        null,
                        null);
                // A result of -1 shows nothing; any other count shows the unblocked message when
                // at least one row was removed, or the failure message when zero rows matched.
                if (deleteRows != -1) {
                    AccountUtils.showMessage(
                            deleteRows > 0 ? R.string.number_unblocked : R.string.unblock_failed,
                            null);
                    break;
                }
                break;
            case 3:
                NumberBatch callLogUpdate = (NumberBatch) this.payload;
                MutableObjectList numbers = callLogUpdate.originalNumbers;
                int size = numbers._size;
                // An empty number list skips the batch entirely, so applyBatch never receives an empty
                // operation list.
                if (size != 0) {
                    // The list is sized for one update per number, e.g. three numbers give three
                    // operations sent in one batch.
                    ArrayList operations = new ArrayList(size);
                    String[] selectionArgs = new String[1];
                    for (int i = 0; i < size; i++) {
                        selectionArgs[0] = (String) numbers.get(i);
                        // Only rows whose formatted_number is still NULL are written, so a value
                        // that is already formatted is never overwritten. Both number lists are
                        // read by the same index and must have equal length.
                        operations.add(
                                ContentProviderOperation.newUpdate(CallLog.Calls.CONTENT_URI)
                                        .withSelection("number=? and formatted_number is NULL", selectionArgs)
                                        .withValue(
                                                "formatted_number", callLogUpdate.resolvedNumbers.get(i))
                                        .build());
                    }
                    AccountUtils.applyBatch("call_log", operations);
                    break;
                }
                break;
            // The cursor is closed on the thread that runs this task; the payload must not be used
            // afterwards.
            case 4:
                ((Cursor) this.payload).close();
                break;
            case 5:
                PermissionsFragment permissionsFragment = (PermissionsFragment) this.payload;
                // Rows are refreshed only once the fragment reports it is ready; otherwise the
                // task ends without effect and nothing here retries it.
                if (permissionsFragment.isReady()) {
                    permissionsFragment.refreshRows();
                    break;
                }
                break;
            case 6:
                AvatarSettingsFragment avatarSettingsFragment = (AvatarSettingsFragment) this.payload;
                int avatarType = avatarSettingsFragment.avatarType;
                // Type 2 writes to the widget_config preferences instead of the app settings, and
                // it always writes, with no comparison against stored values.
                if (avatarType == 2) {
                    Context hostContext = avatarSettingsFragment.getHostContext();
                    SharedPreferences sharedPreferences =
                            hostContext.getSharedPreferences("widget_config", Context.MODE_PRIVATE);
                    int widgetId = avatarSettingsFragment.widgetId;
                    int[] values = avatarSettingsFragment.values;
                    AppSettings.fillUniformArray(values);
                    // Two keys are written: one suffixed with the widget id, e.g.
                    // AvatarRoundWidget7 for widget 7, and the plain key, which ends up holding
                    // the values from the most recent save in this branch.
                    AppSettings.writeIntArray(sharedPreferences, "AvatarRoundWidget" + widgetId, values);
                    AppSettings.writeIntArray(sharedPreferences, "AvatarRoundWidget", avatarSettingsFragment.values);
                    int[] widgetIds = {avatarSettingsFragment.widgetId};
                    Context appContext = MyApp.appContext;
                    // Only the widget being configured is asked to update, using the application
                    // context rather than the fragment's host.
                    WidgetUtils.updateWidgets(appContext, AppWidgetManager.getInstance(appContext), widgetIds);
                    break;
                } else {
                    int[] values = avatarSettingsFragment.values;
                    AppSettings.fillUniformArray(values);
                    // Nothing is stored when the values equal the current list for this type, so
                    // an unchanged setting costs no preference write.
                    if (!Arrays.equals(values, AppSettings.getAvatarRoundList(avatarType))) {
                        // The in-memory array is replaced before the preference write, so readers
                        // of AppSettings see the new values right away; type 1 goes to the starred
                        // array and every other type to the general list.
                        if (avatarType == 1) {
                            AppSettings.avatarRoundStarred = values;
                        } else {
                            AppSettings.avatarRoundList = values;
                        }
                        String key = avatarType == 1 ? "AvatarRoundStarred3" : "AvatarRoundList3";
                        SharedPreferences preferences = AppSettings.getPreferences();
                        AppSettings.writeIntArray(preferences, key, values);
                        break;
                    }
                }
                break;
            case 7:
                ((MainSettingsFragment) this.payload).updatePermissionViews();
                break;
            case 8:
                // Each account is checked against this app's package name; the report lists only
                // accounts hidden from it.
                ArraySet accountSet = (ArraySet) this.payload;
                try {
                    // The result set is sized for all the accounts; only those with visibility 3
                    // are added to it.
                    ArraySet invisibleAccounts = new ArraySet(accountSet.size());
                    Iterator accountIterator = accountSet.iterator();
                    while (accountIterator.hasNext()) {
                        Account account = (Account) accountIterator.next();
                        // A SecurityException for one account is ignored, so the check continues
                        // with the next account and that account is left out of the report.
                        try {
                            if (AccountManagerHolder.accountManager.getAccountVisibility(
                                            account, MyApp.appContext.getPackageName())
                                    == AccountManager.VISIBILITY_NOT_VISIBLE) {
                                invisibleAccounts.add(account);
                            }
                        } catch (SecurityException unused) {
                        }
                    }
                    // A report is sent only when at least one account is hidden, as a new
                    // Exception whose message is invisibles= followed by the set's text.
                    if (!invisibleAccounts.isEmpty()) {
                        ErrorReporter errorReporter = ErrorReporter.get();
                        StringBuilder message = new StringBuilder();
                        message.append("invisibles=");
                        message.append(invisibleAccounts);
                        errorReporter.report(new Exception(message.toString()));
                    }
                    break;
                } catch (Exception e) {
                    // Any other failure, such as one raised while iterating or calling the account
                    // manager, is reported instead of being thrown to the caller.
                    ErrorReporter.get().report(e);
                    break;
                }
            case 9:
                GroupPickerViewModel.create((ActivityTabs) this.payload).updateGroup(new GroupKey());
                break;
            case 10:
                MutableObjectList contacts = (MutableObjectList) this.payload;
                Uri vcardUri = null;
                // An empty list leaves vcardUri null and nothing is shared. One contact uses the single
                // vCard URI; several are joined as "a:b:c" and encoded into the multi-vCard URI.
                if (!contacts.isEmpty()) {
                    // A single key is appended as given, while the joined keys go through
                    // Uri.encode, which turns each colon into %3A, e.g. a:b becomes a%3Ab.
                    if (contacts._size == 1) {
                        vcardUri =
                                Uri.withAppendedPath(
                                        ContactsContract.Contacts.CONTENT_VCARD_URI,
                                        ((ContactInfo) contacts.get(0)).lookupKey);
                    } else {
                        StringBuilder lookupKeys = new StringBuilder();
                        for (int i = 0; i < contacts._size; i++) {
                            if (i != 0) {
                                lookupKeys.append(':');
                            }
                            lookupKeys.append(((ContactInfo) contacts.get(i)).lookupKey);
                        }
                        vcardUri =
                                Uri.withAppendedPath(
                                        ContactsContract.Contacts.CONTENT_MULTI_VCARD_URI,
                                        Uri.encode(lookupKeys.toString()));
                    }
                }
                if (vcardUri != null) {
                    Context context = MyApp.appContext;
                    // The file name carries the current date and time from DateTimeUtils, so
                    // shares made at different times get distinct cache files; two shares
                    // formatted to the same text use the same file.
                    StringBuilder nameBuilder = new StringBuilder("vcard_");
                    nameBuilder.append(
                            DateTimeUtils.formatDateTime(System.currentTimeMillis()));
                    nameBuilder.append(".vcf");
                    String fileName = nameBuilder.toString();
                    // The file lives in the app's cache directory; it is filled by copyToUri
                    // through the provider URI, not through this File object.
                    File file = new File(context.getCacheDir(), fileName);
                    // The content URI of the cache file, from the file provider's configured roots;
                    // it throws IllegalArgumentException when no root contains the file.
                    Uri shareUri = FileProvider.getUriForFile(context, context.getString(R.string.dialer_file_authority), file);
                    // The chooser is started only when copyToUri reports success; on failure the
                    // task ends silently and no cleanup is scheduled.
                    if (AccountUtils.copyToUri(vcardUri, shareUri, false)) {
                        // NEW_TASK is needed because the application context, not an activity,
                        // starts the chooser; the stream extra carries the provider URI so the
                        // receiving app reads the file through it.
                        Intent chooser =
                                Intent.createChooser(
                                                new Intent("android.intent.action.SEND")
                                                        .setType("text/x-vcard")
                                                        .putExtra("android.intent.extra.STREAM", shareUri),
                                                context.getText(R.string.title_share_via))
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(chooser);
                        // 86400000 ms is 24 hours, so the cache cleanup is asked to run a day
                        // after the share, leaving the receiving app time to read the file.
                        WorkCleanCache.scheduleCleanup(86400000L, true);
                        break;
                    }
                }
                break;
            case 11:
                // Each id becomes its own delete, e.g. ids 5 and 9 give two operations selecting
                // _id=5 and _id=9.
                long[] callIds = (long[]) this.payload;
                ConcurrentHashMap cache = CallLogReader.cache;
                int length = callIds.length;
                ArrayList operations = new ArrayList(length);
                for (int i = 0;
                     i < length;
                     i++) {
                    long callId = callIds[i];
                    // A fresh selection array is made per id, so each operation keeps its own
                    // argument.
                    String[] selectionArgs = new String[1];
                    selectionArgs[0] = String.valueOf(callId);
                    operations.add(
                            ContentProviderOperation.newDelete(CallLog.Calls.CONTENT_URI)
                                    .withSelection("_id=?", selectionArgs)
                                    .build());
                    // The cached entry is dropped before the batch runs, so the cache no longer
                    // returns the call even if the delete does not succeed.
                    CallLogReader.cache.remove(Long.valueOf(callId));
                }
                AccountUtils.applyBatch("call_log", operations);
                // Observers of the call log URI are told to reload after the batch; an empty id
                // array still sends an empty batch and this notice.
                MyApp.appContext
                        .getContentResolver()
                        .notifyChange(CallLog.Calls.CONTENT_URI, null);
                break;
            case 12:
                // Updates the scroll-to-top button and the top bar progress from the list's
                // position; a fragment without a list is left as it is.
                CallLogFragment callLogFragment = (CallLogFragment) this.payload;
                RecyclerView recyclerView = callLogFragment.recyclerView;
                if (recyclerView != null) {
                    // When the list is at its top (canScrollUp is true when it cannot scroll up),
                    // the scroll-to-top button is hidden and the top bar progress is reset to 0.
                    boolean canScrollUp = AccountUtils.isAtTop(recyclerView);
                    callLogFragment.setScrollTopButtonHidden(canScrollUp);
                    TopBarFragment topBarFragment =
                            (TopBarFragment)
                                    callLogFragment
                                            .getParentFragmentManager()
                                            .findFragmentByTag("FragmentTopBar");
                    if (canScrollUp) {
                        topBarFragment.setProgress(callLogFragment.topBarOffset, 0.0f);
                        break;
                    } else {
                        // itemCount counts loaded items plus cursor rows not yet read; with no
                        // loader it is 0.
                        int itemCount;
                        AsyncLoader asyncLoader = callLogFragment.adapter.loader;
                        if (asyncLoader != null) {
                            Cursor cursor = asyncLoader.cursor;
                            MutableObjectList items = asyncLoader.items;
                            if (cursor.isClosed()) {
                                itemCount = items._size;
                            } else {
                                // Rows still left in the cursor count as items too.
                                int remaining = (cursor.getCount() - 1) - cursor.getPosition();
                                // Example: a cursor of 100 rows at position 39 has 60 rows left;
                                // with 40 items loaded the count is 100. A cursor at or past its
                                // last row gives 0 or less and adds nothing.
                                if (remaining > 0) {
                                    itemCount = items._size + remaining;
                                } else {
                                    itemCount = items._size;
                                }
                            }
                        } else {
                            itemCount = 0;
                        }
                        // An empty list sets progress 0 here, which also keeps the division below
                        // from using a zero count.
                        if (itemCount == 0) {
                            topBarFragment.setProgress(callLogFragment.topBarOffset, 0.0f);
                            break;
                        } else {
                            // Progress is the share of items up to the first visible one: first
                            // visible index 9 of 100 items gives (9 + 1) / 100 = 0.1. An index of
                            // -1 leaves the progress as it was.
                            int firstVisibleItem = AccountUtils.getFirstVisibleItem(recyclerView);
                            if (firstVisibleItem != -1) {
                                topBarFragment.setProgress(
                                        callLogFragment.topBarOffset,
                                        (firstVisibleItem + 1.0f) / itemCount);
                            }
                        }
                    }
                } else {
                    break;
                }
                break;
            // The payload must be an ActionListener whose secondary object is a CallLogFragment;
            // that fragment's adapter is refreshed.
            case 13:
                ((CallLogFragment) ((ActionListener) this.payload).secondary).adapter.refresh();
                break;
            case 14:
                DataItem dataItem = (DataItem) this.payload;
                MutableLongList dataIds = dataItem.getIds();
                // Only the first data id is updated; other ids of the item are not touched. An
                // empty id list throws NoSuchElementException out of run instead of ending
                // quietly.
                if (dataIds._size != 0) {
                    long first = dataIds.content[0];
                    // Both primary flags are set for a non-primary item and cleared for a primary one.
                    boolean makePrimary = !dataItem.isPrimary();
                    ContentValues values = new ContentValues(2);
                    values.put("is_primary", makePrimary ? 1 : 0);
                    values.put("is_super_primary", makePrimary ? 1 : 0);
                    // The update targets the single data row by id, so no selection is needed.
                    Uri dataUri =
                            ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, first);
                    MyApp.appContext
                            .getContentResolver()
                            .update(dataUri, values, null, null);
                    break;
                } else {
                    throw new NoSuchElementException("LongList is empty.");
                }
            case 15:
                // Starring is toggled from the entry's current flag: a starred contact is
                // unstarred and an unstarred one starred, through its lookup URI.
                ContactInfo contact = (ContactEntry) this.payload;
                Uri lookupUri = contact.getLookupUri();
                boolean starred = !contact.isStarred();
                ContentValues values = new ContentValues(1);
                values.put("starred", Boolean.valueOf(starred));
                MyApp.appContext
                        .getContentResolver()
                        .update(lookupUri, values, null, null);
                break;
            case 16:
                RecyclerView list = (RecyclerView) this.payload;
                // The translation is reset only when the list is no longer at its top.
                if (!AccountUtils.isAtTop(list)) {
                    list.setTranslationY(0.0f);
                    break;
                }
                break;
            case 17:
                // Queues a high resolution photo sync for each raw contact that is not already
                // pending in PhotoSyncRequests.
                ArrayList rawContacts = (ArrayList) this.payload;
                int count = rawContacts.size();
                // The loop grows the array by 1.5 times when needed, e.g. 4 becomes 6.
                Object[] queued = new Object[count];
                Iterator it = rawContacts.iterator();
                int queuedCount = 0;
                // Keep only raw contacts not yet queued for a photo sync.
                while (it.hasNext()) {
                    RawContactEntry rawContactEntry = (RawContactEntry) it.next();
                    ConcurrentHashMap pending = PhotoSyncRequests.pending;
                    long rawContactId = rawContactEntry.rawContactId;
                    // putIfAbsent makes the claim atomic: if two tasks both pass containsKey, only
                    // the one that gets null back queues the contact, and the entry is marked
                    // FALSE.
                    if (!pending.containsKey(rawContactId)
                            && pending.putIfAbsent(rawContactId, Boolean.FALSE) == null) {
                        int newCount = queuedCount + 1;
                        if (queued.length < newCount) {
                            queued = Arrays.copyOf(queued, Math.max(newCount, (queued.length * 3) / 2));
                        }
                        queued[queuedCount] = rawContactEntry;
                        queuedCount = newCount;
                    }
                }
                if (queuedCount != 0) {
                    // Authenticator types are read once here and reused for every queued contact.
                    AuthenticatorDescription[] authenticatorTypes =
                            AccountManagerHolder.accountManager.getAuthenticatorTypes();
                    Context context = MyApp.appContext;
                    for (int i = 0; i < queuedCount; i++) {
                        RawContactEntry rawContactEntry = (RawContactEntry) queued[i];
                        // Only Google accounts get a service class; for any other type
                        // serviceClass stays null and the entry is skipped.
                        String serviceClass = null;
                        if ("com.google".equals(rawContactEntry.account.type)) {
                            serviceClass =
                                    "com.google.android.syncadapters.contacts.SyncHighResPhotoIntentService";
                        }
                        if (serviceClass != null && serviceClass.length() != 0) {
                            Account account = rawContactEntry.account;
                            String packageName;
                            if ("com.google".equals(account.type)) {
                                packageName = "com.google.android.syncadapters.contacts";
                            } else {
                                // For other types the package comes from the first authenticator
                                // whose type equals the account's type; with no match the package
                                // stays null and the entry is skipped.
                                int typeCount = authenticatorTypes.length;
                                AuthenticatorDescription authenticator = null;
                                for (int j = 0; j < typeCount; j++) {
                                    AuthenticatorDescription candidate =
                                            authenticatorTypes[j];
                                    if (Objects.equals(
                                            candidate.type, account.type)) {
                                        authenticator = candidate;
                                        break;
                                    }
                                }
                                if (authenticator != null) {
                                    packageName = authenticator.packageName;
                                } else {
                                    packageName = null;
                                }
                            }
                            if (packageName != null && packageName.length() != 0) {
                                Uri rawContactUri =
                                        ContentUris.withAppendedId(
                                                ContactsContract.RawContacts.CONTENT_URI,
                                                rawContactEntry.rawContactId);
                                // The intent grants read access to the raw contact URI so the
                                // receiving component can read that one row.
                                Intent intent =
                                        new Intent()
                                                .setDataAndType(
                                                        rawContactUri,
                                                        "vnd.android.cursor.item/raw_contact")
                                                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // For Google accounts a broadcast is sent first, but only when a
                                // receiver in that package handles the action; API 33 and up use
                                // the ResolveInfoFlags overload of queryBroadcastReceivers.
                                if (Objects.equals(rawContactEntry.account.type, "com.google")) {
                                    intent.setPackage(packageName);
                                    intent.setAction(
                                            "com.google.android.syncadapters.contacts.SYNC_HIGH_RES_PHOTO");
                                    PackageManager packageManager =
                                            context.getPackageManager();
                                    if (!(Build.VERSION.SDK_INT >= 33
                                            ? packageManager.queryBroadcastReceivers(
                                            intent, PackageManager.ResolveInfoFlags.of(0L))
                                            : packageManager.queryBroadcastReceivers(intent, 0))
                                            .isEmpty()) {
                                        context.sendBroadcast(intent);
                                    }
                                }
                                // The same intent is reused, with its class and action replaced,
                                // to start the service explicitly, so the data, type, flag and
                                // package set above still apply.
                                intent.setClassName(packageName, serviceClass);
                                intent.setAction("android.intent.action.VIEW");
                                // A failure to start the service, such as a start refused by the
                                // system, is reported and the loop moves on to the next contact.
                                try {
                                    context.startService(intent);
                                } catch (Exception e) {
                                    ErrorReporter.get().report(e);
                                }
                            }
                        }
                    }
                    break;
                }
                break;
            case 18:
                // The emoji font metadata load of emoji2's FontRequestMetadataLoader: that class
                // is package-private, so emoji2 runs this step itself.
                break;
            case 19:
                // Records whether more than one call-capable phone account exists, after checking
                // that calling is possible at all.
                InCallServiceImpl inCallServiceImpl = (InCallServiceImpl) this.payload;
                InCallServiceImpl instance = InCallServiceImpl.instance;
                // Starting as true means an instance already marked call-capable skips the telecom
                // check.
                boolean capable = true;
                // With no service instance, capability decides directly; an instance not yet marked
                // call-capable is marked so only when capable; a marked one counts as capable.
                if (instance == null) {
                    capable =
                            AccountUtils.hasCallCapability(
                                    DialerUtils.getTelecomManager(),
                                    AccountUtils.getDefaultPhoneAccount());
                } else if (!instance.callCapable) {
                    capable =
                            AccountUtils.hasCallCapability(
                                    DialerUtils.getTelecomManager(),
                                    AccountUtils.getDefaultPhoneAccount());
                    if (capable) {
                        instance.callCapable = true;
                    }
                }
                if (capable) {
                    TelecomManager telecomManager = DialerUtils.getTelecomManager();
                    try {
                        // More than one call-capable account sets the flag, e.g. two accounts give
                        // true and one gives false; if the query throws, the flag keeps its old
                        // value and the failure is reported.
                        inCallServiceImpl.multipleCallAccounts =
                                telecomManager.getCallCapablePhoneAccounts().size() > 1;
                        break;
                    } catch (Exception e) {
                        ErrorReporter.get().report(new Exception("DEL onBind", e));
                        break;
                    }
                }
                break;
            case 20:
                ScreenStateMonitor screenStateMonitor = (ScreenStateMonitor) this.payload;
                // Clearing checkScheduled first lets a new check be scheduled while this one runs.
                screenStateMonitor.checkScheduled = false;
                MutableLiveData callState = InCallServiceImpl.callState;
                // Decides whether the screen wake lock is held; no primary call, or a call with
                // video in either direction, releases it at the end.
                CallTracker callTracker = CallManagerHolder.getPrimaryCall();
                if (callTracker != null) {
                    int videoState = callTracker.call.getDetails().getVideoState();
                    // Only audio calls may hold the wake lock.
                    if (!VideoProfile.isTransmissionEnabled(videoState)
                            && !VideoProfile.isReceptionEnabled(videoState)) {
                        boolean wasScreenOn = screenStateMonitor.wasScreenOn;
                        PowerManager.WakeLock wakeLock = screenStateMonitor.wakeLock;
                        // While the screen was off, the lock is acquired without looking at
                        // voicemail, orientation or route.
                        if (!wasScreenOn) {
                            // isHeld is checked first so a lock that is already held is not
                            // acquired again.
                            if (wakeLock != null && !wakeLock.isHeld()) {
                                wakeLock.acquire();
                            }
                            break;
                        }
                        if (callTracker.isVoicemail) {
                            screenStateMonitor.releaseWakeLock();
                            break;
                        }
                        // Orientation 2 releases the lock when the dialpad is hidden or the call
                        // screen is visible.
                        if (screenStateMonitor.orientationListener.lastOrientation == 2
                                && (!screenStateMonitor.dialpadVisible || screenStateMonitor.callScreenVisible)) {
                            screenStateMonitor.releaseWakeLock();
                            break;
                        }
                        int route = AudioStateHolder.config.getDeviceType();
                        if (route == CallAudioState.ROUTE_SPEAKER) {
                            screenStateMonitor.releaseWakeLock();
                            break;
                        }
                        // Bluetooth and a wired headset release the lock unless the keypad is
                        // shown; the speaker always releases it; any other route holds it.
                        if ((route != CallAudioState.ROUTE_BLUETOOTH && route != CallAudioState.ROUTE_WIRED_HEADSET) || screenStateMonitor.dialpadVisible) {
                            if (wakeLock != null && !wakeLock.isHeld()) {
                                wakeLock.acquire();
                            }
                            break;
                        }
                        screenStateMonitor.releaseWakeLock();
                        break;
                    }
                }
                screenStateMonitor.releaseWakeLock();
                break;
            case 21:
                ((TelephoneActivity) this.payload).updateDialpadVisibility();
                break;
            case 22:
                ((DrawerLayout2) this.payload).setOpen(false);
                break;
            case 23:
                // Not used: no caller builds this kind, and what it refreshed is unknown.
                break;
            case 24:
                // The stored text layout is cleared before invalidate, so the next draw does not
                // use the old layout object.
                ContactTextImageView contactTextImageView = (ContactTextImageView) this.payload;
                contactTextImageView.textLayout = null;
                contactTextImageView.invalidate();
                break;
            case 25:
                // The label is set again from its own text with the second argument true, then the
                // location paint's typeface is loaded again.
                PhoneItemView phoneItemView = (PhoneItemView) this.payload;
                phoneItemView.setLabel(phoneItemView.labelText, true);
                Paint paint = phoneItemView.locationPaint;
                if (paint != null) {
                    try {
                        Context context = phoneItemView.getContext();
                        // A restricted context gets a null typeface instead of the font, which
                        // Paint treats as the default typeface.
                        boolean isRestricted = context.isRestricted();
                        Typeface font = null;
                        if (!isRestricted) {
                            font = ResourcesCompat.getFont(context, R.font.inter_semi_bold);
                        }
                        paint.setTypeface(font);
                        phoneItemView.invalidate();
                        break;
                    } catch (Exception unused) {
                        // The current typeface is kept when the font cannot be loaded.
                        break;
                    }
                }
                break;
            case 26:
                // Pause is dispatched before stop so the process lifecycle moves through the
                // states in order.
                ProcessLifecycleOwner processLifecycleOwner = (ProcessLifecycleOwner) this.payload;
                processLifecycleOwner.dispatchPauseIfNeeded$lifecycle_process_release();
                processLifecycleOwner.dispatchStopIfNeeded$lifecycle_process_release();
                break;
            case 27:
                // The run-once report of activity's ReportFullyDrawnExecutorApi16Impl: that class is
                // package-private, so the activity library runs this step itself.
                break;
            // The dispatch runnable runs right here on this thread instead of being posted again.
            case 28:
                ((ServiceLifecycleDispatcher.DispatchRunnable) this.payload).run();
                break;
            default:
                // The view-state restore of a Fragment's view lifecycle owner: its fields are
                // package-private, so the fragment library runs this step itself.
                break;
        }
    }
}
