/*
 * Wraps one object in a value field whose type depends on kind, and methods cast value to whatever
 * they need, so each method works only on instances built for it. The constructors cover app
 * meta-data, a regex cache for phone-number patterns, WorkManager constraint controllers, platform
 * ContentInfo objects and builders, and latches or tasks completed by Play services task
 * listeners. Other methods forward to a wrapped DataStore, log profile-installer results, apply
 * splash-screen theme attributes, or react to a permission result by starting or stopping call
 * recording. Nested wrappers occur too: kind 25 holds a kind-26 regex cache, and kinds 20 and 21
 * hold another wrapper.
 */
package app.sessions.internal;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContentInfo;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.datastore.core.DataStore;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentController;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;
import androidx.work.Logger;
import androidx.work.impl.constraints.WorkConstraintsTracker;
import androidx.work.impl.constraints.WorkConstraintsTrackerKt;
import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkConnectedController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import androidx.work.impl.constraints.controllers.StorageNotLowController;
import androidx.work.impl.constraints.trackers.ConstraintTracker;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.model.WorkSpec;

import app.dialer.AccountUtils;
import app.dialer.SerialExecutor;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.OnTokenCanceledListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.inject.Provider;
import com.google.firebase.sessions.EventGDTLogger;
import com.google.firebase.sessions.SessionEvent;
import com.google.i18n.phonenumbers.MetadataLoader;
import com.google.i18n.phonenumbers.Phonemetadata;
import com.google.i18n.phonenumbers.internal.RegexCache;

import app.call.notify.CallButtonsFragment;
import app.call.notify.CallRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import kotlinx.coroutines.flow.Flow;

import scheduling.ClearListTask;

import zendevex.zendevex.R;

public class TaggedWrapper implements DataStore, ActivityResultCallback, OnSuccessListener, OnFailureListener, OnCanceledListener, ProfileInstaller.DiagnosticsCallback, MetadataLoader {
    public static volatile TaggedWrapper instance;
    public final int kind;
    /**
     * Only the constructors assign value in this class; its runtime type is fixed by the
     * constructor that was chosen.
     */
    public Object value;

