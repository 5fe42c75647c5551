/*
 * Routes LiveData updates to one of several screens, choosing the screen by the kind given at
 * construction and casting both the stored target and the incoming value to the types that kind
 * expects. Kind 0 and the default case fade the quick-SMS and SIM-chooser windows by a Float. Kind
 * 1 redraws the call details header from a StateHolder's call, and kind 2 rebuilds the call list
 * adapter from the service's shared call list. Kind 3 asks a screen-state monitor to schedule a
 * display check. If the kind and the target type do not match, the cast throws a
 * ClassCastException.
 */
package app.call.notify;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import app.dialer.AccountUtils;
import app.dialer.ContactInfo;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;

import zendevex.zendevex.R;
import zendevex.zendevex.phone.ChooseQuickSms;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.SimChooser;
import zendevex.zendevex.views.themed.ContactImageView;

import app.telecom.CallStates;
import kotlin.jvm.internal.Intrinsics;
import ui.UiUtils;
import util.CallUtils;

public final class CallObserver implements Observer {

    /**
     * Selects the branch in onChanged; any value other than 0 to 3 goes to the SIM-chooser case.
     */
    public final int kind;
    /**
     * Receiver of every update; its runtime type must match kind.
     */
    public final Object target;

    public CallObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object value) {
        // Loop index for kind 2, the only branch that uses it.
        int i = 0;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                AccountUtils.applyFade(((ChooseQuickSms) target).getWindow().getDecorView(), (Float) value);
                return;
            case 1:
                StateHolder stateHolder = (StateHolder) value;
                CallDetailsFragment callDetailsFragment = (CallDetailsFragment) target;
                // A null holder, or a holder without a call, leaves the header as it is.
                if (stateHolder != null) {
                    CallTracker callWrapper = stateHolder.call;
                    if (callWrapper != null) {
                        ContactImageView contactImageView = callDetailsFragment.contactImage;
                        ContactInfo contactInfo = callWrapper.getContactInfo();
                        // Without a stored contact record, the image falls back to name-only mode
                        // with no name.
                        if (contactInfo == null || !contactInfo.hasRecord()) {
                            contactImageView.setNameOnly(null);
                        } else {
                            contactImageView.setFromRecord(contactInfo);
                        }
                        String displayName = callWrapper.getDisplayName();
                        String number = callWrapper.number;
                        // When no better name exists, getDisplayName returns the number itself. In
                        // that case the formatted number moves to the subtitle and the secondary
                        // line is emptied. Otherwise the name leads and the number goes below it.
                        if (Intrinsics.areEqual(displayName, number)) {
                            callDetailsFragment.subtitle.setText(AccountUtils.formatNumber(number, callWrapper.extension));
                            TextView secondaryText = callDetailsFragment.secondaryText;
                            // Clears the text only when something is shown, which avoids a
                            // needless update.
                            if (secondaryText.getText().length() > 0) {
                                secondaryText.setText("");
                            }
                            // bindCall attaches the call to whichever line holds the number and
                            // detaches it (null) from the other line.
                            CallUtils.bindCall(callDetailsFragment.subtitle, callWrapper);
                            CallUtils.bindCall(callDetailsFragment.secondaryText, null);
                        } else {
                            callDetailsFragment.subtitle.setText(callWrapper.getDisplayName());
                            callDetailsFragment.secondaryText.setText(AccountUtils.formatNumber(number, callWrapper.extension));
                            CallUtils.bindCall(callDetailsFragment.subtitle, null);
                            CallUtils.bindCall(callDetailsFragment.secondaryText, callWrapper);
                        }
                        TextView tertiaryText = callDetailsFragment.tertiaryText;
                        BaseBundle extras = callWrapper.call.getDetails().getExtras();
                        // The third line shows the telecom call subject taken from the extras,
                        // decorated for this call, or null when there are no extras.
                        tertiaryText.setText(CallUtils.decorate(callWrapper, extras != null ? extras.getString("android.telecom.extra.CALL_SUBJECT") : null));
                        callDetailsFragment.updateTitle(callWrapper);
                        ColorStateList accountColor = callWrapper.accountColor;
                        if (accountColor == null) {
                            callDetailsFragment.titleText.setCompoundDrawablesRelative(null, null, null, null);
                        } else {
                            // The SIM icon is built once and cached in background. mutate keeps
                            // the tint applied below from reaching other users of the same
                            // drawable. Example: a text size of 32 px gives 32 × 1.171875 × 0.85 =
                            // 31.875, which is cut to a 31 px square.
                            if (callDetailsFragment.background == null) {
                                Drawable icon = UiUtils.loadDrawable(callDetailsFragment.requireContext(), R.drawable.ic_sim_card).mutate();
                                int size = (int) (callDetailsFragment.titleText.getTextSize() * 1.171875f * 0.85f);
                                icon.setBounds(0, 0, size, size);
                                callDetailsFragment.background = icon;
                            }
                            Drawable icon = callDetailsFragment.background;
                            callDetailsFragment.titleText.setDrawableTintDay(accountColor);
                            callDetailsFragment.titleText.setDrawableTintNight(accountColor);
                            // With a 31 px icon, the padding below is 31 / 1.618034 / 1.618034 ≈
                            // 11.8, which is cut to 11 px.
                            callDetailsFragment.titleText.setCompoundDrawablesRelative(icon, null, null, null);
                            // Padding follows the icon height scaled down twice by the golden ratio.
                            callDetailsFragment.titleText.setCompoundDrawablePadding((int) (icon.getBounds().height() / 1.618034f / 1.618034f));
                        }
                        // Re-lays out the views against the fragment's current height after the
                        // text and icon change; getView must be non-null here.
                        callDetailsFragment.layoutViews(callDetailsFragment.getView().getHeight());
                        return;
                    }
                    return;
                }
                return;
            case 2:
                StateHolder listState = (StateHolder) value;
                CallListAdapter callListAdapter = ((ListFragment) target).adapter;
                MutableObjectList itemList = new MutableObjectList(2);
                // Reads the shared list's backing array directly, bounded by _size, so only the
                // first _size slots count.
                ObjectList callList = InCallServiceImpl.callList;
                Object[] items = callList.content;
                int size = callList._size;
                while (i < size) {
                    CallTracker listedCall = (CallTracker) items[i];
                    // Conference calls are left out; all other calls keep their order.
                    if (!CallStates.isConference(listedCall.call)) {
                        itemList.add(listedCall);
                    }
                    i++;
                }
                // A fresh list replaces the adapter's items, then the whole list is redrawn.
                callListAdapter.items = itemList;
                callListAdapter.notifyDataSetChanged();
                return;
            // The value is ignored; any change only triggers a display check.
            case 3:
                ((ScreenStateMonitor) target).scheduleDisplayCheck();
                return;
            default:
                // Same fade as kind 0, applied to the SIM chooser's window.
                AccountUtils.applyFade(((SimChooser) target).getWindow().getDecorView(), (Float) value);
                return;
        }
    }
}
