/*
 * Shows the in-call control buttons (end call, hold, mute, audio route, recording permission and
 * an optional dialpad toggle) and turns their clicks into actions on the current telecom call or
 * the in-call service. onViewCreated looks up the views, makes this fragment their click listener,
 * and attaches FragmentObserver instances for recording state, audio route, mute state and call
 * state to the view lifecycle. Those observers update the buttons and set currentCall, which
 * onClick then reads. The timer task runs from onStart and is taken off the main handler in
 * onStop, and show adds the fragment only when none with its tag is present.
 */
package app.call.notify;

import app.contacts.ui.ResultContracts;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.sessions.internal.TaggedWrapper;
import app.telecom.CallStates;
import app.util.CallTimerTask;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.InCallService;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.collection.ObjectList;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import zendevex.zendevex.R;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.TelephoneActivity;
import zendevex.zendevex.views.themed.FloatingActionButtonThemed2;
import zendevex.zendevex.views.themed.RoundedButtonText;

/**
 * Fragment with the in-call control buttons; the views are wired in onViewCreated and released in
 * onDestroyView.
 */
public final class CallButtonsFragment extends Fragment
        implements View.OnClickListener {
    /**
     * FragmentObserver writes straight into these button fields, so the observers are registered
     * with the view lifecycle owner. That way they stop receiving values when the view is
     * destroyed and the fields are nulled.
     */
    public FloatingActionButtonThemed2 audioRouteButton;
    public FloatingActionButtonThemed2 muteButton;
    public View permissionButton;
    public View holdButton;
    public RoundedButtonText endCallButton;
    /**
     * Set by the call-state observer whenever it receives a state that carries a call, and never
     * cleared afterwards. Until the first such update it is null, so end and hold clicks do
     * nothing.
     */
    public CallTracker currentCall;
    /**
     * The timer task starts on start and is removed from the main handler on stop.
     */
    public final CallTimerTask timerTask = new CallTimerTask(5, this);
    /**
     * Registered in the constructor because Fragment only allows result launchers to be registered
     * before the fragment is created. It is launched from the permission button with the list
     * built in onClick.
     */
    public final ActivityResultLauncher permissionLauncher;

    public CallButtonsFragment() {
        super(R.layout.fragment_buttons);
        permissionLauncher = registerForActivityResult(new ResultContracts(2),
                new TaggedWrapper(16, this));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be collected even while the
        // fragment instance itself lives on, for example on the back stack.
        endCallButton = null;
        muteButton = null;
        permissionButton = null;
        holdButton = null;
        audioRouteButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        endCallButton = (RoundedButtonText) view
                .findViewById(R.id.button_end_call);
        endCallButton.setOnClickListener(this);
        audioRouteButton = (FloatingActionButtonThemed2) view
                .findViewById(R.id.button_audio_route);
        audioRouteButton.setOnClickListener(this);
        muteButton = (FloatingActionButtonThemed2) view
                .findViewById(R.id.button_mute);
        muteButton.setOnClickListener(this);
        permissionButton = view.findViewById(R.id.button_permission);
        permissionButton.setOnClickListener(this);
        holdButton = view.findViewById(R.id.button_hold);
        holdButton.setOnClickListener(this);
        View dialerButton = view.findViewById(R.id.button_dialer);
        // The dialer toggle may be absent from the layout, so it is null-checked. The other
        // buttons are dereferenced directly and must exist.
        if (dialerButton != null)
            dialerButton.setOnClickListener(this);
        // Recording mode 0 hides the permission button and skips observing recording state. Any
        // other mode hands its visibility and activated state to the kind 0 observer.
        if (AppSettings.getRecordingCallMode() == 0) {
            permissionButton.setVisibility(View.GONE);
        } else {
            CallRecorder.recordingState
                    .observe(getViewLifecycleOwner(), new FragmentObserver(this, 0));
        }
        AudioStateHolder.audioRoute
                .observe(getViewLifecycleOwner(), new FragmentObserver(this, 1));
        AudioStateHolder.muted
                .observe(getViewLifecycleOwner(), new FragmentObserver(this, 2));
        // Kind 3 reaches the default branch of FragmentObserver, which handles call state.
        InCallServiceImpl.callState.observe(getViewLifecycleOwner(), new FragmentObserver(this, 3));
    }

    @Override
    public void onStart() {
        super.onStart();
        timerTask.run();
    }

    @Override
    public void onStop() {
        super.onStop();
        AppExecutors.mainHandler.removeCallbacks(timerTask);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_end_call) {
            if (currentCall != null)
                currentCall.call.disconnect();
        } else if (id == R.id.button_dialer) {
            TelephoneActivity activity = (TelephoneActivity)v.getContext();
            // Flips the activity's dialpad flag and applies it. The cast requires the button's
            // context to be a TelephoneActivity.
            activity.showDialpad = !activity.showDialpad;
            activity.updateDialpadVisibility();
        } else if (id == R.id.button_hold) {
            if (currentCall != null) {
                Call call = currentCall.call;
                if (CallStates.getState(call) == Call.STATE_HOLDING) {
                    call.unhold();
                } else call.hold();
            }
        } else if (id == R.id.button_mute) {
            // Mute is toggled from the last published mute value. If none has been published yet,
            // or the service is not bound, the click is ignored.
            Boolean muted = (Boolean) AudioStateHolder.muted.getValue();
            if (muted != null && InCallServiceImpl.instance != null)
                InCallServiceImpl.instance.setMuted(!muted);
        } else if (id == R.id.button_audio_route) {
            AudioRouteSelector selector = AudioStateHolder.config;
            ObjectList list = selector.devices;
            // With fewer than two devices there is nothing to switch to. Otherwise the device
            // after the preferred one is chosen, wrapping to index 0. With three devices and the
            // preferred one at index 2, the next is index 0. If the preferred device is not in the
            // list, indexOf gives -1 and the next is also index 0.
            if (list._size >= 2) {
                int nextIndex;
                int index = list.indexOf(selector.preferredDevice);
                if (index >= list._size - 1) {
                    nextIndex = 0;
                } else {
                    nextIndex = index + 1;
                }
                AudioDevice nextDevice = (AudioDevice) list.get(nextIndex);
                InCallService service = InCallServiceImpl.instance;
                if (service != null) {
                    BluetoothDevice device = nextDevice.bluetoothDevice;
                    // A Bluetooth entry has to be requested by its device. Other entries are
                    // routed by their route type.
                    if (device == null) {
                        service.setAudioRoute(nextDevice.type);
                    } else {
                        service.requestBluetoothAudio(device);
                    }
                }
                // Recorded even when the service is not bound. The route observer marks the button
                // activated while fallbackDevice is set.
                selector.fallbackDevice = nextDevice;
            }
        } else if (id == R.id.button_permission) {
            // From API 29 only RECORD_AUDIO is requested. Older versions also request
            // WRITE_EXTERNAL_STORAGE.
            String[] perms = Build.VERSION.SDK_INT >= 29 ? new String[] {
                    Manifest.permission.RECORD_AUDIO
            } : new String[] {
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            permissionLauncher.launch(perms);
        }
    }

    /**
     * The tag check keeps repeated calls from stacking instances in frame_buttons.
     * commitAllowingStateLoss lets the transaction run even after state has been saved, at the
     * cost of losing it if the activity is later restored.
     */
    public static void show(FragmentManager manager) {
        if (manager.findFragmentByTag("FragmentButtons") == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.frame_buttons,
                    new CallButtonsFragment(), "FragmentButtons");
            transaction.commitAllowingStateLoss();
        }
    }
}