    public TaggedWrapper(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    public TaggedWrapper(Context context) {
        try {
            this.kind = 12;
            // Reads this app's own manifest meta-data. A missing bundle becomes Bundle.EMPTY, so
            // getFirebaseSessionsEnabled never reads from null.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            this.value = metaData == null ? Bundle.EMPTY : metaData;
        } catch (Throwable thrown) {
            // getApplicationInfo declares a checked NameNotFoundException, which rethrow passes on
            // unchanged.
            throw rethrow(thrown);
        }
    }

    public TaggedWrapper(Function1 function) {
        this.kind = 14;
        this.value = (Lambda) function;
    }

    public TaggedWrapper(int cacheSize) {
        this.kind = 26;
        // A cache of compiled patterns holding at most cacheSize of them, the least recently used
        // dropped first.
        RegexCache cache = new RegexCache(cacheSize);
        this.value = cache;
    }

    /**
     * The unused byte only separates this constructor from the int cacheSize one. Kind 3 leaves
     * value null, and any kind not listed falls through to an empty HashSet, which snapshot reads.
     */
    public TaggedWrapper(int kind, byte unused) {
        this.kind = kind;
        switch (kind) {
            case 3:
                return;
            case 20:
                // Nests a kind-23 wrapper whose value is the task of a new TaskCompletionSource.
                this.value = new TaggedWrapper(23, (byte) 0);
                return;
            case 22:
                // A count of one means a single call to onSuccess, onFailure or onCanceled
                // releases every waiter.
                this.value = new CountDownLatch(1);
                return;
            case 23:
                this.value = new TaskCompletionSource().getTask();
                return;
            case 25:
                // Nests a kind-26 wrapper whose regex cache holds 100 patterns; matches reaches it
                // through this nesting.
                this.value = new TaggedWrapper(100);
                return;
            default:
                this.value = new HashSet();
                return;
        }
    }

    public TaggedWrapper(Trackers trackers) {
        this.kind = 1;
        BatteryChargingController batteryChargingController = new BatteryChargingController(trackers.getBatteryChargingTracker());
        BatteryNotLowController batteryNotLowController = new BatteryNotLowController(trackers.getBatteryNotLowTracker());
        StorageNotLowController storageNotLowController = new StorageNotLowController(trackers.getStorageNotLowTracker());
        ConstraintTracker networkTracker = trackers.getNetworkStateTracker();
        NetworkConnectedController connectedController = new NetworkConnectedController(networkTracker);
        NetworkUnmeteredController unmeteredController = new NetworkUnmeteredController(networkTracker);
        NetworkNotRoamingController notRoamingController = new NetworkNotRoamingController(networkTracker);
        NetworkMeteredController meteredController = new NetworkMeteredController(networkTracker);
        ConstraintController connectivityController;
        // The request-based network controller exists only from API 28. Below that the null entry
        // is dropped by filterNotNull, so the list holds seven controllers instead of eight.
        if (Build.VERSION.SDK_INT >= 28) {
            connectivityController = WorkConstraintsTrackerKt.NetworkRequestConstraintController(trackers.getContext());
        } else {
            connectivityController = null;
        }
        // The order of this array fixes the order in which controllers are checked and reported in
        // trackConstraints and areAllConstraintsMet.
        ArrayList controllers = (ArrayList) ArraysKt.filterNotNull(new ConstraintController[]{batteryChargingController, batteryNotLowController, storageNotLowController,
                connectedController, unmeteredController, notRoamingController, meteredController,
                connectivityController});
        this.value = controllers;
    }

    public TaggedWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.kind = 8;
        // The holder picks its implementation by API level itself.
        this.value = new InputContentInfoCompat(contentUri, description, linkUri);
    }

    public TaggedWrapper(ContentInfo info) {
        this.kind = 6;
        // A null info throws NullPointerException here instead of on first use.
        this.value = Objects.requireNonNull(info);
    }

    public TaggedWrapper(ClipData clip, int source) {
        this.kind = 5;
        // The platform ContentInfo.Builder exists only from API 31, so kinds 5 and 6 can be built
        // only on such devices.
        this.value = new ContentInfo.Builder(clip, source);
    }

    /**
     * value must be a kind-26 wrapper, as nested by kind 25.
     */
    public boolean matches(CharSequence sequence, Phonemetadata.PhoneNumberDesc patternItem) {
        String pattern = patternItem.getNationalNumberPattern();
        // An empty pattern never matches and is never compiled or cached.
        if (pattern.length() == 0) {
            return false;
        }
        Matcher matcher = ((TaggedWrapper) this.value).compilePattern(pattern).matcher(sequence);
        // lookingAt is a quick prefix test, and matches then demands the whole input. For example,
        // the pattern \d{3} on "1234" passes lookingAt but fails matches, so the result is false.
        return matcher.lookingAt() ? matcher.matches() : false;
    }

    public String encode(Object object) {
        return ((DataEncoder) this.value).encode(object);
    }

    public Pattern compilePattern(String pattern) {
        // Cached patterns are reused; a missing one is compiled and stored.
        return ((RegexCache) this.value).getPatternForRegex(pattern);
    }

    /**
     * The returned set is a read-only view, not a copy, so later changes to the wrapped set show
     * through it. The lock covers only the creation of the view.
     */
    public Set snapshot() {
        HashSet<?> set = (HashSet<?>) this.value;
        synchronized (set) {
            return Collections.unmodifiableSet(set);
        }
    }

    public Boolean getFirebaseSessionsEnabled() {
        Bundle metaData = (Bundle) this.value;
        String key = "firebase_sessions_enabled";
        // Returns null when the key is absent, so a caller can tell an unset value from an
        // explicit false.
        return metaData.containsKey(key) ? Boolean.valueOf(metaData.getBoolean(key)) : null;
    }

