package compat;

import android.content.Context;
import android.accounts.Account;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.telecom.Call;
import android.os.Bundle;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.dialer.ContactEntry;
import app.dialer.ContactInfo;
import app.dialer.MenuEntry;
import contacts.ui.ContactDetailFragment;
import zendevex.zendevex.R;

import app.widget.decor.RowBackgroundDrawable;
import app.widget.decor.DividerDrawable;
import app.widget.decor.StateColorDrawable;
import app.widget.decor.ThemedRippleDrawable;
import app.telecom.CallStates;
import app.call.notify.CallTracker;

/**
 * Shared helpers for colours, backgrounds and calls across Android versions.
 */
public abstract class AndroidCompat {

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }

    /**
     * Background for tappable rows and buttons: the themed ripple over the themed "selected"
     * highlight, so a selected row stays marked.
     */
    public static Drawable selectableBackground() {
        return new ThemedRippleDrawable(new StateColorDrawable());
    }

    /** Background for the rows of a short list: the themed ripple over a bottom divider line. */
    public static Drawable createItemBackground() {
        return new ThemedRippleDrawable(new DividerDrawable());
    }

    /**
     * Background of a settings row that can be marked: a RowBackgroundDrawable (first layer)
     * under the usual selectable background.
     */
    public static Drawable createRowBackground() {
        // LayerDrawable draws its layers in array order, so the row background lies under the
        // ripple and the selected highlight.
        return new LayerDrawable(new Drawable[] {new RowBackgroundDrawable(), selectableBackground()});
    }

    /**
     * Opens a contact's card (ContactDetailFragment) over the lists, as a tap on the contact does;
     * the account, when given, is the one of the group the contact was picked from.
     */
    public static void openContactCard(FragmentManager manager, ContactInfo contact, Account account) {
        // The capacity is only a size hint; at most five entries go in.
        Bundle args = new Bundle(6);
        args.putString("lookup", contact.lookupKey);
        args.putString("display_name", contact.displayName);
        // photo_id holds only whether the contact has a photo (photoState not 0), not an id.
        args.putBoolean("photo_id", contact.photoState != 0);
        // Without an account, both account keys are left out rather than put as null.
        if (account != null) {
            args.putString("account_type", account.type);
            args.putString("account_name", account.name);
        }
        ContactDetailFragment fragment = new ContactDetailFragment();
        fragment.setArguments(args);
        // Back returns to the lists because the replace is on the back stack.
        // commitAllowingStateLoss also works after the state is saved, but then the card may be
        // lost if the activity is recreated.
        manager.beginTransaction()
                .setReorderingAllowed(true)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(R.id.center_frame, fragment, "fragmentContact")
                .addToBackStack("fragmentContact")
                .commitAllowingStateLoss();
    }

    /** Ringing states: ringing, or ringing after call screening (API 29). */
    public static boolean isIncomingState(int state) {
        // STATE_SIMULATED_RINGING is only reported from API 29; older devices report plain
        // ringing.
        return state == Call.STATE_RINGING || state == Call.STATE_SIMULATED_RINGING;
    }

    /** States of an outgoing call on its way: connecting, dialing, pulling. */
    public static boolean isOutgoingState(int state) {
        return state == Call.STATE_CONNECTING || state == Call.STATE_DIALING || state == Call.STATE_PULLING_CALL;
    }

    /** The call direction telecom reports (API 29): 0 incoming, 1 outgoing, -1 unknown. */
    public static int getCallDirection(Call.Details details) {
        // Call.Details.getCallDirection exists from API 29 only, so callers must check the API
        // level first.
        return details.getCallDirection();
    }

    /** The first call of the list, or null. */
    public static CallTracker firstOf(ObjectList calls) {
        // On an empty list this returns null.
        return (CallTracker) calls.firstOrNull();
    }

    /** The first ringing call of the list, or null. */
    public static CallTracker findIncomingCall(ObjectList calls) {
        // Only the slots below _size are items. The backing array may hold more slots than that.
        for (int i = 0; i < calls._size; i++) {
            CallTracker call = (CallTracker) calls.content[i];
            // The first match in list order wins, and that order follows the service's call order.
            if (isIncomingState(CallStates.getState(call.call))) {
                return call;
            }
        }
        return null;
    }

    /** The first active conference call of the list (shown before its active children), or null. */
    public static CallTracker findActiveConference(ObjectList calls) {
        for (int i = 0; i < calls._size; i++) {
            CallTracker call = (CallTracker) calls.content[i];
            // A held conference does not match; it has to be active.
            if (CallStates.isConference(call.call) && CallStates.getState(call.call) == Call.STATE_ACTIVE) {
                return call;
            }
        }
        return null;
    }

    /** The first outgoing call still waiting for its phone account to be chosen, or null. */
    public static CallTracker findOutgoingCall(ObjectList calls) {
        for (int i = 0; i < calls._size; i++) {
            CallTracker call = (CallTracker) calls.content[i];
            // This is the state in which telecom waits for the user to pick the SIM for an
            // outgoing call.
            if (CallStates.getState(call.call) == Call.STATE_SELECT_PHONE_ACCOUNT) {
                return call;
            }
        }
        return null;
    }

    /** The first conference call of the list, or null. */
    public static CallTracker findConference(ObjectList calls) {
        for (int i = 0; i < calls._size; i++) {
            CallTracker call = (CallTracker) calls.content[i];
            if (CallStates.isConference(call.call)) {
                return call;
            }
        }
        return null;
    }


    /**
     * The contact card's menu (ContactDetailFragment.onItemAction): for a stored contact 2 its
     * calls, 3 share, 4 star or unstar, 5 edit, 6 open in the contacts app, 7 add to an account;
     * for a bare number 2 its calls and 8 new contact with it.
     */
    public static MutableObjectList buildContactMenu(ContactEntry contact) {
        // The capacity fits the longest menu, the six entries of a stored contact.
        MutableObjectList items = new MutableObjectList(7);
        items.add(menuEntry(2L, R.string.toolbar_my_calls, R.drawable.ic_call_24dp));
        // A null lookup key marks a bare number, whose menu ends after its two entries.
        if (contact.lookupKey == null) {
            items.add(menuEntry(8L, R.string.toolbar_add_contact, R.drawable.ic_person_add_32dp));
            return items;
        }
        items.add(menuEntry(3L, R.string.contact_SHARECONTACT_createMenu, R.drawable.ic_share_32dp));
        // The label follows the current star state, so id 4 always offers the opposite of what is
        // set.
        items.add(menuEntry(4L, contact.isStarred() ? R.string.menu_unstar : R.string.menu_star, R.drawable.ic_star_32dp));
        items.add(menuEntry(5L, R.string.menu_edit, R.drawable.ic_edit_32dp));
        items.add(menuEntry(6L, R.string.contact_openInApp, R.drawable.ic_open_in_app_32dp));
        items.add(menuEntry(7L, R.string.personnel_add_droid, R.drawable.ic_person_add_32dp));
        return items;
    }

    public static MenuEntry menuEntry(long id, int label, int icon) {
        MenuEntry entry = new MenuEntry(id, label, null);
        entry.iconRes = icon;
        return entry;
    }
}
