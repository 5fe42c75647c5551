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
import app.dialer.FormatterCache;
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

import androidx.work.impl.WorkDatabase_Impl;

import b0.Q_2;
import b0.y_2;

import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityChooseContact;

import j0.W_2;
import j0.y0_2;

import o.r_2;

import v0.F_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constructor decides what primary and secondary hold, and every method casts them to match
 * its own constructor; calling a method on an instance built by a different constructor throws
 * ClassCastException.
 */
public final class ActionListener implements OnItemActionListener, h2.b_2, v1.a_2 {

    public Object primary;
    public final Object secondary;

    public ActionListener(Object primary, Object secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Path segments go in fixed order, with the app id from primary before "settings"; Uri.Builder
     * encodes each segment and query value.
     */
    public static final URL buildSettingsUrl(ActionListener listener) throws MalformedURLException {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority("firebase-settings.crashlytics.com")
                .appendPath("spi").appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp");
        O1.b_2 appInfo = (O1.b_2) listener.primary;
        Uri.Builder settingsBuilder = builder.appendPath(appInfo.a).appendPath("settings");
        O1.a_2 versions = appInfo.d;
        Uri.Builder queryBuilder = settingsBuilder.appendQueryParameter("build_version", versions.c)
                .appendQueryParameter("display_version", versions.b);
        return new URL(queryBuilder.build().toString());
    }

    @Override
    public void onItemAction(MenuEntry entry) {
        r_2 callEntries = (r_2) primary;
        CallLogFragment _fragment = (CallLogFragment) secondary;
        long action;

        if ((action = entry.id) == 1L) {
            final CallLogEntry s = (CallLogEntry) callEntries.f();
            Q_2 fm = _fragment.t();

            final ContactInfo c = s.contact;
            String lookup = null, name = null, number = s.number;

            if (c != null) {
                lookup = c.lookupKey;
                name = c.displayName;
            }
            // A missing contact or empty name falls back to the number, so the title is never
            // empty.
            if (name == null || name.length() == 0)
                name = number;

            Bundle args = new Bundle(3);
            args.putString("lookup", lookup);
            args.putString("display_name", name);
            args.putString("data1", number);

            y_2 f = new CallLogFragment();
            f.a0(args);

            b0.a_2 ft = new b0.a_2(fm);
            ft.p = true;
            ft.f = 4099;
            // The same tag names the fragment and the back-stack entry, and is the key the filter
            // actions use for the view model.
            ft.j(R.id.fragments_container, f, "FragmentCallLog3");
            ft.c("FragmentCallLog3");
            ft.g(true, true);

            // Called after actions 1, 4, 5 and 7; the dialog actions skip it.
            _fragment.adapter.q();

        } else if (action == 2L) {
            long ids[] = AccountUtils.toIdArray(callEntries);
            StringBuilder sb;
            String msg;
            int titleId;
            // Under 5 entries the message lists each one as "time | name", one per line with no
            // trailing newline; from 5 up only the count is shown, so 7 entries give "7".
            if (callEntries.b < 5) {
                titleId = 2131820686;
                ConcurrentHashMap formatters = FormatterCache.cache;
                sb = new StringBuilder();
                Object items[] = callEntries.a;
                for (int i = 0, size = callEntries.b; i < size; i++) {
                    CallLogEntry e = (CallLogEntry) items[i];
                    sb.append(DateTimeUtils.formatTimeOfDay(
                            e.getLatestDate()));
                    sb.append(" | ");
                    sb.append(e.getDisplayName());
                    if (i != callEntries.b - 1)
                        sb.append('\n');
                }
                msg = sb.toString();

            } else {
                titleId = 2131820690;
                msg = String.valueOf(callEntries.b);
            }

            Bundle args = new Bundle(1);
            args.putLongArray("EXTRA_IDS", ids);
            ConfirmDialog.showConfirm(_fragment.q(),
                    titleId, msg, args, 2);

        } else if (action == 3L) {
            final String contactNumber;
            // When i() is true the number comes from this fragment's "data1" argument, the key
            // action 1 sets.
            if (callEntries.i()) {
                contactNumber = _fragment.W().getString("data1");
            } else {
                contactNumber = ((CallLogEntry) callEntries.f()).number;
            }
            Bundle args = new Bundle(1);
            args.putString("number", contactNumber);
            ConfirmDialog.showConfirm(_fragment.q(),
                    2131820688, contactNumber, args, 1);

        } else if (action == 4L) {
            int subscription = ActivityChooseContact.ZERO;
            final Context ctx = _fragment.V();
            final String number = ((CallLogEntry) callEntries.f()).number;
            F_2.M(ctx, number);

            _fragment.adapter.q();

        } else if (action == 5L) {
            final CallLogEntry s = (CallLogEntry) callEntries.f();
            AccountUtils.callNumber(s.number);
            _fragment.adapter.q();

        } else if (action == 6L) {
            final String number = ((CallLogEntry) callEntries.f()).number;
            BlockedNumberDialog.showAddBlockedNumber(_fragment.q(),
                    number, 3);

        } else if (action == 7L) {
            final String number = ((CallLogEntry) callEntries.f()).number;
            // Blocking runs on taskExecutor, not on the calling thread.
            AppExecutors.taskExecutor.execute(new BlockedNumberTask(1, number));

            _fragment.adapter.q();

        } else if (action == 8L) {
            CallLogViewModel vm = (CallLogViewModel) new ViewModelFactory(
                    _fragment.f(),
                    _fragment.r(),
                    _fragment.a(), 12)
                    .getViewModel(v2.n_2.a(CallLogViewModel.class), "FragmentCallLog3");

            // Does nothing until a loaded result exists.
            AsyncLoader sdd = (AsyncLoader) vm.result.d();
            if (sdd == null) return;

            TaskRunner task = new TaskRunner(13, this);

            Cursor cursor = sdd.cursor;
            // A closed cursor skips the count check and runs the task at once.
            if (cursor.isClosed()) {
                task.run();
                return;
            }
            // Only a last index above lastCount triggers work. With 50 rows and lastCount 40,
            // position 49 is stored, and a repeat with the same cursor does nothing.
            int position  = cursor.getCount() - 1;
            if (position > sdd.lastCount) {
                sdd.lastCount = position;
                if (sdd.needsReload()) {
                    AppExecutors.loaderExecutor.execute(
                            new CountUpdateTask(5, sdd, task));
                } else {
                    task.run();
                }
            }
        } else if (action == 9L) {
            Q_2 fm = _fragment.q();
            Bundle args = new Bundle(4);
            args.putInt("ARG_TITLE_ID", 2131820687);
            args.putInt("ARG_POSITIV_BUTTON_TEXT_ID", 2131820686);
            args.putInt("ArgRequestCode", 0);

            ConfirmDialog dialog = new ConfirmDialog();
            dialog.a0(args);
            dialog.e0(fm, "DlgOkCancel");

        } else if (action == 10L) {
            ((CallLogViewModel) new ViewModelFactory(
                    _fragment.f(),
                    _fragment.r(),
                    _fragment.a(), 12)
                    .getViewModel(
                            v2.n_2.a(CallLogViewModel.class),
                            "FragmentCallLog3"))
                    .setFilter(1);

        } else if (action == 11L) {
            ((CallLogViewModel) new ViewModelFactory(_fragment.f(),
                    _fragment.r(),
                    _fragment.a(), 12)
                    .getViewModel(v2.n_2.a(CallLogViewModel.class),
                            "FragmentCallLog3"))
                    .setFilter(2);

        } else if (action == 12L) {
            ((CallLogViewModel) new ViewModelFactory(_fragment.f(),
                    _fragment.r(),
                    _fragment.a(), 12)
                    .getViewModel(v2.n_2.a(CallLogViewModel.class),
                            "FragmentCallLog3"))
                    .setFilter(4);

        } else if (action == 13L) {
            ((CallLogViewModel) new ViewModelFactory(_fragment.f(),
                    _fragment.r(),
                    _fragment.a(), 12)
                    .getViewModel(v2.n_2.a(CallLogViewModel.class),
                            "FragmentCallLog3"))
                    .setFilter(8);

        } else if (action == 14L) {
            ((CallLogViewModel) new ViewModelFactory(_fragment.f(),
                    _fragment.r(),
                    _fragment.a(), 12)
                    .getViewModel(v2.n_2.a(CallLogViewModel.class),
                            "FragmentCallLog3"))
                    .setFilter(16);
        }
    }

    /**
     * Built once under the lock, from the app's files directory plus "PersistedInstallation." +
     * d() + ".json". It relies on primary starting null, which only the d1.e constructor leaves.
     */
    public final File getInstallationFile() {
        if (this.primary == null) {
            synchronized (this) {
                if (this.primary == null) {
                    Object secondary1 = this.secondary;
                    ((d1.e) secondary1).a();
                    Context applicationContext = ((d1.e) secondary1).a;
                    File file = applicationContext.getFilesDir();
                    StringBuilder stringBuilder = new StringBuilder("PersistedInstallation.");
                    stringBuilder.append(((d1.e) this.secondary).d());
                    stringBuilder.append(".json");
                    String string = stringBuilder.toString();
                    this.primary = new File(file, string);
                }
            }
        }
        return ((File) this.primary);
    }

    /**
     * Overwrites the shared y0_2 in secondary, so concurrent calls on one instance clobber each
     * other's bounds.
     */
    public final boolean isViewVisible(View view) {
        W_2 layoutManager = (W_2) this.primary;
        int parentStart = layoutManager.d();
        int parentEnd = layoutManager.c();
        int childStart = layoutManager.b(view);
        int childEnd = layoutManager.a(view);
        y0_2 viewBoundsCheck = (y0_2) this.secondary;
        viewBoundsCheck.b = parentStart;
        viewBoundsCheck.c = parentEnd;
        viewBoundsCheck.d = childStart;
        viewBoundsCheck.e = childEnd;
        viewBoundsCheck.a = 24579;
        return viewBoundsCheck.a();
    }

    /**
     * Traces of at most 1024 frames are returned unchanged. Longer ones go to the first strategy
     * only, which gets the original array, and if still over 1024 the l2.d_2 in secondary is
     * applied.
     */
    @Override
    public final StackTraceElement[] a(StackTraceElement[] frames) {
        if (frames.length <= 1024) {
            return frames;
        } else {
            // Needs at least one strategy once a trace exceeds 1024 frames, otherwise indexing
            // throws.
            v1.a_2 [] strategies =
                    (v1.a_2[]) primary;
            StackTraceElement[] newFrames = frames;

            for (int i = 0; i < 1; i++) {
                v1.a_2 frameTrimmer = strategies[i];
                if (newFrames.length <= 1024) {
                    break;
                }
                newFrames = frameTrimmer.a(frames);
            }
            if (newFrames.length <= 1024) {
                return newFrames;
            }

            return ((l2.d_2) secondary)
                    .a(newFrames);
        }
    }

    /**
     * Keyed by the provider's b(); a later assignment with the same key replaces the earlier one.
     */
    public final void store(d2.h_2 rolloutAssignment) {
        ((ConcurrentHashMap) primary)
                .put((((E1.f_2) secondary).b(rolloutAssignment)), rolloutAssignment);
    }

    /**
     * Creates an empty file named by primary in directory c. An existing file is left as it is; IO
     * errors are only logged.
     */
    public void createMarkerFile() {
        String markerName = (String) primary;
        try {
            ((s1.c_2) secondary).getClass();
            File ref = new File(((File) ((s1.c_2) secondary).c), markerName);
            ref.createNewFile();
        } catch (IOException iOException) {
            Log.e("FirebaseCrashlytics", "Error creating marker: ".concat(markerName), iOException);
        }
    }

    /**
     * Returns null when the package in secondary has no string of that name.
     */
    public final String getStringByName(String str) {
        Resources res = (Resources) primary;
        String resPackageName = (String) secondary;
        int resId = res.getIdentifier(str, "string", resPackageName);
        if (resId == 0) return null;
        return res.getString(resId);
    }

    /**
     * Scans from fromIndex toward toIndex, excluding toIndex. The first child matching
     * preferredBounds is returned at once; otherwise the last child matching acceptableBounds, or
     * null. A zero flag disables that check, and equal indexes return null.
     */
    public final View findChildView(int fromIndex, int toIndex, int preferredBounds, int acceptableBounds) {
        W_2 linearLayoutManager = (W_2) primary;
        int K = linearLayoutManager.d();
        int M = linearLayoutManager.c();
        int step = toIndex > fromIndex ? 1 : -1;
        View linearLayoutManager1 = null;
        for (int index = fromIndex; index != toIndex; index += step) {
            View child;
            switch (linearLayoutManager.a) {
                case 0:
                    child = linearLayoutManager.b.u(index);
                    break;
                default:
                    child = linearLayoutManager.b.u(index);
            }
            int viewStart = linearLayoutManager.b(child);
            int viewEnd = linearLayoutManager.a(child);
            y0_2 viewBoundsCheck = (y0_2) secondary;
            viewBoundsCheck.b = K;
            viewBoundsCheck.c = M;
            viewBoundsCheck.d = viewStart;
            viewBoundsCheck.e = viewEnd;

            if (preferredBounds != 0) {
                viewBoundsCheck.a = preferredBounds;
                if (viewBoundsCheck.a()) {
                    return child;
                }
            }
            if (acceptableBounds != 0) {
                viewBoundsCheck.a = acceptableBounds;
                if (viewBoundsCheck.a()) {
                    linearLayoutManager1 = child;
                }
            }
        }
        return linearLayoutManager1;
    }

    public final void writeInstallation(H1.b_2 installation) {
        try {
            JSONObject json = new JSONObject();
            json.put("Fid", installation.a);
            json.put("Status", r.e.b(installation.b));
            json.put("AuthToken", installation.c);
            json.put("RefreshToken", installation.d);
            json.put("TokenCreationEpochInSecs", installation.f);
            json.put("ExpiresInSecs", installation.e_2);
            json.put("FisError", installation.g);

            Object secondary1 = this.secondary;
            ((d1.e) secondary1).a();

            // The JSON goes to a temp file in the same directory and is then renamed over the real
            // file, so a reader sees either the old content or the new, never a half-written file.
            File tmpFile = File.createTempFile("PersistedInstallation",
                    "tmp", ((d1.e) secondary1).a.getFilesDir());
            FileOutputStream fos = new FileOutputStream(tmpFile);

            String jsonString = json.toString();
            byte[] bytes = jsonString.getBytes("UTF-8");
            fos.write(bytes);
            fos.close();

            File persistedInstFile = this.getInstallationFile();
            if (!tmpFile.renameTo(persistedInstFile)) {
                throw new IOException("unable to rename the tmpfile to " + "PersistedInstallation");
            }
        } catch (JSONException | IOException ignore) {
        }
    }

    public final H1.b_2 readInstallation() {
        JSONObject json;
        final int bufferSize = 16384;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[bufferSize];
        try {
            FileInputStream fis = new FileInputStream(this.getInstallationFile());
            try {
                int bytesRead;
                // Reads in 16 KiB chunks until read returns -1; a zero-length read just loops
                // again.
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

        String fid = json.optString("Fid", null);
        int registrationStatus = json.optInt("Status", 0);
        String authToken = json.optString("AuthToken", null);
        String refreshToken = json.optString("RefreshToken", null);
        long tokenCreationEpochInSecs = json.optLong("TokenCreationEpochInSecs", 0);
        long expiresInSecs = json.optLong("ExpiresInSecs", 0);
        String fisError = json.optString("FisError", null);
        // Status indexes the array from r.e.c(5); a stored value outside that array throws instead
        // of falling back.
        int registrationStatus2 = r.e.c(5)[registrationStatus];
        if (registrationStatus2 == 0) {
            throw new NullPointerException("Null registrationStatus");
        }
        String str = registrationStatus2 == 0 ?
                " registrationStatus" : "";
        if (!str.isEmpty())
            throw new IllegalStateException("Missing required properties:".concat(str));

        return new H1.b_2(fid, registrationStatus2,
                authToken, refreshToken, expiresInSecs,
                tokenCreationEpochInSecs, fisError);
    }

    public ActionListener(Context context) {
        ArgChecks.checkNotNull(context);
        Resources resources = context.getResources();
        primary = resources;
        // Name lookups search whichever package owns this resource id.
        secondary = resources.getResourcePackageName(2131820679);
    }

    public ActionListener(WorkDatabase_Impl database) {
        this.primary = database;
        secondary = new DatabaseAdapter(database, 3);
    }

    public ActionListener(v1.a_2... strategies) {
        this.primary = strategies;
        secondary = new l2.d_2(11);
    }

    public ActionListener(E1.f_2 keyProvider) {
        primary = new ConcurrentHashMap<>();
        this.secondary = keyProvider;
    }

    /**
     * primary stays null so getInstallationFile can fill it lazily.
     */
    public ActionListener(d1.e app) {
        this.secondary = app;
    }

    public ActionListener(W_2 callback) {
        this.primary = callback;
        y0_2 boundFlags = new y0_2();
        boundFlags.a = 0;
        secondary = boundFlags;
    }

    public ActionListener(String[] values, H2.d_2 handler) {
        secondary = handler;
        this.primary = values;
    }
}
