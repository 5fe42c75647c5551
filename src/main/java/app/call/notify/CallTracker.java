/*
 * Wraps one telecom Call as a callback registered on the main handler. It keeps the derived state
 * the UI reads: parsed number and extension, direction, connection flags, account colour and
 * display name. The constructor reads the details, detects voicemail, decides whether the call
 * screen counts as shown and replays the current state. After that, onDetailsChanged and
 * onStateChanged keep the fields current and call CallManagerHolder.refreshState. The first
 * connection, seen either through the state or through a connect time in the details, stamps
 * connectTime and posts delayedTask once. onCallDestroyed gives feedback, may redial a busy or
 * unanswered call through the redial address shared on InCallServiceImpl, then unregisters.
 */
package app.call.notify;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.ContactInfo;
import app.dialer.PhoneNumbers;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.SystemClock;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.GatewayInfo;
import android.telecom.PhoneAccount;
import android.telecom.TelecomManager;

import compat.AndroidCompat;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.SimChooser;

import java.util.Objects;

import app.telecom.CallStates;
import calls.CallManagerHolder;
import reporting.ErrorReporter;
import kotlin.text.StringsKt;
import tasks.PhoneAccountLoader;
import ui.CallScreenLauncher;
import util.CallUtils;

public final class CallTracker extends Call.Callback {
  /**
   * The tracked call; equals and hashCode depend only on this reference.
   */
  public final Call call;

  public final CallerInfoLoader callerInfoLoader;

  /**
   * Empty until updateFromDetails parses a number; once set, it is never parsed again.
   */
  public String number;

  public String extension;

  /**
   * -2 until known, then 1 for outgoing and 0 for incoming.
   */
  public int direction;

  public long timestamp;

  public final boolean isVoicemail;

  /**
   * True once the call screen was launched for this call, or when the call matches a pending
   * redial; it stops onStateChanged from launching the screen again.
   */
  public boolean screenShown;
  public ColorStateList accountColor;
  /**
   * Set by a state change to active or holding, or by an incoming call reaching disconnecting.
   */
  public boolean wasConnected;
  public int taskState;
  /**
   * elapsedRealtime at the first connection; 0 means not yet connected.
   */
  public long connectTime;
  /**
   * Last state handled in onStateChanged; a repeated state returns before the direction and
   * connection checks.
   */
  public int lastState;
  /**
   * 0 until an account handle appears, then 1 once the PhoneAccountLoader is queued, so the loader
   * is queued at most once.
   */
  public int accountLoadState;
  public PhoneAccount phoneAccount;
  public boolean simChooserShown;
  public boolean destroyed;
  public final CallTask delayedTask;
  /**
   * Set when the details report a connect time above 1 ms, independently of state changes.
   */
  public boolean wasConnectedByTime;

  /**
   * Order matters: the callback is registered and details are read before isVoicemail is set, so
   * every step up to the isVoicemail assignment runs while isVoicemail is still false.
   */
  public CallTracker(Call call) {
    this.call = call;
    this.callerInfoLoader = new CallerInfoLoader(this);
    this.number = "";
    this.extension = "";
    this.timestamp = -1L;
    this.direction = -2;
    this.delayedTask = new CallTask(this, 0);
    call.registerCallback(this, AppExecutors.mainHandler);
    updateFromDetails(call.getDetails());
    boolean voicemail = false;
    // Voicemail is checked only when direction is not 0, so a call already known as incoming is
    // never marked voicemail.
    if (this.direction != 0) {
      boolean matchesVoicemail = false;
      Call.Details details = call.getDetails();
      GatewayInfo gatewayInfo = details.getGatewayInfo();
      // The gateway's original address is preferred over the handle, so a call placed through a
      // gateway is judged by the dialed number.
      Uri originalAddress = gatewayInfo != null ? gatewayInfo.getOriginalAddress() : details.getHandle();
      if (originalAddress != null) {
        // A voicemail: scheme counts directly. Otherwise the number is looked up, and a
        // SecurityException from that lookup counts as not voicemail.
        if ("voicemail".equals(originalAddress.getScheme())) {
          matchesVoicemail = true;
        } else {
          try {
            matchesVoicemail = AccountUtils.isVoicemailNumber(originalAddress.getSchemeSpecificPart());
          } catch (SecurityException e) {
            matchesVoicemail = false;
          }
        }
      }
      if (matchesVoicemail) {
        voicemail = true;
      }
    }
    this.isVoicemail = voicemail;
    this.callerInfoLoader.refreshCallerInfo();
    Call.Details details = this.call.getDetails();
    InCallServiceImpl service = InCallServiceImpl.instance;
    Uri redialAddress = service != null ? service.redialAddress : null;
    boolean matchesAddress = true;
    // screenShown starts true only when the running service has a pending redial address equal to
    // this call's address. With no service or no redial address, it starts false.
    if (redialAddress != null) {
      GatewayInfo gatewayInfo = details.getGatewayInfo();
      if (!redialAddress.equals(gatewayInfo != null ? gatewayInfo.getOriginalAddress() : details.getHandle())) {
        matchesAddress = false;
      }
    } else {
      matchesAddress = false;
    }
    this.screenShown = matchesAddress;
    // The state is replayed here, after screenShown is set, so the first transition is judged
    // against the correct flag.
    onStateChanged(this.call, CallStates.getState(this.call));
  }

