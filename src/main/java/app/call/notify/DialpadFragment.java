/*
 * Runs the in-call keypad: pressing a key plays its DTMF tone on the primary call from
 * CallManagerHolder, and releasing any key stops it. onViewCreated binds all twelve keys to this
 * fragment, and PressableView then reports each press and release through onPressChanged. onResume
 * and onPause set the shared dialpadVisible flag on InCallServiceImpl.screenMonitor and reschedule
 * its display check. onPause also stops any tone still playing. Each path does nothing when there
 * is no primary call, no Call inside it, or no monitor.
 */
package app.call.notify;

import android.os.Bundle;
import android.telecom.Call;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import zendevex.zendevex.R;
import zendevex.zendevex.phone.InCallServiceImpl;
import app.dialer.AccountUtils;
import androidx.fragment.app.Fragment;
import calls.CallManagerHolder;
import app.selection.ui.PressableView;
import app.selection.ui.PressedCallback;

public final class DialpadFragment extends Fragment implements PressedCallback {
    /**
     * Passing the layout to Fragment(int) makes the base class inflate key_pad, so no onCreateView
     * override is needed.
     */
    public DialpadFragment() {
        super(R.layout.key_pad);
    }

    /**
     * Static so it needs no fragment instance. A null tracker, or a tracker whose call is null,
     * makes it do nothing. The tone keeps playing until stopDtmfTone is called, which happens on
     * release in onPressChanged or in onPause.
     */
    public static void playTone(char digit) {
        CallTracker callWrapper = CallManagerHolder.getPrimaryCall();
        if (callWrapper != null) {
            Call call = callWrapper.call;
            if (call != null) {
                call.playDtmfTone(digit);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Once the fragment is paused, the release of a key still held down may never arrive, so
        // the tone is stopped here.
        CallTracker callWrapper = CallManagerHolder.getPrimaryCall();
        if (callWrapper != null) {
            Call call = callWrapper.call;
            if (call != null) {
                call.stopDtmfTone();
            }
        }
        ScreenStateMonitor screenStateMonitor = InCallServiceImpl.screenMonitor;
        if (screenStateMonitor != null) {
            // Tells the screen monitor the keypad is hidden; scheduleDisplayCheck() must follow for the change
            // to take effect.
            screenStateMonitor.dialpadVisible = false;
            screenStateMonitor.scheduleDisplayCheck();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        ScreenStateMonitor screenStateMonitor = InCallServiceImpl.screenMonitor;
        if (screenStateMonitor != null) {
            // Mirrors onPause: the flag goes back to true and the display check is rescheduled so
            // the monitor acts on it.
            screenStateMonitor.dialpadVisible = true;
            screenStateMonitor.scheduleDisplayCheck();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Each cast assumes the id exists in key_pad and is a PressableView. A missing id gives
        // null, and bindListener then throws NullPointerException.
        PressableView key1 = (PressableView) view.findViewById(R.id.one);
        PressableView key2 = (PressableView) view.findViewById(R.id.two);
        PressableView key3 = (PressableView) view.findViewById(R.id.three);
        PressableView key4 = (PressableView) view.findViewById(R.id.four);
        PressableView key5 = (PressableView) view.findViewById(R.id.five);
        PressableView key6 = (PressableView) view.findViewById(R.id.six);
        PressableView key7 = (PressableView) view.findViewById(R.id.seven);
        PressableView key8 = (PressableView) view.findViewById(R.id.eight);
        PressableView key9 = (PressableView) view.findViewById(R.id.nine);
        PressableView key0 = (PressableView) view.findViewById(R.id.zero);
        PressableView keyStar = (PressableView) view.findViewById(R.id.star);
        PressableView keyPound = (PressableView) view.findViewById(R.id.pound);
        // Binding uses the view's lifecycle owner, which only exists while the view does, so this
        // has to stay in onViewCreated and not move to onCreate.
        key1.bindListener(this, getViewLifecycleOwner());
        key2.bindListener(this, getViewLifecycleOwner());
        key3.bindListener(this, getViewLifecycleOwner());
        key4.bindListener(this, getViewLifecycleOwner());
        key5.bindListener(this, getViewLifecycleOwner());
        key6.bindListener(this, getViewLifecycleOwner());
        key7.bindListener(this, getViewLifecycleOwner());
        key8.bindListener(this, getViewLifecycleOwner());
        key9.bindListener(this, getViewLifecycleOwner());
        key0.bindListener(this, getViewLifecycleOwner());
        keyStar.bindListener(this, getViewLifecycleOwner());
        keyPound.bindListener(this, getViewLifecycleOwner());
        // In landscape the root view is stretched to fill its parent's height. The cast assumes
        // the fragment sits in a FrameLayout container.
        if (AccountUtils.isLandscape(view.getContext())) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    @Override
    public final void onPressChanged(PressableView button, boolean pressed) {
        // On press, the key id is mapped to its DTMF character: one to 1, star to *, pound to #.
        // An id outside the twelve returns without a tone. A release skips this block.
        if (pressed) {
            int id = button.getId();
            if (id == R.id.one) {
                playTone('1');
                return;
            }
            if (id == R.id.two) {
                playTone('2');
                return;
            }
            if (id == R.id.three) {
                playTone('3');
                return;
            }
            if (id == R.id.four) {
                playTone('4');
                return;
            }
            if (id == R.id.five) {
                playTone('5');
                return;
            }
            if (id == R.id.six) {
                playTone('6');
                return;
            }
            if (id == R.id.seven) {
                playTone('7');
                return;
            }
            if (id == R.id.eight) {
                playTone('8');
                return;
            }
            if (id == R.id.nine) {
                playTone('9');
                return;
            }
            if (id == R.id.zero) {
                playTone('0');
                return;
            }
            if (id == R.id.star) {
                playTone('*');
                return;
            } else {
                if (id == R.id.pound) {
                    playTone('#');
                    return;
                }
                return;
            }
        }
        // Any release stops the tone, whichever key it came from; a call plays only one DTMF tone
        // at a time.
        CallTracker callWrapper = CallManagerHolder.getPrimaryCall();
        if (callWrapper != null) {
            Call call = callWrapper.call;
            if (call != null) {
                call.stopDtmfTone();
            }
        }
    }
}
