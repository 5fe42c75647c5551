/*
 * Bundles two untyped slots, primary and secondary, whose meaning depends on how the object was
 * built, and each method casts them to the types it expects. onItemAction treats them as the
 * selected call-log entries and their CallLogFragment and dispatches a menu id to navigation,
 * dialogs, background tasks or view-model filters. The FirebaseApp form caches the installation
 * file in primary and uses it to write and read installation state as JSON. Other forms build a
 * settings URL, trim long stack traces, create marker files and look up string resources. A method
 * used on an object built for a different role fails its cast.
 */
package app.session;

import app.calllog.AsyncLoader;
import app.calllog.CallLogFragment;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.BlockedNumberTask;
import app.dialer.CallLogEntry;
import app.dialer.CallLogViewModel;
import app.dialer.ContactInfo;
import app.dialer.DateTimeUtils;
import app.dialer.MenuEntry;
import app.dialer.OnItemActionListener;
import app.jobs.CountUpdateTask;
import app.selection.ui.BlockedNumberDialog;
import app.selection.ui.ConfirmDialog;
import app.tasks.TaskRunner;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.collection.MutableObjectList;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.internal.Preconditions;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.internal.persistence.FileStore;
import com.google.firebase.crashlytics.internal.stacktrace.MiddleOutStrategy;
import com.google.firebase.crashlytics.internal.stacktrace.StackTraceTrimmingStrategy;
import com.google.firebase.installations.local.PersistedInstallation;
import com.google.firebase.installations.local.PersistedInstallationEntry;
import com.google.firebase.sessions.AndroidApplicationInfo;
import com.google.firebase.sessions.ApplicationInfo;

import kotlinx.coroutines.channels.Channel;