  /**
   * Returns -1 before the first connection; otherwise returns the milliseconds since connectTime.
   */
  public final long elapsedSinceConnect() {
    if (this.connectTime == 0L) {
      return -1L;
    }
    return SystemClock.elapsedRealtime() - this.connectTime;
  }

  /**
   * Each read asks the loader to refresh first, then returns the current LiveData value; callers
   * treat null as no contact.
   */
  public final ContactInfo getContactInfo() {
    this.callerInfoLoader.refreshCallerInfo();
    return (ContactInfo) this.callerInfoLoader.liveData.getValue();
  }

  // Hash over the displayed call details, used to detect changes.
  public final int getStateCode() {
    // Folds capabilities, handle, gateway, subject, name presentation, caller name, video state,
    // the number verification status on API 30+, connectTime and contact info into one int using
    // the 31 multiplier. Reading the contact info here also triggers a loader refresh.
    Call.Details details = this.call.getDetails();
    int result = (details.getCallCapabilities() + 527) * 31;
    result = (Objects.hash(details.getHandle()) + result) * 31;
    result = (Objects.hash(details.getGatewayInfo()) + result) * 31;
    BaseBundle extras = details.getExtras();
    String subject = extras != null ? extras.getString("android.telecom.extra.CALL_SUBJECT") : null;
    result = (Objects.hash(subject) + result) * 31;
    result = (details.getCallerDisplayNamePresentation() + result) * 31;
    result = (Objects.hash(details.getCallerDisplayName()) + result) * 31;
    int videoState = details.getVideoState() + result;
    if (Build.VERSION.SDK_INT >= 30) {
      videoState = (videoState * 31) + details.getCallerNumberVerificationStatus();
    }
    int combined = (527 + videoState) * 31;
    long time = this.connectTime;
    ContactInfo contactInfo = getContactInfo();
    return (combined + (int) (time ^ (time >>> 32))) * 31 + (contactInfo != null ? contactInfo.hashCode() : 0);
  }

  public final CharSequence getResolvedLabel() {
    // Example: the name "Alice" with extension "12" gives "Alice 12" before decoration; an empty
    // extension gives the name alone.
    return CallUtils.decorate(this, this.extension.length() == 0 ? getDisplayName() : getDisplayName() + " " + this.extension);
  }

  @Override
  public final boolean equals(Object obj) {
    // Two trackers are equal only when they wrap the same Call instance.
    if (obj == this) {
      return true;
    }
    if (obj instanceof CallTracker) {
      return ((CallTracker) obj).call == this.call;
    }
    return false;
  }

  public final String getDisplayName() {
    // Tries, in order: voicemail label, conference label, non-empty contact name, non-empty caller
    // name from the network, payphone label and parsed number. If none applies, it returns
    // unknown, or private when either presentation is restricted.
    if (this.isVoicemail) {
      return CallManagerHolder.getContext().getString(R.string.caller_voicemail);
    }
    if (CallStates.isConference(this.call)) {
      return CallManagerHolder.getContext().getString(R.string.conference_call);
    }
    ContactInfo contactInfo = getContactInfo();
    String name = contactInfo != null ? contactInfo.displayName : null;
    String contactName = name != null && name.length() != 0 ? name : null;
    if (contactName != null) {
      return contactName;
    }
    String callerDisplayName = this.call.getDetails().getCallerDisplayName();
    String callerName = (callerDisplayName == null || callerDisplayName.length() == 0) ? null : callerDisplayName;
    if (callerName != null) {
      return callerName;
    }
    Call.Details details = this.call.getDetails();
    if (details.getHandlePresentation() == TelecomManager.PRESENTATION_PAYPHONE || details.getCallerDisplayNamePresentation() == TelecomManager.PRESENTATION_PAYPHONE) {
      return CallManagerHolder.getContext().getString(R.string.caller_payphone);
    }
    if (this.number.length() > 0) {
      return this.number;
    }
    Call.Details currentDetails = this.call.getDetails();
    if (currentDetails.getHandlePresentation() != TelecomManager.PRESENTATION_RESTRICTED && currentDetails.getCallerDisplayNamePresentation() != TelecomManager.PRESENTATION_RESTRICTED) {
      return CallManagerHolder.getContext().getString(R.string.caller_unknown);
    }
    return CallManagerHolder.getContext().getString(R.string.caller_private);
  }

