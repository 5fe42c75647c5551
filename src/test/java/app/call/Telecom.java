package app.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.InCallAdapter;
import android.telecom.ParcelableCall;
import android.telecom.Phone;
import android.telecom.PhoneAccountHandle;

import com.android.internal.telecom.IInCallAdapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.Seeds;
import app.call.notify.CallNotificationManager;
import app.dialer.AppExecutors;
import app.dialer.ContactChangeObserver;
import provider.Providers;
import zendevex.zendevex.phone.InCallServiceImpl;

/**
 * The host's part of a call: telecom binds InCallServiceImpl, hands it real Call objects and
 * updates them as it does on a phone (ParcelableCall through Call.internalUpdate). What the app
 * asks of telecom through the calls' adapter is kept in {@link #requests} ("holdCall call-1").
 */
public final class Telecom {
  public final ServiceController<InCallServiceImpl> controller;
  public final InCallServiceImpl service;
  public final List<String> requests = new ArrayList<>();
  private final InCallAdapter adapter;
  private final Map<String, Call> calls = new HashMap<>();

  public Telecom() {
    // A notifier kept from an earlier test would still hold that test's context.
    CallNotificationManager.instance = null;
    // contact lookups cached by earlier tests (their lookup keys restart at r1) are stale
    new ContactChangeObserver(AppExecutors.mainHandler, 0).onChange(true, null);
    new ContactChangeObserver(AppExecutors.mainHandler, 1).onChange(true, null);
    // The service is created, then bound, before any call is added.
    controller = Robolectric.buildService(InCallServiceImpl.class).create().bind();
    service = controller.get();
    // The adapter's binder is a proxy: each request the app makes of telecom is recorded as the
    // method name and its arguments joined by spaces. Nothing goes further.
    adapter = new InCallAdapter((IInCallAdapter) Proxy.newProxyInstance(
        IInCallAdapter.class.getClassLoader(), new Class<?>[] {IInCallAdapter.class},
        (proxy, method, args) -> {
          StringBuilder request = new StringBuilder(method.getName());
          // args is null for a method without parameters.
          for (int i = 0; args != null && i < args.length; i++) {
            request.append(' ').append(args[i]);
          }
          requests.add(request.toString());
          return null;
        }));
    // Only earpiece and speaker are offered, and the route starts at earpiece, so every test
    // begins the same way.
    shadowOf(service).setSupportedRouteMask(CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER);
    service.setAudioRoute(CallAudioState.ROUTE_EARPIECE);
  }

  /** Telecom reports the audio state (route, mute) that the service has set. */
  public void audio() {
    // Sends the service's own state back to it, as telecom confirms a change.
    service.onCallAudioStateChanged(service.getCallAudioState());
    idle();
  }

  /** A new call with the given details; telecom adds it to the service. */
  public Call add(String id, ParcelableCall.ParcelableCallBuilder details) {
    // Call has no public constructor, so reflection builds it. It gets no Phone yet, this adapter,
    // the package name and a target SDK of 35.
    Call call = ReflectionHelpers.callConstructor(Call.class,
        ClassParameter.from(Phone.class, null),
        ClassParameter.from(String.class, id),
        ClassParameter.from(InCallAdapter.class, adapter),
        ClassParameter.from(String.class, "zendevex.zendevex"),
        ClassParameter.from(int.class, 35));
    calls.put(id, call);
    // Details are applied before the service sees the call, so onCallAdded finds state and handle
    // set.
    update(call, details);
    shadowOf(service).addCall(call);
    // The call was built with no Phone; it gets the service's once the call is added.
    ReflectionHelpers.setField(call, "mPhone", ReflectionHelpers.getField(service, "mPhone"));
    service.onCallAdded(call);
    // Runs the main-looper work that the callbacks posted.
    idle();
    return call;
  }

  /** The details telecom sends for a call (number null = none); a step changes them, then updates. */
  public static ParcelableCall.ParcelableCallBuilder details(String id, int state, String number,
      int direction, PhoneAccountHandle account) {
    // A null number sets no handle and presentation 3, any other number presentation 1. The
    // disconnect cause starts UNKNOWN, and the lists start empty, not null.
    return new ParcelableCall.ParcelableCallBuilder()
        .setId(id)
        .setState(state)
        .setHandle(number == null ? null : Uri.fromParts("tel", number, null))
        .setHandlePresentation(number == null ? 3 : 1)
        .setCallerDisplayNamePresentation(1)
        .setAccountHandle(account)
        .setCallDirection(direction)
        .setDisconnectCause(new DisconnectCause(DisconnectCause.UNKNOWN))
        .setCannedSmsResponses(new ArrayList<>())
        .setChildCallIds(new ArrayList<>())
        .setConferenceableCallIds(new ArrayList<>());
  }

  /** Telecom's update of a call: new details and state, with the callbacks the platform fires. */
  public void update(Call call, ParcelableCall.ParcelableCallBuilder details) {
    ReflectionHelpers.callInstanceMethod(call, "internalUpdate",
        ClassParameter.from(ParcelableCall.class, details.createParcelableCall()),
        ClassParameter.from(Map.class, calls));
    idle();
  }

  /** Telecom disconnects the call (with the given cause) and removes it from the service. */
  public void disconnect(Call call, ParcelableCall.ParcelableCallBuilder details, int cause) {
    // The builder is changed in place, so the caller's details stay disconnected. The state
    // changes first, so onCallRemoved sees an ended call.
    update(call, details.setState(Call.STATE_DISCONNECTED).setDisconnectCause(new DisconnectCause(cause)));
    shadowOf(service).removeCall(call);
    service.onCallRemoved(call);
    idle();
  }

  /**
   * Telecom unbinds the service at the end of the calls. No call state is left for later tests,
   * and the contact lookups cached here are marked stale (later tests have other contacts).
   */
  public void close() {
    controller.unbind().destroy();
    // Gives delayed main-thread work five seconds of looper time, then waits up to five real
    // seconds for background tasks. Both return without failing when time runs out.
    // AppExecutors.executor must be a ForkJoinPool here, or the cast throws.
    shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
    ((ForkJoinPool) AppExecutors.executor).awaitQuiescence(5, TimeUnit.SECONDS);
    // Cleared only after the work has settled, so nothing made during that work is kept.
    CallNotificationManager.instance = null;
    new ContactChangeObserver(AppExecutors.mainHandler, 0).onChange(true, null);
    new ContactChangeObserver(AppExecutors.mainHandler, 1).onChange(true, null);
  }

  /** The device's contacts hold this contact, and the app may read them. */
  public static void contact(String name, String number) {
    // Registered before the insert below, which goes through the content resolver.
    Providers.register();
    Application app = RuntimeEnvironment.getApplication();
    Seeds.contact(app.getContentResolver(), name, number);
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
        Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
  }

  /**
   * Runs only what is due now on the main looper. It does not move the clock, so delayed tasks
   * keep waiting.
   */
  public static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }
}
