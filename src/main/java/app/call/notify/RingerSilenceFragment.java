/*
 * Shows the ringer_silenced layout with a silence action and an accept slider. Tapping the silence
 * action silences the ringer through the TelecomManager and queues ClearListTask(6) on
 * AppExecutors.executor. onViewCreated sets the fragment as the slider's host, and onDestroyView
 * clears that link.
 */
package app.call.notify;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.contacts.ui.ObserverCallback;
import app.contacts.ui.ObserverWrapper;
import app.dialer.AccountUtils;
import app.dialer.DialerUtils;
import app.dialer.AppExecutors;
import scheduling.ClearListTask;
import zendevex.zendevex.R;
import zendevex.zendevex.phone.ChooseQuickSms;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.views.themed.CallSlider2;

public final class RingerSilenceFragment extends Fragment implements View.OnClickListener
{
    public CallTracker callTracker;
    public CallSlider2 slider;
    public View silenceView;
    
    public RingerSilenceFragment()
    { super(R.layout.ringer_silenced); }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // super.onDestroyView() runs first. The slider's host is then cleared so the detached
        // slider no longer references this fragment.
        slider.host = null;
        slider = null;
        silenceView = null;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        silenceView = view.findViewById(R.id.actionbar_silence);
        silenceView.setOnClickListener(this);
        slider = view.findViewById(R.id.slider_accept);
        slider.host = this;
        // Call-state updates are tied to the view lifecycle, so they stop after onDestroyView().
        InCallServiceImpl.callState.observe(getViewLifecycleOwner(), new ObserverWrapper(new ObserverCallback(2, this), 2));
    }
    
    @Override
    public void onClick(View view)
    {
        // The silence view is the only view given this listener, but the id check keeps other
        // clicks from silencing the ringer.
        if(view.getId() == R.id.actionbar_silence)
        {
            DialerUtils.getTelecomManager().silenceRinger();
            AppExecutors.executor.execute(new ClearListTask(6));
        }
    }
    
}
