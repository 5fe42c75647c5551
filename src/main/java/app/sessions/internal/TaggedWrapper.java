package app.sessions.internal;

import A0.n_2;
import A0.q_2;

import E0.m_2;
import E0.o_2;

import I.k_2;

import I2.x_2;

import L0.r_2;

import M.e;
import M.h_2;

import O1.E_2;

import T.g;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContentInfo;

import androidx.core.widget.NestedScrollView;
import androidx.profileinstaller.ProfileInstallReceiver;

import b0.A_2;
import b0.B_2;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.ChangeListener;
import app.dialer.GuardedLiveData;
import app.dialer.ProximityLiveData;
import calls.SerialExecutor;
import app.dialer.ThemeManager;

import d2.i_2;

import app.call.notify.CallButtonsFragment;
import app.call.notify.CallRecorder;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import k2.f_2;

import u2.p_2;

import v0.v_2;

/**
 * One class that serves many unrelated roles; kind records which constructor built it and
 * therefore what type value holds. Every method casts value to the type its role expects, so
 * calling a method meant for another kind throws ClassCastException.
 */
public class TaggedWrapper implements M.c_2, e, h_2, ChangeListener, g, d.b_2, b1.d_2, b1.c_2, b1.b_2, h0.d_2, d2.b_2 {
    public static volatile TaggedWrapper instance;
    public final int kind;
    public Object value;

    public TaggedWrapper(int i, Object obj) {
        this.kind = i;
        this.value = obj;
    }

    public TaggedWrapper(Context context) {
        try {
            this.kind = 12;
            // Flag 128 is PackageManager.GET_META_DATA; without it metaData would not be loaded.
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            // Replacing a null bundle with Bundle.EMPTY lets later reads such as
            // getFirebaseSessionsEnabled skip a null check.
            this.value = metaData == null ? Bundle.EMPTY : metaData;
        } catch (Throwable thrown) {
            // The thrown exception is rethrown unchanged, so a NameNotFoundException reaches the
            // caller undeclared and unwrapped.
            throw rethrow(thrown);
        }
    }

    public TaggedWrapper(u2.l_2 function) {
        this.kind = 14;
        this.value = (v2.h_2) function;
    }

    public TaggedWrapper(int i) {
        this.kind = 26;
        k_2 cache = new k_2();
        cache.a = i;
        // The backing map is sized at i*4/3+1 so it holds i entries under a 0.75 load factor
        // without rehashing; for i = 100 that is 134.
        cache.b = new e2.a_2(cache, (i * 4) / 3 + 1);
        this.value = cache;
    }

    public TaggedWrapper(int i, byte unused) {
        this.kind = i;
        // Kind 3 leaves value null. Kinds 20 and 25 nest another TaggedWrapper, and any kind not
        // listed here gets an empty HashSet.
        switch (i) {
            case 3:
                return;
            case 20:
                this.value = new TaggedWrapper(23, (byte) 0);
                return;
            case 22:
                this.value = new CountDownLatch(1);
                return;
            case 23:
                this.value = new b1.o_2();
                return;
            case 25:
                this.value = new TaggedWrapper(100);
                return;
            default:
                this.value = new HashSet();
                return;
        }
    }

    public TaggedWrapper(C0.o_2 trackers) {
        this.kind = 1;
        B0.d_2 firstStateController = new B0.d_2((C0.a_2) trackers.c, 0);
        B0.d_2 secondStateController = new B0.d_2((C0.a_2) trackers.d, 1);
        B0.d_2 thirdStateController = new B0.d_2((C0.a_2) trackers.f, 4);
        C0.h_2 networkTracker = (C0.h_2) trackers.e;
        B0.d_2 networkController = new B0.d_2(networkTracker, 2);
        B0.d_2 networkModeController = new B0.d_2(networkTracker, 3);
        B0.g networkFlagController = new B0.g(networkTracker);
        B0.f_2 networkStateController = new B0.f_2(networkTracker);
        A0.h_2 connectivityController;
        // The connectivity controller exists only on API 28 and later; on older versions a null is
        // passed in the array.
        if (Build.VERSION.SDK_INT >= 28) {
            String tag = q_2.a;
            ConnectivityManager connectivityManager = (ConnectivityManager) ((Context) trackers.b).getSystemService("connectivity");
            connectivityController = new A0.h_2(connectivityManager);
        } else {
            connectivityController = null;
        }
        // The order of this array fixes the order in which controllers are checked and reported in
        // trackConstraints and isConstrained.
        ArrayList controllers = k2.e.Y(new B0.e[]{firstStateController, secondStateController, thirdStateController,
                networkController, networkModeController, networkFlagController, networkStateController,
                connectivityController});
        this.value = controllers;
    }

