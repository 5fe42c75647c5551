package app.call.notify;

import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.DateTimeUtils;
import app.telecom.CallStates;

import android.telecom.Call;
import android.telecom.CallAudioState;
import android.view.View;

import androidx.lifecycle.Observer;

import zendevex.zendevex.R;

/**
 * One observer class for several LiveData sources; kind picks which button group an update drives.
 */
public final class FragmentObserver implements Observer {
    public final int kind;
    public final CallButtonsFragment fragment;

    public FragmentObserver(CallButtonsFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object o) {
        CallButtonsFragment owner = fragment; Object item = o;
        switch (this.kind) {
            case 0: {
                Boolean isRecording = (Boolean)item;
                // The recording button is hidden when not recording and the recording mode is 0,
                // otherwise shown.
                if (!isRecording) {
                    if (AppSettings.getRecordingCallMode() == 0)
                        owner.permissionButton.setVisibility(View.GONE);
                    else owner.permissionButton
                                .setVisibility(View.VISIBLE);
                }
                owner.permissionButton.setActivated(isRecording);
                return;
            }
            // Audio route: the icon follows the device type, and the button is activated while a
            // fallback device is set.
            case 1: {
                AudioRouteSelector route = (AudioRouteSelector)item;
                if (route == null) {
                    return;
                }
                int icon;
                switch (route.getDeviceType()) {
                    case CallAudioState.ROUTE_WIRED_HEADSET:
                        icon = R.drawable.ic_fab_audio_headphones;
                        break;
                    case CallAudioState.ROUTE_SPEAKER:
                        icon = R.drawable.ic_fab_audio_speaker;
                        break;
                    case CallAudioState.ROUTE_BLUETOOTH:
                        icon = R.drawable.ic_audio_bluetooth;
                        break;
                    default:
                        icon = R.drawable.ic_fab_audio_phone;
                }
                owner.audioRouteButton.setDrawable(icon);
                owner.audioRouteButton.setActivated(
                        route.fallbackDevice != null);
            } return;
            case 2: {
                if (item == null) {
                    return;
                }
                // A null mute value is ignored, so the button keeps its last state.
                boolean isMuted = (Boolean)item;
                owner.muteButton.setDrawable(isMuted ? R.drawable
                        .ic_fab_audio_mute : R.drawable.ic_fab_audio_unmute);
                owner.muteButton.setActivated((Boolean)item);
            } return;
            // Call state: updates the end button with elapsed time, plus mute and hold
            // availability, from the current call.
            default: {
                boolean canSkipOwnEnd = false;
                StateHolder state = (StateHolder)item;
                if (state != null) {
                    CallTracker call = state.call;
                    if (call != null) {
                        owner.currentCall = call;
                        long elapsed = call.elapsedSinceConnect();
                        // -1 means not connected yet, so the end button shows no time; otherwise
                        // milliseconds are shown as seconds, e.g. 65000 gives 65.
                        String timeFormatted = elapsed == -1
                                ? null : DateTimeUtils.formatDuration(elapsed / 1000);
                        owner.endCallButton.setText(timeFormatted);
                        boolean shouldEndOwn = !CallStates.isEnded(call.call);
                        // INVISIBLE rather than GONE keeps the layout stable once the call has
                        // ended.
                        owner.endCallButton.setVisibility(shouldEndOwn
                                ? View.VISIBLE : View.INVISIBLE);
                        int capabilities = call.call.getDetails().getCallCapabilities();
                        boolean canMute = capabilities == 0 || AccountUtils.hasFlag(
                                capabilities, Call.Details.CAPABILITY_MUTE);
                        owner.muteButton.setVisibility(canMute
                                ? View.VISIBLE : View.GONE);
                        if (CallStates.getState(call.call) == Call.STATE_HOLDING) {
                            canSkipOwnEnd = true;
                        }
                        int capabilities2 = call.call.getDetails().getCallCapabilities();
                        // Zero capabilities counts as hold supported; the button is activated
                        // while the call is on hold.
                        boolean canHold = capabilities2 == 0 || AccountUtils.hasFlag(
                                capabilities2, Call.Details.CAPABILITY_SUPPORT_HOLD);
                        if (canHold) {
                            owner.holdButton.setActivated(canSkipOwnEnd);
                            owner.holdButton.setVisibility(View.VISIBLE);
                        } else {
                            owner.holdButton.setVisibility(View.GONE);
                        }
                        return;
                    }
                }
                // With no state or no call, only the end button is hidden.
                owner.endCallButton.setVisibility(View.INVISIBLE);
            } break;
        }
    }
}