  /**
   * Posts delayedTask once: only while taskState is 0, a number is known and the unlock check
   * passes. taskState 1 means posted and 2 means cancelled.
   */
  public final void scheduleTask(long delay) {
    if (this.taskState == 0 && this.number.length() > 0) {
      InCallServiceImpl service = InCallServiceImpl.instance;
      // The unlock flag comes from the running service when present, otherwise from the context.
      // While the user is locked, nothing is posted and taskState stays 0, so a later call can
      // retry.
      boolean unlocked = service != null ? service.userUnlocked : AccountUtils.isUserUnlocked(CallManagerHolder.getContext());
      if (!unlocked) {
        return;
      }
      AppExecutors.mainHandler.postDelayed(this.delayedTask, delay);
      this.taskState = 1;
    }
  }

  public final void markConnected() {
    // Only the first call stamps connectTime. scheduleTask then posts the task 3000 ms later;
    // repeat calls do nothing once taskState is non-zero.
    if (this.connectTime == 0L) {
      this.connectTime = SystemClock.elapsedRealtime() - 3L;
    }
    scheduleTask(3000L);
  }

  @Override
  public final int hashCode() {
    // Consistent with equals, since equal trackers share the same Call.
    return this.call.hashCode() + 527;
  }

  @Override
  public final void onCallDestroyed(Call call) {
    // Makes the teardown run at most once per tracker.
    if (this.destroyed) {
      return;
    }
    int code = call.getDetails().getDisconnectCause().getCode();
    // A missed or rejected call that looks connected, or not incoming, is reset to incoming and
    // unconnected, and the mismatch is reported. The later feedback and redial checks then see an
    // unanswered incoming call.
    if ((code == DisconnectCause.MISSED || call.getDetails().getDisconnectCause().getCode() == DisconnectCause.REJECTED)
        && (this.wasConnected || this.wasConnectedByTime || this.direction != 0)) {
      ErrorReporter.getInstance()
          .report(new Exception("!!! onCallDestroyed !!! " + call.getDetails().getDisconnectCause().getCode() + "-"
              + this.direction + "-" + this.wasConnected + "-" + this.wasConnectedByTime));
      this.direction = 0;
      this.wasConnected = false;
      this.wasConnectedByTime = false;
    }
    // Set before the final details update, so a repeat onCallDestroyed returns at the guard above.
    this.destroyed = true;
    updateFromDetails(call.getDetails());
    // A posted task is removed and taskState moves to 2, so scheduleTask will not post it again.
    if (this.taskState == 1) {
      AppExecutors.mainHandler.removeCallbacks(this.delayedTask);
      this.taskState = 2;
    }
    // On API 24+, a missed call creates the shared notification manager on first use, under a
    // double-checked lock, before scheduling update kind 1.
    if (Build.VERSION.SDK_INT >= 24 && call.getDetails().getDisconnectCause().getCode() == DisconnectCause.MISSED) {
      Context context = CallManagerHolder.getContext();
      if (CallNotificationManager.instance == null) {
        synchronized ("EXTRA_ID") {
          if (CallNotificationManager.instance == null) {
            CallNotificationManager.instance = new CallNotificationManager(context);
          }
        }
      }
      // A missed call refreshes the missed-call notification.
      CallNotificationManager.instance.scheduleUpdate(1);
    }
    // Feedback is given unless the call was outgoing and never connected.
    if ((this.direction != 1 || wasEverConnected()) && AppSettings.isVibroInCallUi()) {
      AccountUtils.giveFeedback();
    }
    Call.Details details = this.call.getDetails();
    // Redial an unconnected call that was busy or not answered, if enabled and permitted.
    redial: {
      // A never-connected call goes on to redial only if the cause is BUSY, or ERROR with a reason
      // containing "no answer" in any letter case. Any other cause, or a call that did connect,
      // clears the redial.
      if (!wasEverConnected()) {
        if (details.getDisconnectCause().getCode() != DisconnectCause.BUSY) {
          if (details.getDisconnectCause().getCode() != DisconnectCause.ERROR) {
            CallManagerHolder.clearRedial(details);
            break redial;
          }
          String reason = details.getDisconnectCause().getReason();
          if (reason == null || !StringsKt.contains(reason, "no answer", true)) {
            CallManagerHolder.clearRedial(details);
            break redial;
          }
        }
        InCallServiceImpl service = InCallServiceImpl.instance;
        // With no pending redial address, a first attempt needs auto redial enabled and the call
        // permission. A granted permission is cached on the service, so later checks skip the
        // lookup.
        if ((service != null ? service.redialAddress : null) == null) {
          if (!AppSettings.isAutoRedial()) {
            CallManagerHolder.clearRedial(details);
            break redial;
          }
          InCallServiceImpl current = InCallServiceImpl.instance;
          boolean granted;
          if (current == null) {
            granted = AccountUtils.hasPermission(CallManagerHolder.getContext(), AccountUtils.getCallPermission());
          } else if (current.permissionGranted) {
            granted = true;
          } else {
            granted = AccountUtils.hasPermission(CallManagerHolder.getContext(), AccountUtils.getCallPermission());
            if (granted) {
              current.permissionGranted = true;
            }
          }
          if (!granted) {
            CallManagerHolder.clearRedial(details);
            break redial;
          }
        }
        GatewayInfo gatewayInfo = details.getGatewayInfo();
        Uri originalAddress = gatewayInfo != null ? gatewayInfo.getOriginalAddress() : details.getHandle();
        InCallServiceImpl current = InCallServiceImpl.instance;
        // Nothing is placed without a running service and an address. The same address as the
        // pending redial is dialed again only within 1800000 ms (30 minutes) of the first attempt;
        // after that, the redial is cleared. A new address is dialed and becomes the pending
        // redial, stamped with the current time.
        if (current != null && originalAddress != null) {
          if (originalAddress.equals(current.redialAddress)) {
            if (SystemClock.elapsedRealtime() - current.lastRedialTime < 1800000L) {
              AccountUtils.placeCall(originalAddress, details.getAccountHandle());
            } else {
              CallManagerHolder.clearRedial(details);
            }
          } else {
            AccountUtils.placeCall(originalAddress, details.getAccountHandle());
            current.lastRedialTime = SystemClock.elapsedRealtime();
            current.redialAddress = originalAddress;
          }
        }
      } else {
        CallManagerHolder.clearRedial(details);
      }
    }
    CallManagerHolder.cleanup();
    // The shared call state is cleared to null only when no primary call remains and no redial is
    // pending.
    if (CallManagerHolder.getPrimaryCall() == null) {
      InCallServiceImpl service = InCallServiceImpl.instance;
      if ((service != null ? service.redialAddress : null) == null) {
        InCallServiceImpl.callState.setValue(null);
      }
    }
    // Unregistered last, after all the reads of the call above.
    call.unregisterCallback(this);
  }