    public TaggedWrapper(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.kind = 8;
        // API 25 and later use one holder type and earlier versions use another; both take the
        // same three arguments.
        if (Build.VERSION.SDK_INT >= 25) {
            this.value = new O.e(contentUri, description, linkUri);
        } else {
            this.value = new m_2(contentUri, description, linkUri, 7);
        }
    }

    public TaggedWrapper(ContentInfo info) {
        this.kind = 6;
        this.value = Objects.requireNonNull(info);
    }

    public TaggedWrapper(ClipData clip, int source) {
        this.kind = 5;
        this.value = A.i_2.h(clip, source);
    }

    public boolean matches(CharSequence sequence, i_2 patternItem) {
        String pattern = patternItem.c;
        // An empty pattern never matches, and returning early avoids compiling or caching it.
        if (pattern.length() == 0) {
            return false;
        }
        Matcher matcher = ((TaggedWrapper) this.value).compilePattern(pattern).matcher(sequence);
        // lookingAt is tried first as a cheaper prefix test, and a full match is attempted only
        // when the prefix matches.
        return matcher.lookingAt() ? matcher.matches() : false;
    }

    public String encode(Object obj) {
        StringWriter output = new StringWriter();
        try {
            B1.d_2 formatter = (B1.d_2) this.value;
            B1.e writer = new B1.e(
                    output,
                    formatter.a,
                    formatter.b,
                    formatter.c,
                    formatter.d
            );
            writer.h(obj);
            writer.j();
            // The writer is flushed so buffered output reaches the StringWriter before it is read.
            // On IOException, whatever was written so far is still returned.
            writer.b.flush();
        } catch (IOException ignored) {}
        return output.toString();
    }

    public Pattern compilePattern(String pattern) {
        k_2 cache = (k_2) this.value;
        Pattern pat;
        // Only the lookup is synchronized. Two threads that miss at the same time may both compile
        // the pattern, and the later store replaces the earlier one.
        synchronized (cache) {
            pat = (Pattern) ((e2.a_2) cache.b).get(pattern);
        }
        if (pat == null) {
            pat = Pattern.compile(pattern);
            ((k_2) this.value).c(pattern, pat);
        }
        return pat;
    }

    public Set snapshot() {
        HashSet<?> in = (HashSet<?>) this.value;
        // The returned view wraps the live set and is not a copy, so later changes to the set
        // still show through it.
        synchronized (in) {
            return Collections.unmodifiableSet(in);
        }
    }

    public Boolean getFirebaseSessionsEnabled() {
        Bundle metaData = (Bundle) this.value;
        String key = "firebase_sessions_enabled";
        // Returns null when the key is missing, so an absent setting can be told apart from an
        // explicit false.
        return metaData.containsKey(key) ? Boolean.valueOf(metaData.getBoolean(key)) : null;
    }

    public void applyThemeAttributes() {
        TypedValue currentValue = new TypedValue();
        B_2 activity = (B_2) this.value;
        Resources.Theme theme = activity.getTheme();

        theme.resolveAttribute(2130969184, currentValue, true);
        if (theme.resolveAttribute(2130969182, currentValue, true)) {
            theme.getDrawable(currentValue.resourceId);
        }

        theme.resolveAttribute(2130969061, currentValue, true);
        if (theme.resolveAttribute(2130969013, currentValue, true)) {
            int resId = currentValue.resourceId;
            // A zero resourceId means no theme was resolved, so the current theme is left as it
            // is.
            if (resId != 0) {
                activity.setTheme(resId);
            }
        }
    }

