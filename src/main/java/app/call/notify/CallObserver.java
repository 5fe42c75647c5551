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

import zendevex.zendevex.phone.ChooseQuickSms;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.phone.SimChooser;
import zendevex.zendevex.views.themed.ContactImageView;

import app.telecom.CallStates;
import kotlin.jvm.internal.Intrinsics;
import ui.UiUtils;
import util.CallUtils;

/**
 * One Observer class for several targets, chosen by kind: 0 dims the quick-SMS window, 1 binds
 * call details, 2 rebuilds the call list, 3 triggers a display check, and any other value dims the
 * SIM chooser.
 */
public final class CallObserver implements Observer {

    public final int kind;
    public final Object target;

    public CallObserver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        int i = 0;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                AccountUtils.applyFade(((ChooseQuickSms) target).getWindow().getDecorView(), (Float) obj);
                return;
            case 1:
                StateHolder stateHolder = (StateHolder) obj;
                CallDetailsFragment callDetailsFragment = (CallDetailsFragment) target;
                // A null holder or a null call leaves the current views unchanged.
                if (stateHolder != null) {
                    CallTracker callWrapper = stateHolder.call;
                    if (callWrapper != null) {
                        ContactImageView contactImageView = callDetailsFragment.contactImage;
                        ContactInfo contactInfo = callWrapper.getContactInfo();
                        if (contactInfo == null || !contactInfo.hasRecord()) {
                            contactImageView.setNameOnly(null);
                        } else {
                            contactImageView.setFromRecord(contactInfo);
                        }
                        String displayName = callWrapper.getDisplayName();
                        String str = callWrapper.number;
                        // When the display name is just the number, the formatted number goes in
                        // the subtitle and the secondary line is cleared, so the number is not
                        // shown twice.
                        if (Intrinsics.areEqual(displayName, str)) {
                            callDetailsFragment.subtitle.setText(AccountUtils.formatNumber(str, callWrapper.extension));
                            TextView textView = callDetailsFragment.secondaryText;
                            if (textView.getText().length() > 0) {
                                textView.setText("");
                            }
                            CallUtils.bindCall(callDetailsFragment.subtitle, callWrapper);
                            CallUtils.bindCall(callDetailsFragment.secondaryText, null);
                        } else {
                            callDetailsFragment.subtitle.setText(callWrapper.getDisplayName());
                            callDetailsFragment.secondaryText.setText(AccountUtils.formatNumber(str, callWrapper.extension));
                            CallUtils.bindCall(callDetailsFragment.subtitle, null);
                            CallUtils.bindCall(callDetailsFragment.secondaryText, callWrapper);
                        }
                        TextView textView2 = callDetailsFragment.tertiaryText;
                        BaseBundle extras = callWrapper.call.getDetails().getExtras();
                        textView2.setText(CallUtils.decorate(callWrapper, extras != null ? extras.getString("android.telecom.extra.CALL_SUBJECT") : null));
                        callDetailsFragment.updateTitle(callWrapper);
                        ColorStateList colorStateList = callWrapper.accountColor;
                        if (colorStateList == null) {
                            callDetailsFragment.titleText.setCompoundDrawablesRelative(null, null, null, null);
                        } else {
                            // The account icon drawable is built once and cached. Its size is text
                            // size × 1.171875 × 0.85; for example 32 px text gives about 31 px.
                            if (callDetailsFragment.background == null) {
                                // mutate() gives this fragment its own drawable state, so the tint
                                // set below does not affect other users of the same resource.
                                Drawable mutate = UiUtils.loadDrawable(callDetailsFragment.requireContext(), 2131230856).mutate();
                                int size = (int) (callDetailsFragment.titleText.getTextSize() * 1.171875f * 0.85f);
                                mutate.setBounds(0, 0, size, size);
                                callDetailsFragment.background = mutate;
                            }
                            Drawable drawable = callDetailsFragment.background;
                            callDetailsFragment.titleText.setDrawableTintDay(colorStateList);
                            callDetailsFragment.titleText.setDrawableTintNight(colorStateList);
                            callDetailsFragment.titleText.setCompoundDrawablesRelative(drawable, null, null, null);
                            // Padding follows the icon height scaled down twice by the golden ratio.
                            callDetailsFragment.titleText.setCompoundDrawablePadding((int) (drawable.getBounds().height() / 1.618034f / 1.618034f));
                        }
                        callDetailsFragment.layoutViews(callDetailsFragment.getView().getHeight());
                        return;
                    }
                    return;
                }
                return;
            case 2:
                StateHolder stateHolder2 = (StateHolder) obj;
                CallListAdapter callListAdapter = ((ListFragment) target).adapter;
                // A fresh list is assigned instead of editing the adapter's list in place;
                // conference parent calls are left out.
                MutableObjectList itemList = new MutableObjectList(2);
                ObjectList callList = InCallServiceImpl.callList;
                Object[] items = callList.content;
                int size = callList._size;
                while (i < size) {
                    CallTracker callWrapper2 = (CallTracker) items[i];
                    if (!CallStates.isConference(callWrapper2.call)) {
                        itemList.add(callWrapper2);
                    }
                    i++;
                }
                callListAdapter.items = itemList;
                callListAdapter.notifyDataSetChanged();
                return;
            case 3:
                ((ScreenStateMonitor) target).scheduleDisplayCheck();
                return;
            default:
                AccountUtils.applyFade(((SimChooser) target).getWindow().getDecorView(), (Float) obj);
                return;
        }
    }
}