  @Override
  public final void onDetailsChanged(Call call, Call.Details details) {
    // Details changes go through updateFromDetails, which replays the current state, then the
    // shared state is refreshed.
    updateFromDetails(details);
    CallManagerHolder.refreshState();
  }

  @Override
  public final void onParentChanged(Call call, Call parent) {
    CallManagerHolder.refreshState();
  }

  @Override
  public final void onStateChanged(Call call, int state) {
    // While an account must be picked, the SIM chooser is launched once per call; the flags start
    // it from the app context as a new task.
    if (state == Call.STATE_SELECT_PHONE_ACCOUNT) {
      if (!this.simChooserShown) {
        Context context = MyApp.appContext;
        Intent intent = new Intent(context, SimChooser.class).setAction("android.intent.action.MAIN");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
        this.simChooserShown = true;
      }
    } else if (state != Call.STATE_AUDIO_PROCESSING && !this.screenShown && !AndroidCompat.isIncomingState(state)) {
      CallScreenLauncher.show(false);
      this.screenShown = true;
    }
    // On reaching active or holding from dialing or connecting, any pending redial is cleared and
    // feedback is given if enabled. From an incoming state, only feedback is given; from any other
    // state, nothing happens.
    if (state == Call.STATE_HOLDING || state == Call.STATE_ACTIVE) {
      int previous = this.lastState;
      if (previous != Call.STATE_DIALING && previous != Call.STATE_CONNECTING) {
        if (AndroidCompat.isIncomingState(previous) && AppSettings.isVibroInCallUi()) {
          AccountUtils.giveFeedback();
        }
      } else {
        CallManagerHolder.clearRedial(call.getDetails());
        if (AppSettings.isVibroInCallUi()) {
          AccountUtils.giveFeedback();
        }
      }
    }
    // The shared state refreshes on every callback, including repeats; the checks below run only
    // when the state changes.
    CallManagerHolder.refreshState();
    if (state == this.lastState) {
      return;
    }
    this.lastState = state;
    // Direction is inferred from the state only while it is still unknown.
    if (this.direction <= -1) {
      if (AndroidCompat.isOutgoingState(state)) {
        this.direction = 1;
      } else if (AndroidCompat.isIncomingState(state)) {
        this.direction = 0;
      }
    }
    // The first active or holding state marks the call connected, stamping connectTime and
    // scheduling the task.
    if (!this.wasConnected && (state == Call.STATE_ACTIVE || state == Call.STATE_HOLDING)) {
      this.wasConnected = true;
      markConnected();
    }
    // An incoming call that reaches disconnecting without connecting is also marked connected.
    if (this.direction == 0 && state == Call.STATE_DISCONNECTING && !this.wasConnected) {
      this.wasConnected = true;
      markConnected();
    }
  }