    public void sendSessionEvent(E_2 event) {
        I0.e transport = (I0.e) ((F1.b_2) this.value).get();
        I0.b_2 encoding = new I0.b_2("json");
        E1.b_2 transformer = new E1.b_2(3, this);
        ((r_2) transport).a("FIREBASE_APPQUALITY_SESSION", encoding, transformer)
                .h(new I0.a_2(event, I0.c_2.DEFAULT), new G1.g(1));
    }

    @Override
    public void j(int code, Serializable object) {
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
            // Codes not listed here, 9 among them, log an empty message but still set the result
            // code.
            default: msg = ""; break;
        }
        // Only codes 6, 7 and 8 log at error level with object cast to Throwable; a non-Throwable
        // value for those codes would throw ClassCastException.
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", msg, (Throwable) object);
        } else {
            Log.d("ProfileInstaller", msg);
        }
        ((ProfileInstallReceiver) this.value).setResultCode(code);
    }

    @Override
    public void n() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED");
    }

    @Override
    public void onEnable() {
        if (AppSettings.getMode() == 3) {
            GuardedLiveData self = (GuardedLiveData) this.value;
            // This sets bits 1 and 4. Attaching to the proximity source and recording the enable
            // time happen only in mode 3.
            self.flags = 5 | self.flags;
            ProximityLiveData.instance.attach(self);
            self.enabledAt = System.currentTimeMillis();
        }
    }

    @Override
    public void onDisable() {
        int mode = AppSettings.getMode();
        GuardedLiveData self = (GuardedLiveData) this.value;
        if (mode == 3) {
            // Detaching happens only in mode 3, matching the attach in onEnable; the animator and
            // the pending callback are cleaned up in every mode.
            ProximityLiveData.instance.detach(self);
        }
        if (self.animator.isStarted()) {
            self.animator.end();
        }
        AppExecutors.mainHandler.removeCallbacks(self.pendingRunnable);
        // Bit 2 is made to mirror the active field when disabling.
        self.flags = self.active
                ? self.flags | 2
                : self.flags & ~2;
    }

    public void refresh() {
        ((A_2) this.value).e.P();
    }

    @Override
    public InputStream w(String path) {
        // The leading character of path, normally a slash, is dropped because AssetManager paths
        // are relative. A missing asset returns null rather than throwing.
        String subPath = path.substring(1);
        try {
            return ((AssetManager) this.value).open(subPath);
        } catch (IOException ignored) {
            return null;
        }
    }

    @Override
    public I2.g a() {
        return ((T.E_2) this.value).d;
    }

    @Override
    public Object m(p_2 block, o2.c_2 continuation) {
        W.c_2 wrapped = new W.c_2(block, null);
        return ((T.E_2) this.value).m(wrapped, continuation);
    }

    @Override
    public void o() {
        ((CountDownLatch) this.value).countDown();
    }

    @Override
    public void p(Exception exception) {
        ((CountDownLatch) this.value).countDown();
    }

    @Override
    public void v(Object result) {
        // For kind 21, value is a TaggedWrapper whose own value is a b1.g. Every other kind
        // expects value to be a CountDownLatch.
        switch (this.kind) {
            case 21: {
                Void nothing = (Void) result;
                ((b1.g) ((TaggedWrapper) this.value).value).a.k();
                return;
            }
            default:
                ((CountDownLatch) this.value).countDown();
        }
    }

    @Override
    public boolean q(Object oldValue, Object newValue) {
        Float oldBias = (Float) oldValue;
        float newBias = ((Number) newValue).floatValue();
        // Returns true when the value changed or there was no previous value. Float equality is
        // exact, so NaN always counts as changed.
        return !((oldBias != null) && oldBias.floatValue() == newBias);
    }

    @Override
    public void onDispatched(ThemeManager themeManager) {}

    @Override
    public void s() {
        (((NestedScrollView) this.value).e).abortAnimation();
    }

    @Override
    public float k() {
        // The factor is negated so that scroll direction matches fling direction.
        return -((NestedScrollView) this.value).getVerticalScrollFactorCompat();
    }

    @Override
    public boolean e(float velocityY) {
        // A zero velocity does nothing and reports that the event was not consumed.
        if (velocityY == 0.0f) {
            return false;
        }
        // Any running scroll is stopped first so the new fling does not stack on top of it.
        s();
        ((NestedScrollView) this.value).i((int) velocityY);
        return true;
    }

    @Override
    public void b(Bundle bundle) {
        A.i_2.t((ContentInfo.Builder) this.value, bundle);
    }

    // Handles the result of a permission request.
    @Override
    public void u(Object result) {
        Map granted = (Map) result;
        // An empty result, such as a cancelled request, does nothing.
        if (granted.isEmpty()) {
            return;
        }
        // If any permission was denied, a message is shown and recording does not start.
        if (granted.containsValue(Boolean.FALSE)) {
            AccountUtils.showMessage(2131820598, null);
            return;
        }
        // Nothing happens when the fragment has no chronometer, which is taken to mean no active
        // call UI.
        if (((CallButtonsFragment) this.value).chronometer == null) {
            return;
        }
        // While already recording, this call toggles recording off.
        if (CallRecorder.isRecording()) {
            CallRecorder.stopRecording();
            return;
        }
        // The executor is created lazily and reused, so recording tasks run one after another.
        if (CallRecorder.executor == null) {
            CallRecorder.executor = new SerialExecutor();
        }
        // Recording state is marked as started before the task is queued, so observers see it
        // right away.
        CallRecorder.recordingState.j(Boolean.TRUE);
        CallRecorder.executor.execute(new R0.a_2(8));
    }

    @Override
    public void c(Uri uri) {
        A.i_2.s((ContentInfo.Builder) this.value, uri);
    }

    @Override
    public int d() {
        return ((ContentInfo) this.value).getSource();
    }

    @Override
    public ClipData f() {
        return ((ContentInfo) this.value).getClip();
    }

    @Override
    public M.f_2 i() {
        return new M.f_2(new TaggedWrapper(((ContentInfo.Builder) this.value).build()));
    }

    @Override
    public int l() {
        return ((ContentInfo) this.value).getFlags();
    }

    @Override
    public void x(int i) {
        A.i_2.r((ContentInfo.Builder) this.value, i);
    }

    @Override
    public ContentInfo t() {
        return (ContentInfo) this.value;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 6:
                return "ContentInfoCompat{" + ((ContentInfo) this.value) + "}";
            default:
                return super.toString();
        }
    }

    public I2.g trackConstraints(o_2 workSpec) {
        ArrayList active = new ArrayList();
        // First pass: keep only the controllers that apply to this work spec.
        for (Object element : (ArrayList) this.value) {
            if (((B0.e) element).a(workSpec)) {
                active.add(element);
            }
        }
        // Sized to the number of active controllers, giving one flow per controller.
        ArrayList flows = new ArrayList(k2.h_2.Y(active));
        for (B0.e controller : (ArrayList<B0.e>) active) {
            flows.add(controller.c(workSpec.j));
        }
        I2.g[] flowArray = (I2.g[]) f_2.g0(flows).toArray(new I2.g[0]);
        return x_2.b(new n_2(0, flowArray));
    }

    public boolean isConstrained(o_2 workSpec) {
        ArrayList matched = new ArrayList();
        for (Object element : (ArrayList) this.value) {
            if (((B0.e) element).b(workSpec)) {
                matched.add(element);
            }
        }
        if (!matched.isEmpty()) {
            v_2.e().a(q_2.a, "Work " + workSpec.a + " constrained by " + f_2.d0(matched, null, null, null, A0.k_2.c, 31));
        }
        // Returns true when no controller currently blocks the work. Blocking controllers are only
        // logged.
        return matched.isEmpty();
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Casting to the generic T lets a checked exception escape without being declared; the
        // RuntimeException return type is never actually produced.
        throw (T) thrown;
    }
}
