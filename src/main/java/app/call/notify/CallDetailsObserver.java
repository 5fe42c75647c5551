/*
 * Reacts to audio-route changes for CallDetailsFragment by refreshing the primary call's title and
 * then either hiding the title line or re-running the fragment's layout. It does nothing while the
 * fragment has no views (subtitle is null) or when there is no primary call.
 */
package app.call.notify;

import android.telecom.CallAudioState;
import android.view.View;

import androidx.lifecycle.Observer;

import calls.CallManagerHolder;

import zendevex.zendevex.phone.InCallServiceImpl;

public final class CallDetailsObserver implements Observer {
    public final CallDetailsFragment fragment;
    public final View view;

    public CallDetailsObserver(CallDetailsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onChanged(Object value) {
        CallDetailsFragment owner = fragment;
        AudioRouteSelector selector = (AudioRouteSelector)value;
        if (selector != null) {
            if (owner.subtitle != null) {
                CallTracker call = CallManagerHolder.getPrimaryCall();
                if (call != null) {
                    owner.updateTitle(call);
                    // action records the outcome. 1 means the title was just hidden and only needs
                    // a layout request. 2 means a non-empty title is not yet visible, so a full
                    // layoutViews pass with the view's current height decides whether it fits. The
                    // loop body runs once; break is used only to jump to the end.
                    int action = 0;
                    while (true) {
                        if (owner.titleText.getText().length() > 0) {
                            InCallServiceImpl service = InCallServiceImpl.instance;
                            // With no bound service, the title counts as required, the same as
                            // when the route is Bluetooth.
                            boolean forced = (service != null ? service.multipleCallAccounts : true)
                                    || AudioStateHolder.config.getDeviceType()
                                            == CallAudioState.ROUTE_BLUETOOTH;
                            if (forced) {
                                if (owner.titleText.getVisibility() != View.VISIBLE) {
                                    action = 2;
                                }
                                break;
                            }
                        }
                        if (owner.titleText.getVisibility() != View.GONE) {
                            owner.titleText.setVisibility(View.GONE);
                            action = 1;
                        }
                        break;
                    }
                    if (action == 1) {
                        owner.subtitle.requestLayout();
                    } else if (action == 2) {
                        owner.layoutViews(view.getHeight());
                    }
                }
            }
        }
    }
}