  public final void updateFromDetails(Call.Details details) {
    // Replays the state first, so the state-derived fields are current before the details are
    // read.
    onStateChanged(this.call, CallStates.getState(this.call));
    if (this.accountLoadState == 0 && details.getAccountHandle() != null) {
      this.accountLoadState = 1;
      AppExecutors.executor.execute(new PhoneAccountLoader(14, details, this));
    }
    if (this.number.length() <= 0) {
      String rawNumber = CallStates.getNumber(this.call.getDetails());
      if (rawNumber != null && rawNumber.length() != 0) {
        // PhoneNumbers.split yields the number at index 0 and an extension, or null, at index 1;
        // null becomes "".
        String[] parts = PhoneNumbers.split(rawNumber);
        this.number = parts[0];
        String ext = parts[1];
        this.extension = ext == null ? "" : ext;
      }
    }
    // A connect time above 1 ms marks the call connected once. A gap above 1000 ms from the wall
    // clock is reported but still accepted.
    if (!this.wasConnectedByTime && details.getConnectTimeMillis() > 1L) {
      long clockSkew = Math.abs(System.currentTimeMillis() - details.getConnectTimeMillis());
      if (clockSkew > 1000L) {
        ErrorReporter.getInstance().report(new Exception("mIsWasConnectedT delme " + details.getConnectTimeMillis() + "," + clockSkew));
      }
      this.wasConnectedByTime = true;
      markConnected();
    }
    if (this.direction <= -1) {
      Call call = this.call;
      int callDirection;
      // On API 29+ the platform direction is used. Below that, or when the platform value is
      // negative, an incoming state gives 0 and an outgoing state gives 1; any other state keeps
      // the platform value.
      if (Build.VERSION.SDK_INT >= 29) {
        callDirection = AndroidCompat.getCallDirection(call.getDetails());
      } else {
        callDirection = -2;
      }
      int resolved = 1;
      if (callDirection <= -1 && AndroidCompat.isIncomingState(call.getState())) {
        ErrorReporter.getInstance().report(new Exception("getDirection delme state " + call.getState()));
        resolved = 0;
      } else if (callDirection <= -1 && AndroidCompat.isOutgoingState(call.getState())) {
        ErrorReporter.getInstance().report(new Exception("getDirection delme state " + call.getState()));
      } else {
        resolved = callDirection;
      }
      // Only a higher value replaces the unknown one. Example: -2 with resolved 0 becomes 0, while
      // a resolved -2 leaves it unchanged.
      if (resolved > this.direction) {
        this.direction = resolved;
      }
    }
  }

  public final boolean wasEverConnected() {
    // Returns true if either flag is set. When the flags disagree, a state-based connection under
    // 1000 ms old returns true without a report; any other disagreement is reported first.
    boolean connected = this.wasConnected;
    boolean connectedByTime = this.wasConnectedByTime;
    if (connected != connectedByTime) {
      if (connected && elapsedSinceConnect() < 1000L) {
        return true;
      }
      ErrorReporter.getInstance().report(new Exception("not del isWasconnectedTime " + this.wasConnected + ","
          + this.wasConnectedByTime + "," + elapsedSinceConnect()));
    }
    return connected || connectedByTime;
  }
}