    public void applyThemeAttributes() {
        TypedValue currentValue = new TypedValue();
        FragmentActivity activity = (FragmentActivity) this.value;
        Resources.Theme theme = activity.getTheme();

        // Every lookup resolves into the same TypedValue and overwrites it, so only the current
        // lookup's data is read each time.
        theme.resolveAttribute(R.attr.windowSplashScreenBackground, currentValue, true);
        if (theme.resolveAttribute(R.attr.windowSplashScreenAnimatedIcon, currentValue, true)) {
            theme.getDrawable(currentValue.resourceId);
        }

        theme.resolveAttribute(R.attr.splashScreenIconSize, currentValue, true);
        // This is the only step that changes state: the activity switches theme only when the
        // attribute resolves to a non-zero resource id.
        if (theme.resolveAttribute(R.attr.postSplashScreenTheme, currentValue, true)) {
            int resId = currentValue.resourceId;
            if (resId != 0) {
                activity.setTheme(resId);
            }
        }
    }

    public void sendSessionEvent(SessionEvent event) {
        // Sent as JSON on the "FIREBASE_APPQUALITY_SESSION" transport.
        new EventGDTLogger((Provider) this.value).log(event);
    }

    @Override
    public void onResultReceived(int code, Object object) {
        String msg;
        switch (code) {
            case 1:  msg = "RESULT_INSTALL_SUCCESS"; break;
            case 2:  msg = "RESULT_ALREADY_INSTALLED"; break;
            case 3:  msg = "RESULT_UNSUPPORTED_ART_VERSION"; break;
            case 4:  msg = "RESULT_NOT_WRITABLE"; break;
            case 5:  msg = "RESULT_DESIRED_FORMAT_UNSUPPORTED"; break;
            case 6:  msg = "RESULT_BASELINE_PROFILE_NOT_FOUND"; break;
            case 7:  msg = "RESULT_IO_EXCEPTION"; break;
            case 8:  msg = "RESULT_PARSE_EXCEPTION"; break;
            case 10: msg = "RESULT_INSTALL_SKIP_FILE_SUCCESS"; break;
            case 11: msg = "RESULT_DELETE_SKIP_FILE_SUCCESS"; break;
            default: msg = ""; break;
        }
        // Codes 6, 7 and 8 are logged as errors with object cast to a Throwable; every other code
        // is logged at debug level, and codes without a name, such as 9, log an empty message.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", msg, (Throwable) object);
        } else {
            Log.d("ProfileInstaller", msg);
        }
        ((ProfileInstallReceiver) this.value).setResultCode(code);
    }

    @Override
    public void onDiagnosticReceived(int code, Object data) {
        // The same message is logged whatever the code and data.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    public void refresh() {
        ((FragmentController) this.value).noteStateNotSaved();
    }

    @Override
    public InputStream loadMetadata(String path) {
        // The first character is dropped because asset paths are relative, so "/meta/x" opens
        // "meta/x". An empty path throws StringIndexOutOfBoundsException.
        String subPath = path.substring(1);
        try {
            return ((AssetManager) this.value).open(subPath);
        } catch (IOException ignored) {
            // A missing asset yields null instead of an exception.
            return null;
        }
    }

    @Override
    public Flow getData() {
        return ((DataStore) this.value).getData();
    }

    @Override
    public Object updateData(Function2 block, Continuation continuation) {
        return ((DataStore) this.value).updateData(block, continuation);
    }

    @Override
    public void onCanceled() {
        ((CountDownLatch) this.value).countDown();
    }

    @Override
    public void onFailure(Exception exception) {
        ((CountDownLatch) this.value).countDown();
    }

    @Override
    public void onSuccess(Object result) {
        // For kind 21, value is a TaggedWrapper holding the cancellation listener. Every other kind
        // expects value to be a CountDownLatch.
        switch (this.kind) {
            case 21: {
                // The result carries no data; the cast only checks that it is null or a Void.
                Void nothing = (Void) result;
                ((OnTokenCanceledListener) ((TaggedWrapper) this.value).value).onCanceled();
                return;
            }
            default:
                ((CountDownLatch) this.value).countDown();
        }
    }

    public void setExtras(Bundle bundle) {
        ((ContentInfo.Builder) this.value).setExtras(bundle);
    }

    // Handles the result of a permission request.
    @Override
    public void onActivityResult(Object result) {
        Map granted = (Map) result;
        // An empty result map ends the handler without any message.
        if (granted.isEmpty()) {
            return;
        }
        // One denied permission is enough to show the error and stop.
        if (granted.containsValue(Boolean.FALSE)) {
            AccountUtils.showMessage(R.string.error_not_available, null);
            return;
        }
        // Nothing happens when the fragment has no end-call button, which is taken to mean no
        // active call UI.
        if (((CallButtonsFragment) this.value).endCallButton == null) {
            return;
        }
        // The same handler toggles recording: a second grant while recording finishes it instead
        // of starting it again.
        if (CallRecorder.isRecording()) {
            CallRecorder.finishRecording();
            return;
        }
        // The serial executor is created on first use and then reused, so queued recording tasks
        // run one at a time.
        if (CallRecorder.executor == null) {
            CallRecorder.executor = new SerialExecutor();
        }
        // The recording state is set before the task is queued.
        CallRecorder.recordingState.setValue(Boolean.TRUE);
        CallRecorder.executor.execute(new ClearListTask(8));
    }

    public void setLinkUri(Uri uri) {
        ((ContentInfo.Builder) this.value).setLinkUri(uri);
    }

    public int getSource() {
        return ((ContentInfo) this.value).getSource();
    }

    public ClipData getClip() {
        return ((ContentInfo) this.value).getClip();
    }

    public ContentInfoCompat build() {
        // Builds the platform object and wraps it in the compat type.
        return ContentInfoCompat.toContentInfoCompat(((ContentInfo.Builder) this.value).build());
    }

    public int getFlags() {
        return ((ContentInfo) this.value).getFlags();
    }

    public void setFlags(int flags) {
        ((ContentInfo.Builder) this.value).setFlags(flags);
    }

    public ContentInfo getContentInfo() {
        return (ContentInfo) this.value;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 6:
                // Kind 6 shows the wrapped platform object inside the compat name; other kinds use
                // the default Object form.
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }

    public Flow trackConstraints(WorkSpec workSpec) {
        // One flow per controller that applies to the work spec, combined into whether all of
        // them are met.
        return new WorkConstraintsTracker((List) this.value).track(workSpec);
    }

    public boolean areAllConstraintsMet(WorkSpec workSpec) {
        // Collects every controller that currently constrains the work, not just the first one.
        ArrayList matched = new ArrayList();
        for (Object element : (ArrayList) this.value) {
            if (((ConstraintController) element).isCurrentlyConstrained(workSpec)) {
                matched.add(element);
            }
        }
        if (!matched.isEmpty()) {
            // The limit of -1 lists every constrained controller by its simple class name, for
            // example "constrained by BatteryChargingController, NetworkConnectedController".
            Logger.get().debug(Logger.tagWithPrefix("WorkConstraintsTracker"), "Work " + workSpec.id + " constrained by "
                    + CollectionsKt.joinToString(matched, ", ", "", "", -1, "...", controller -> controller.getClass().getSimpleName()));
        }
        // The result is true only when no controller constrains the work, which includes an empty
        // controller list.
        return matched.isEmpty();
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Type erasure turns the cast to T into a no-op, so the original throwable escapes as-is.
        // The RuntimeException return type lets callers write throw rethrow(e) to satisfy the
        // compiler.
        throw (T) thrown;
    }
}
