/*
 * In-call screen that mirrors InCallServiceImpl.callState into fragments. Each state update picks
 * one of three layouts: ringing (details plus ringer-silence), the conference list once two calls
 * are live, or details plus buttons. A commit then runs dialpadUpdate. showDialpad comes from the
 * SHOW_DIALPAD extra, survives new intents and saved state, and decides dialpad visibility
 * together with screen size. The pause and resume callbacks report visibility to
 * InCallServiceImpl.screenMonitor, and the screen closes when that monitor or the call state is
 * gone.
 */
package zendevex.zendevex.phone;

import zendevex.zendevex.R;

import app.tasks.TaskRunner;

import androidx.core.view.ViewCompat;

import app.dialer.ThemeColors;
import app.dialer.ThemeManager;
import app.dialer.NavBarContrastListener;
import app.dialer.WindowThemeObserver;
import app.dialer.AppSettings;
import app.dialer.AccountUtils;

import app.call.notify.DialpadFragment;
import app.call.notify.CallTracker;
import app.call.notify.CallButtonsFragment;
import app.call.notify.CallDetailsFragment;
import app.call.notify.ListFragment;
import app.call.notify.RingerSilenceFragment;
import app.call.notify.StateHolder;

import compat.AndroidCompat;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Call;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.lifecycle.Observer;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.widget.decor.ColorPairDrawable;

import app.telecom.CallStates;

import insets.InsetsListener;