import zendevex.zendevex.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionListener implements OnItemActionListener, StackTraceTrimmingStrategy {

    /**
     * Not final because getInstallationFile fills it in lazily after the FirebaseApp constructor
     * leaves it null.
     */
    public Object primary;
    public final Object secondary;

    /**
     * Only this constructor can give primary the types that onItemAction, buildSettingsUrl and
     * createMarkerFile cast it to: an entry list, ApplicationInfo or a marker name.
     */
    public ActionListener(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Expects primary to be an ApplicationInfo. The path is spi/v2/platforms/android/gmp, then the
     * app id and "settings", with build_version and display_version query parameters taken from
     * the Android app info. Uri.Builder encodes each segment and value.
     */
    public static final URL buildSettingsUrl(ActionListener listener) throws MalformedURLException {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("firebase-settings.crashlytics.com")
                .appendPath("spi").appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp");
        ApplicationInfo appInfo = (ApplicationInfo) listener.primary;
        Uri.Builder settingsBuilder = builder.appendPath(appInfo.getAppId()).appendPath("settings");
        AndroidApplicationInfo versions = appInfo.getAndroidAppInfo();
        Uri.Builder queryBuilder = settingsBuilder.appendQueryParameter("build_version", versions.getAppBuildVersion())
                .appendQueryParameter("display_version", versions.getVersionName());
        return new URL(queryBuilder.build().toString());
    }

    /**
     * The selected entries list sits in primary and the fragment in secondary. Ids 1 and 4 through
     * 7 read first(), so they need at least one selected entry. Ids 10 to 14 set filters 1, 2, 4,
     * 8 and 16 on the view model stored under "FragmentCallLog3". An id outside 1 to 14 does
     * nothing.
     */
    @Override
    public void onItemAction(MenuEntry entry) {
        MutableObjectList callEntries = (MutableObjectList) primary;
        CallLogFragment fragment = (CallLogFragment) secondary;
        long action;

        // Opens a new CallLogFragment for the first selected entry, passing its contact's lookup
        // key, display name and number as arguments.
        if ((action = entry.id) == 1L) {
            final CallLogEntry callEntry = (CallLogEntry) callEntries.first();
            FragmentManager fm = fragment.getParentFragmentManager();

            final ContactInfo contact = callEntry.contact;
            String lookup = null, name = null, number = callEntry.number;

            if (contact != null) {
                lookup = contact.lookupKey;
                name = contact.displayName;
            }
            // With no contact, lookup stays null and the number becomes the display name, so the
            // title is never empty when a number exists.
            if (name == null || name.length() == 0)
                name = number;

            Bundle args = new Bundle(3);
            args.putString("lookup", lookup);
            args.putString("display_name", name);
            args.putString("data1", number);

            Fragment callLog = new CallLogFragment();
            callLog.setArguments(args);

            FragmentTransaction ft = fm.beginTransaction();
            ft.setReorderingAllowed(true);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The transaction tag and the back-stack name are the same, so Back returns to the
            // list being replaced.
            ft.replace(R.id.fragments_container, callLog, "FragmentCallLog3");
            ft.addToBackStack("FragmentCallLog3");
            // Allowing state loss lets the commit run after the activity has saved its state. The
            // transaction can then be lost if that state is restored.
            ft.commitAllowingStateLoss();

            fragment.adapter.clearSelection();

        } else if (action == 2L) {
            // The ids are taken before the dialog opens and travel in its arguments, so the
            // confirmation does not depend on the selection still existing.
            long ids[] = AccountUtils.getCallIds(callEntries);
            StringBuilder sb;
            String msg;
            int titleId;
            // Fewer than five entries are listed one per line as "time | name". For example, three
            // entries make three lines with no trailing newline. Seven entries show only the text
            // "7" under the delete_calls_count title.
            if (callEntries._size < 5) {
                titleId = R.string.delete;
                sb = new StringBuilder();
                Object items[] = callEntries.content;
                for (int i = 0, size = callEntries._size; i < size; i++) {
                    CallLogEntry callEntry = (CallLogEntry) items[i];
                    sb.append(DateTimeUtils.formatTimeOfDay(
                            callEntry.getLatestDate()));
                    sb.append(" | ");
                    sb.append(callEntry.getDisplayName());
                    if (i != callEntries._size - 1)
                        sb.append('\n');
                }
                msg = sb.toString();

            } else {
                titleId = R.string.delete_calls_count;
                msg = String.valueOf(callEntries._size);
            }

            Bundle args = new Bundle(1);
            args.putLongArray("EXTRA_IDS", ids);
            // Request code 2 keeps this dialog apart from the confirmations opened with codes 1
            // and 0 below.
            ConfirmDialog.showConfirm(fragment.getChildFragmentManager(),
                    titleId, msg, args, 2);

        } else if (action == 3L) {
            final String contactNumber;
            // When isEmpty() is true the number comes from this fragment's "data1" argument, the key
            // action 1 sets.
            if (callEntries.isEmpty()) {
                contactNumber = fragment.requireArguments().getString("data1");
            } else {
                contactNumber = ((CallLogEntry) callEntries.first()).number;
            }
            Bundle args = new Bundle(1);
            args.putString("number", contactNumber);
            ConfirmDialog.showConfirm(fragment.getChildFragmentManager(),
                    R.string.delete_number_calls_confirm, contactNumber, args, 1);

        } else if (action == 4L) {
            // requireActivity throws if the fragment is not attached to an activity.
            final FragmentActivity ctx = fragment.requireActivity();
            final String number = ((CallLogEntry) callEntries.first()).number;
            AccountUtils.openContacts(ctx, number);

            fragment.adapter.clearSelection();

        } else if (action == 5L) {
            final CallLogEntry callEntry = (CallLogEntry) callEntries.first();
            AccountUtils.copyToClipboard(callEntry.number);
            fragment.adapter.clearSelection();

        } else if (action == 6L) {
            final String number = ((CallLogEntry) callEntries.first()).number;
            // Opens the add-blocked-number dialog for the first entry's number, with request code
            // 3.
            BlockedNumberDialog.showAddBlockedNumber(fragment.getChildFragmentManager(),
                    number, 3);

        } else if (action == 7L) {
            final String number = ((CallLogEntry) callEntries.first()).number;
            // The blocked-number task runs on the shared executor, off the calling thread, and the
            // selection is cleared without waiting for it.
            AppExecutors.executor.execute(new BlockedNumberTask(1, number));

            fragment.adapter.clearSelection();

        } else if (action == 8L) {
            // The key "FragmentCallLog3" and the fragment's own store make this the same
            // view-model instance that ids 10 to 14 change.
            CallLogViewModel vm = (CallLogViewModel) new ViewModelProvider(
                    fragment.getViewModelStore(),
                    fragment.getDefaultViewModelProviderFactory(),
                    fragment.getDefaultViewModelCreationExtras())
                    .get("FragmentCallLog3", CallLogViewModel.class);

            AsyncLoader loader = (AsyncLoader) vm.entries.getValue();
            // Returns when nothing has been loaded yet.
            if (loader == null) return;

            // This task either runs at once or is handed to CountUpdateTask to run after that
            // work.
            TaskRunner task = new TaskRunner(13, this);

            Cursor cursor = loader.cursor;
            // A closed cursor cannot be counted, so the task runs right away.
            if (cursor.isClosed()) {
                task.run();
                return;
            }
            int lastIndex  = cursor.getCount() - 1;
            // Works only when the cursor has grown past the recorded index. For example, 50 rows
            // give index 49. If lastCount is 40, it becomes 49 and the update goes ahead. If
            // lastCount is already 49, nothing happens. Storing the index first stops a repeat
            // call from triggering the update again.
            if (lastIndex > loader.lastCount) {
                loader.lastCount = lastIndex;
                // When the loader needs loading, the count update runs on the executor with the
                // task attached. Otherwise the task runs on this thread.
                if (loader.needsLoad()) {
                    AppExecutors.executor.execute(
                            new CountUpdateTask(5, loader, task));
                } else {
                    task.run();
                }
            }
        } else if (action == 9L) {
            // Builds the clear-log confirmation by hand, with a title, a positive-button label and
            // request code 0, shown under the tag "DlgOkCancel".
            FragmentManager fm = fragment.getChildFragmentManager();
            Bundle args = new Bundle(4);
            args.putInt("ARG_TITLE_ID", R.string.clear_call_log);
            args.putInt("ARG_POSITIV_BUTTON_TEXT_ID", R.string.delete);
            args.putInt("ArgRequestCode", 0);

            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setArguments(args);
            dialog.show(fm, "DlgOkCancel");

        } else if (action == 10L) {
            ((CallLogViewModel) new ViewModelProvider(fragment.getViewModelStore(),
                    fragment.getDefaultViewModelProviderFactory(),
                    fragment.getDefaultViewModelCreationExtras())
                    .get("FragmentCallLog3", CallLogViewModel.class))
                    .setFilter(1);

        } else if (action == 11L) {
            ((CallLogViewModel) new ViewModelProvider(fragment.getViewModelStore(),
                    fragment.getDefaultViewModelProviderFactory(),
                    fragment.getDefaultViewModelCreationExtras())
                    .get("FragmentCallLog3", CallLogViewModel.class))
                    .setFilter(2);

        } else if (action == 12L) {
            ((CallLogViewModel) new ViewModelProvider(fragment.getViewModelStore(),
                    fragment.getDefaultViewModelProviderFactory(),
                    fragment.getDefaultViewModelCreationExtras())
                    .get("FragmentCallLog3", CallLogViewModel.class))
                    .setFilter(4);

        } else if (action == 13L) {
            ((CallLogViewModel) new ViewModelProvider(fragment.getViewModelStore(),
                    fragment.getDefaultViewModelProviderFactory(),
                    fragment.getDefaultViewModelCreationExtras())
                    .get("FragmentCallLog3", CallLogViewModel.class))
                    .setFilter(8);

        } else if (action == 14L) {
            ((CallLogViewModel) new ViewModelProvider(fragment.getViewModelStore(),
                    fragment.getDefaultViewModelProviderFactory(),
                    fragment.getDefaultViewModelCreationExtras())
                    .get("FragmentCallLog3", CallLogViewModel.class))
                    .setFilter(16);
        }
    }

    /**
     * Built once under the lock, from the app's files directory plus "PersistedInstallation." +
     * the persistence key + ".json". It relies on primary starting null, which only the FirebaseApp
     * constructor leaves.
     */
    public final File getInstallationFile() {
        if (this.primary == null) {
            synchronized (this) {
                // The second check inside the lock stops two threads that both saw null from
                // building the file twice.
                if (this.primary == null) {
                    Context applicationContext = ((FirebaseApp) this.secondary).getApplicationContext();
                    File filesDir = applicationContext.getFilesDir();
                    StringBuilder stringBuilder = new StringBuilder("PersistedInstallation.");
                    stringBuilder.append(((FirebaseApp) this.secondary).getPersistenceKey());
                    stringBuilder.append(".json");
                    String fileName = stringBuilder.toString();
                    this.primary = new File(filesDir, fileName);
                }
            }
        }
        return ((File) this.primary);
    }

    /**
     * Traces of at most 1024 frames are returned unchanged. Longer ones go to the first strategy
     * only, which gets the original array, and if still over 1024 the middle-out strategy in
     * secondary is applied.
     */
    @Override
    public final StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] frames) {
        if (frames.length <= 1024) {
            return frames;
        } else {
            StackTraceTrimmingStrategy [] strategies =
                    (StackTraceTrimmingStrategy[]) primary;
            StackTraceElement[] newFrames = frames;

            for (int i = 0; i < 1; i++) {
                StackTraceTrimmingStrategy frameTrimmer = strategies[i];
                if (newFrames.length <= 1024) {
                    break;
                }
                newFrames = frameTrimmer.getTrimmedStackTrace(frames);
            }
            if (newFrames.length <= 1024) {
                return newFrames;
            }

            return ((MiddleOutStrategy) secondary)
                    .getTrimmedStackTrace(newFrames);
        }
    }

    /**
     * Creates an empty file named by primary in the file store's directory. An existing file is left as it is; IO
     * errors are only logged.
     */
    public void createMarkerFile() {
        String markerName = (String) primary;
        try {
            File ref = ((FileStore) secondary).getCommonFile(markerName);
            ref.createNewFile();
        } catch (IOException iOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(markerName), iOException);
        }
    }

    /**
     * Looks up a string by resource name in the package stored by the Context constructor.
     * getIdentifier returns 0 for an unknown name, and that case returns null instead of letting
     * getString throw.
     */
    public final String getStringByName(String name) {
        Resources res = (Resources) primary;
        String resPackageName = (String) secondary;
        int resId = res.getIdentifier(name, "string", resPackageName);
        if (resId == 0) return null;
        return res.getString(resId);
    }

    /**
     * The registration status is stored as its enum ordinal, which readInstallation turns back
     * with values()[ordinal]. The JSON is written to a temporary file in the files directory and
     * then renamed onto the installation file, so the file is not rewritten in place. JSON and IO
     * errors are swallowed, and the caller gets no signal that the write failed.
     */
    public final void writeInstallation(PersistedInstallationEntry installation) {
        try {
            JSONObject json = new JSONObject();
            json.put("Fid", installation.getFirebaseInstallationId());
            json.put("Status", installation.getRegistrationStatus().ordinal());
            json.put("AuthToken", installation.getAuthToken());
            json.put("RefreshToken", installation.getRefreshToken());
            json.put("TokenCreationEpochInSecs", installation.getTokenCreationEpochInSecs());
            json.put("ExpiresInSecs", installation.getExpiresInSecs());
            json.put("FisError", installation.getFisError());

            // The temporary file is created in the same directory as the target, so renameTo stays
            // within one directory.
            File tmpFile = File.createTempFile("PersistedInstallation",
                    "tmp", ((FirebaseApp) this.secondary).getApplicationContext().getFilesDir());
            String jsonString = json.toString();
            byte[] bytes = jsonString.getBytes("UTF-8");
            // A failed write closes the stream and drops the temp file.
            try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                fos.write(bytes);
            } catch (IOException e) {
                tmpFile.delete();
                throw e;
            }

            File persistedInstFile = this.getInstallationFile();
            if (!tmpFile.renameTo(persistedInstFile)) {
                throw new IOException("unable to rename the tmpfile to " + "PersistedInstallation");
            }
        } catch (JSONException | IOException ignore) {
        }
    }

    /**
     * Reads the whole installation file in 16 KiB chunks and parses it as JSON. A missing,
     * unreadable or malformed file gives an empty object, so every field falls back to its
     * default: null strings, status ordinal 0 and zero timestamps.
     */
    public final PersistedInstallationEntry readInstallation() {
        JSONObject json;
        final int bufferSize = 16384;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        try {
            FileInputStream fis = new FileInputStream(this.getInstallationFile());
            try {
                int bytesRead;
                // read returns -1 at end of file, which ends the loop. A count of 0 just writes
                // nothing.
                for (bytesRead=0; (bytesRead = fis.read(buffer, 0, bufferSize)) >= 0; ) {
                    bos.write(buffer, 0, bytesRead);
                }
                json = new JSONObject(bos.toString());
            } catch (Throwable th) {
                try {
                    fis.close(); 
                } catch (Throwable th2) {
                    th.addSuppressed(th2); 
                } 
                throw th;
            } 
            fis.close();
        } catch (IOException | JSONException ignore) {
            json = new JSONObject();
        }

        // The opt methods return the given default for an absent key, so partial JSON still yields
        // an entry.
        String fid = json.optString("Fid", null);
        int statusOrdinal = json.optInt("Status", 0);
        String authToken = json.optString("AuthToken", null);
        String refreshToken = json.optString("RefreshToken", null);
        long tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0);
        long expiresInSecs = json.optLong("ExpiresInSecs", 0);
        String fisError = json.optString("FisError", null);
        // Status indexes the registration states; a stored value outside them throws instead of
        // falling back.
        PersistedInstallation.RegistrationStatus registrationStatus = PersistedInstallation.RegistrationStatus.values()[statusOrdinal];

        return PersistedInstallationEntry.builder().setFirebaseInstallationId(fid).setRegistrationStatus(registrationStatus)
                .setAuthToken(authToken).setRefreshToken(refreshToken).setExpiresInSecs(expiresInSecs)
                .setTokenCreationEpochInSecs(tokenCreationEpochInSecs).setFisError(fisError).build();
    }

    /**
     * checkNotNull rejects a null context. The package name comes from a resource this app ships,
     * so getStringByName searches that resource's package.
     */
    public ActionListener(Context context) {
        Preconditions.checkNotNull(context);
        Resources resources = context.getResources();
        primary = resources;
        secondary = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue);
    }

    public ActionListener(StackTraceTrimmingStrategy... strategies) {
        this.primary = strategies;
        // The middle-out strategy is the last step in getTrimmedStackTrace, used when the first
        // strategy leaves more than 1024 frames.
        secondary = new MiddleOutStrategy(11);
    }

    /**
     * primary is left null here, which getInstallationFile requires before it builds and caches
     * the file.
     */
    public ActionListener(FirebaseApp app) {
        this.secondary = app;
    }

    public ActionListener(String[] values, Channel handler) {
        secondary = handler;
        this.primary = values;
    }
}
