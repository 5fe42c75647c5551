/*
 * Binds one call from CallListAdapter's list into a row with a contact image, call info, a hang-up
 * button and a hold or swap button, and turns clicks on them into telecom call actions. bind marks
 * the row selected when the call is active or is a child of the conference found in the service's
 * call list. It shows each button according to the call's conference role and capabilities.
 * onClick looks the call up again by adapter position, so it acts on the item currently at that
 * position.
 */
package app.call.notify;

import android.telecom.Call;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import compat.AndroidCompat;
import app.dialer.AccountUtils;
import app.dialer.BindableViewHolder;
import app.dialer.ContactInfo;
import app.telecom.CallStates;

import zendevex.zendevex.R;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.views.themed.ContactImageView;
import zendevex.zendevex.views.themed.DialPadItemView;

public final class CallItemHolder extends BindableViewHolder
        implements View.OnClickListener {
    public final DialPadItemView dialPadItem;
    public final ContactImageView contactImage;
    public final ImageView hangUpButton;
    public final ImageView holdButton;
    public final CallListAdapter adapter;

    public CallItemHolder(CallListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        dialPadItem = (DialPadItemView)itemView.findViewById(R.id.dial_pad_item);
        contactImage = (ContactImageView)itemView.findViewById(R.id.item_contact_image);
        hangUpButton = (ImageView)itemView.findViewById(R.id.button_end_call);
        holdButton = (ImageView)itemView.findViewById(R.id.item_hold);
        itemView.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        hangUpButton.setBackground(AndroidCompat.selectableBackground());
        holdButton.setBackground(AndroidCompat.selectableBackground());
    }

    @Override
    public void bind(int position) {
        CallTracker call = (CallTracker)adapter.items.get(position);
        ContactInfo info = call.getContactInfo();
        if (info != null && info.hasRecord())
            contactImage.setFromRecord(info);
        else contactImage.setNameOnly(call.number);
        dialPadItem.setItem(call);
        boolean isActive;
        if (CallStates.getState(call.call) == Call.STATE_ACTIVE) {
            isActive = true;
        } else {
            CallTracker parent = AndroidCompat.findConference(
                    InCallServiceImpl.callList);
            isActive = parent != null
                    && parent.call != null
                    && parent.call.getChildren() != null
                    && parent.call.getChildren().contains(call.call);
        }
        itemView.setSelected(isActive);
        if (CallStates.isConference(call.call)) {
            hangUpButton.setVisibility(View.VISIBLE);
        } else {
            int capabilities = call.call.getDetails().getCallCapabilities();
            // A capability mask of 0 allows the action too, so a call reporting no capabilities
            // still gets a hang-up button.
            boolean canDisconnect = capabilities == 0 || AccountUtils.hasFlag(
                    capabilities, Call.Details.CAPABILITY_DISCONNECT_FROM_CONFERENCE);
            hangUpButton.setVisibility(canDisconnect
                    ? View.VISIBLE
                    : View.GONE);
        }
        // A top-level conference shows no hold button, while a top-level single call shows it with
        // the ic_button_download_previous image. A conference child shows the swap image only when
        // it can be separated, again allowing a mask of 0.
        if (call.call.getParent() == null) {
            if (CallStates.isConference(call.call)) {
                holdButton.setVisibility(View.GONE);
            } else {
                holdButton.setImageResource(
                        R.drawable.ic_button_download_previous);
                holdButton.setVisibility(View.VISIBLE);
            }
        } else {
            int capabilities = call.call.getDetails().getCallCapabilities();
            boolean canSwap = capabilities == 0 || AccountUtils.hasFlag(
                    capabilities, Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE);
            if (canSwap) {
                holdButton.setImageResource(R.drawable.ic_button_swap);
                holdButton.setVisibility(View.VISIBLE);
            } else {
                holdButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // NO_POSITION is returned while the item is being removed or the adapter data is changing.
        // The click is then ignored.
        int pos = getAbsoluteAdapterPosition();
        CallTracker call = pos == RecyclerView.NO_POSITION ? null : (CallTracker)adapter.items.get(pos);
        if (call == null) return;
        int id = v.getId();
        if (id == R.id.button_end_call) {
            call.call.disconnect();
        } else if (id == R.id.item_hold) {
            if (call.call.getParent() == null) {
                // The active call is held first, while another primary call exists, before it asks
                // to merge with the first call it can be conferenced with.
                if (AndroidCompat.findIncomingCall(InCallServiceImpl.callList) != null
                        && CallStates.getState(call.call) == Call.STATE_ACTIVE)
                    call.call.hold();
                // Only the first conferenceable call is used. If there is none, the click at most
                // holds the call.
                if (!call.call.getConferenceableCalls().isEmpty())
                    call.call.conference(call.call.getConferenceableCalls().get(0));
            } else if (CallStates.getState(call.call) == Call.STATE_HOLDING) {
                call.call.unhold();
                v.postDelayed(new CallTask(call, 1), 5);
            } else {
                call.call.splitFromConference();
            }
        } else {
            // A click anywhere else on the row toggles hold.
            if (CallStates.getState(call.call) == Call.STATE_HOLDING)
                call.call.unhold();
            else call.call.hold();
        }
    }
}