public final class TelephoneActivity extends FragmentActivity implements Observer {
  public static final int NONE = false ? 1 : 0;
  public final TaskRunner dialpadUpdate =
    new TaskRunner(21, this);
  /**
   * Whether the dialpad was requested; once true it stays true across new intents and is saved in
   * onSaveInstanceState.
   */
  public boolean showDialpad;
  /**
   * Container for the dialpad fragment; onDestroy nulls it, which makes later visibility updates
   * return early.
   */
  public View dialpadView;
  @Override public final void onConfigurationChanged(Configuration newConfig) {
    var prefs = AppSettings.preferencesProvider;
    // Orientation is left free in multi-window mode from API 24; otherwise it is fixed to portrait.
    setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onConfigurationChanged(newConfig);
  }
  @Override public final void onCreate(Bundle savedData) {
    Window window = getWindow();
    // Theme progress is observed with this activity as lifecycle owner, so those updates stop when
    // it is destroyed.
    ThemeManager.instance.progressLiveData.observe(this, new WindowThemeObserver(this, window, 0));
    AccountUtils.configureWindow(window);
    AccountUtils.applyWindowStyle(window);
    var decorView = window.getDecorView();
    var insetsListener = new NavBarContrastListener(window, 0);
    ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener);
    setRequestedOrientation(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode() ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onCreate(savedData);
    var contentView = getLayoutInflater().inflate(R.layout.activity_with_sidebar, null);
    var transition = ((ViewGroup) contentView).getLayoutTransition();
    // The change transition stays off on disappearing; the other listed types animate for 132 ms.
    transition.setDuration(132L);
    transition.enableTransitionType(LayoutTransition.APPEARING);
    transition.enableTransitionType(LayoutTransition.DISAPPEARING);
    transition.enableTransitionType(LayoutTransition.CHANGE_APPEARING);
    transition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
    transition.enableTransitionType(LayoutTransition.CHANGING);
    ViewCompat.setOnApplyWindowInsetsListener(contentView, new InsetsListener(14));
    setContentView(contentView);
    showDialpad = getIntent().getBooleanExtra("SHOW_DIALPAD", false);
    dialpadView = findViewById(R.id.frameLayout2);
    window.setBackgroundDrawable(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
    InCallServiceImpl.callState.observeForever(this);
  }
  @Override public final void onChanged(Object value) {
    StateHolder holder = (StateHolder) value;
    // A null state means no call is left, so the screen closes.
    if (holder == null) { finish(); return; }
    var primaryCall = holder.call;
    if (primaryCall == null) return;
    FragmentManager fmanager = getSupportFragmentManager();
    var telecomCall = primaryCall.call;
    var callState = CallStates.getState(telecomCall);
    // An incoming call shows details and adds the ringer-silence fragment only once, found by its
    // class-name tag.
    if (AndroidCompat.isIncomingState(callState)) {
      CallDetailsFragment.show(fmanager);
      if (fmanager.findFragmentByTag(RingerSilenceFragment.class.getSimpleName()) == null) {
        var ft = fmanager.beginTransaction();
        ft.setReorderingAllowed(true);
        ft.setCustomAnimations(R.anim.ringer_silence_enter, 0, 0, 0);
        ft.add(R.id.ringer_silence_fragment_container, new RingerSilenceFragment(), RingerSilenceFragment.class.getSimpleName());
        ft.commitAllowingStateLoss();
      }
    } else if (!CallStates.isConference(telecomCall)) {
      var calls = InCallServiceImpl.callList;
      var objects = calls.content;
      var count = calls._size;
      var conferenceShown = false;
      // A second live call switches to the conference list
      for (int liveCount = NONE, index = NONE; index < count; index = index + 1) {
        callState = CallStates.getState(((CallTracker) objects[index]).call);
        // Short-circuiting makes liveCount count only active, dialing, connecting, holding or
        // pulling calls. For example, states ringing, active, holding give counts 0, 1, 2, so the
        // third call triggers the conference list.
        if (callState != Call.STATE_ACTIVE && callState != Call.STATE_DIALING && callState != Call.STATE_CONNECTING && callState != Call.STATE_HOLDING &&
          callState != Call.STATE_PULLING_CALL || (liveCount = liveCount + 1) != 2) continue;
        // The tag lookup keeps repeated updates from adding a second conference list.
        if (fmanager.findFragmentByTag("FragmentConference") == null) {
          var ft = fmanager.beginTransaction();
          ft.setReorderingAllowed(true);
          ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
          ft.add(R.id.conference_manager_fragment_container, new ListFragment(), "FragmentConference");
          ft.commitAllowingStateLoss();
        }
        CallButtonsFragment.show(fmanager);
        conferenceShown = true;
        break;      }
      // With fewer than two live calls, the single-call layout is shown.
      if (!conferenceShown) {
        CallDetailsFragment.show(fmanager);
        CallButtonsFragment.show(fmanager);
      }
    }
    // Runs after every non-null state update, ringing or not, so the dialpad-visibility update is
    // run each time.
    var ft = fmanager.beginTransaction();
    ft.runOnCommit(dialpadUpdate);
    ft.commitAllowingStateLoss();
  }
  public final void updateDialpadVisibility() {
    if (dialpadView == null) return;
    var fManager = getSupportFragmentManager();
    // The dialpad is hidden while the ringer-silence fragment exists, or on a small screen where
    // it was not requested. A large screen shows it whenever that fragment is absent.
    if (fManager.findFragmentByTag(RingerSilenceFragment.class.getSimpleName()) != null ||
      !AccountUtils.isLargeScreen(this) && !showDialpad) {
      if (dialpadView.getVisibility() != View.GONE) dialpadView.setVisibility(View.GONE);
      return;}
    // Adds the dialpad fragment only once, found by its KeyboardDialer tag.
    if (fManager.findFragmentByTag("KeyboardDialer") == null) {
      var ft = fManager.beginTransaction();
      ft.setReorderingAllowed(true);
      ft.add(R.id.frameLayout2, new DialpadFragment(), "KeyboardDialer");
      ft.commitAllowingStateLoss();}
    dialpadView.setVisibility(View.VISIBLE);
  }
  @Override public final void onDestroy() {
    var callState = InCallServiceImpl.callState;
    // This pairs with observeForever in onCreate, which is not lifecycle-bound. Without removal,
    // the static LiveData would keep this destroyed activity and keep calling onChanged on it.
    InCallServiceImpl.callState.removeObserver(this);
    dialpadView = null;
    super.onDestroy();
  }
  @Override public final void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Works as showDialpad || extra: true stays true, and false becomes true only when the new
    // intent carries SHOW_DIALPAD true. A new intent never hides the dialpad.
    showDialpad = !showDialpad && !intent.getBooleanExtra("SHOW_DIALPAD", false) ? false : true;
    setIntent(intent);
    updateDialpadVisibility();
  }
  @Override public final void onPause() {
    super.onPause();
    var helper = InCallServiceImpl.screenMonitor;
    // Without a screen monitor there is nothing to report visibility to, so the activity finishes.
    if (helper != null) {
      // Marks the call screen as hidden only if the display is still interactive when the activity pauses.
      if (helper.powerManager.isInteractive())
        helper.callScreenVisible = false;
      helper.scheduleDisplayCheck();
    } else finish();
  }
  @Override public final void onRestoreInstanceState(Bundle inState) {
    // The flag is restored first, then visibility is recomputed from the restored value.
    showDialpad = inState.getBoolean("SHOW_DIALPAD", false);
    super.onRestoreInstanceState(inState);
    updateDialpadVisibility();
  }
  @Override public final void onResume() {
    super.onResume();
    var helper = InCallServiceImpl.screenMonitor;
    if (helper != null) {
      // Resume always marks the screen visible, unlike onPause, which clears the flag only on an
      // interactive display.
      helper.callScreenVisible = true;
      helper.scheduleDisplayCheck();
    } else finish();
  }
  @Override public final void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("SHOW_DIALPAD", showDialpad);
    super.onSaveInstanceState(outState);
  }
}
