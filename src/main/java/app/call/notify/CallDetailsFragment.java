/*
 * Shows the details of the primary call (a title, a subtitle, two detail lines and a contact
 * image) and hides lines that are empty or do not fit the fragment's height. onViewCreated reads
 * two spacing dimensions, turns on animated layout transitions and finds the views. It also
 * registers the fragment as a layout-change listener, so layoutViews reruns with the new height
 * after every layout. CallDetailsObserver rebuilds the title through updateTitle when the audio
 * route changes, and a CallObserver reacts to call-state changes. onDestroyView removes the
 * listener before clearing the view fields, because layoutViews dereferences them.
 */
package app.call.notify;

import android.animation.LayoutTransition;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.dialer.AccountUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import zendevex.zendevex.R;
import zendevex.zendevex.phone.InCallServiceImpl;
import zendevex.zendevex.views.themed.ContactImageView;
import zendevex.zendevex.views.themed.TextViewThemed;

public final class CallDetailsFragment extends Fragment
        implements View.OnLayoutChangeListener {
    public TextView subtitle;
    public TextView secondaryText;
    public TextView tertiaryText;
    public TextViewThemed titleText;
    public ContactImageView contactImage;
    /**
     * Pixel sizes read in onViewCreated. layoutViews subtracts topMargin once from the height,
     * adds spacing to every line it keeps, and needs twice topMargin around the contact image.
     */
    public int topMargin;
    public int spacing;
    public Drawable background;
    public CallDetailsFragment() {
        super(R.layout.fragment_details);
        topMargin = 0;
        spacing = 0;
        background = null;
    }

    @Override
    public void onDestroyView() {
        // The listener goes first because onLayoutChange calls layoutViews, which would otherwise
        // run against the fields nulled below.
        getView().removeOnLayoutChangeListener(this);
        titleText = null;
        subtitle = null;
        secondaryText = null;
        tertiaryText = null;
        contactImage = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Resources resources = view.getResources();
        topMargin = resources.getDimensionPixelSize(R.dimen.text_list_item);
        spacing = resources.getDimensionPixelSize(R.dimen.detail_text_spacing);
        ((ViewGroup)view).getLayoutTransition().setDuration(132);
        ((ViewGroup)view).getLayoutTransition()
                .enableTransitionType(LayoutTransition.APPEARING);
        ((ViewGroup)view).getLayoutTransition()
                .enableTransitionType(LayoutTransition.DISAPPEARING);
        ((ViewGroup)view).getLayoutTransition()
                .enableTransitionType(LayoutTransition.CHANGE_APPEARING);
        ((ViewGroup)view).getLayoutTransition()
                .enableTransitionType(LayoutTransition.CHANGE_DISAPPEARING);
        ((ViewGroup)view).getLayoutTransition()
                .enableTransitionType(LayoutTransition.CHANGING);
        titleText = (TextViewThemed)view.findViewById(R.id.text_title);
        subtitle = (TextView)view.findViewById(R.id.text_subtitle);
        secondaryText = (TextView)view.findViewById(R.id.text_detail1);
        tertiaryText = (TextView)view.findViewById(R.id.text_detail2);
        contactImage = (ContactImageView)view.findViewById(R.id.image_contact);
        contactImage.setForceOutlineRound(resources.getDimension(R.dimen.line_above));
        view.addOnLayoutChangeListener(this);
        AudioStateHolder.audioRoute.observe(getViewLifecycleOwner(),
                new CallDetailsObserver(this, view));
        InCallServiceImpl.callState.observe(getViewLifecycleOwner(),
                new CallObserver(1, this));
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only the new height is passed on. A pass triggered purely by a width change still reruns
        // layoutViews with the same height.
        layoutViews(bottom - top);
    }

    /**
     * Adds the fragment to frame_details only when no fragment with this tag exists. It commits
     * allowing state loss, so it can run after state has been saved.
     */
    public static void show(FragmentManager manager) {
        if (manager.findFragmentByTag("FragmentCallDetails") == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.frame_details,
                    new CallDetailsFragment(), "FragmentCallDetails");
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Builds the title from the call's phone account label plus an audio device name, joined by "
     * | ". A device name is used when no device is preferred but a fallback exists, or when the
     * preferred device is Bluetooth. Example: label "Work" with a preferred Bluetooth device named
     * "Car" gives "Work | Car". With no account it gives just "Car", and with neither it gives the
     * empty string.
     */
    public void updateTitle(CallTracker call) {
        AudioRouteSelector selector = (AudioRouteSelector) AudioStateHolder.audioRoute.getValue();
        CharSequence deviceName = null;
        if (selector != null) {
            AudioDevice preferred = selector.preferredDevice;
            if (preferred == null && selector.fallbackDevice != null) {
                deviceName = selector.fallbackDevice.getDisplayName();
            } else if (preferred != null
                    && preferred.type == CallAudioState.ROUTE_BLUETOOTH) {
                deviceName = preferred.getDisplayName();
            }
        }
        CharSequence title = call.phoneAccount != null
                ? call.phoneAccount.getLabel() : null;
        if (deviceName != null)
            title = title != null ? title + " | " + deviceName : deviceName;
        if (title == null) title = "";
        titleText.setText(title);
    }

    /**
     * Decides which lines to show for the given height. Once the subtitle has a measured height,
     * the space left after topMargin and the subtitle is spent, in order, on the tertiary line,
     * the title, the secondary line and the contact image. Each line needs its height plus
     * spacing. Before the subtitle is measured, only empty or redundant lines are hidden.
     * needsLayout is set only when a line switches to GONE, and it triggers one requestLayout on
     * the subtitle at the end.
     */
    public void layoutViews(int height) {
        boolean needsLayout = false;
        if (subtitle.getHeight() > 0) {
            // Example: a height of 300 with topMargin 16 and a 40 px subtitle leaves avail 244. A
            // 30 px tertiary line with spacing 8 is then shown and leaves 206 for the rest.
            int avail = height - topMargin - subtitle.getHeight();
            // When nothing fits, every view including the subtitle and image is hidden, and the
            // method returns before any layout request.
            if (avail <= 0) {
                titleText.setVisibility(View.GONE);
                subtitle.setVisibility(View.GONE);
                secondaryText.setVisibility(View.GONE);
                tertiaryText.setVisibility(View.GONE);
                contactImage.setVisibility(View.GONE);
                return;
            } else subtitle.setVisibility(View.VISIBLE);
            if (tertiaryText.getText().length() == 0
                    || avail < tertiaryText.getHeight() + spacing) {
                if (tertiaryText.getVisibility() != View.GONE) {
                    needsLayout = true;
                    tertiaryText.setVisibility(View.GONE);
                }
            } else {
                tertiaryText.setVisibility(View.VISIBLE);
                avail -= tertiaryText.getHeight() + spacing;
            }
            // Besides lacking text or space, the title is hidden when a bound service reports a
            // single call account and the current route is not Bluetooth. With no bound service,
            // that extra condition never applies.
            if (titleText.getText().length() == 0
                    || avail < titleText.getHeight() + spacing
                    || (InCallServiceImpl.instance != null
                            && !InCallServiceImpl.instance.multipleCallAccounts
                            && AudioStateHolder.config.getDeviceType()
                            != CallAudioState.ROUTE_BLUETOOTH)) {
                if (titleText.getVisibility() != View.GONE) {
                    needsLayout = true;
                    titleText.setVisibility(View.GONE);
                }
            } else {
                titleText.setVisibility(View.VISIBLE);
                avail -= titleText.getHeight() + spacing;
            }
            if (secondaryText.getText().length() == 0
                    || avail < secondaryText.getHeight() + spacing) {
                if (secondaryText.getVisibility() != View.GONE) {
                    needsLayout = true;
                    secondaryText.setVisibility(View.GONE);
                }
            } else {
                secondaryText.setVisibility(View.VISIBLE);
                avail -= secondaryText.getHeight() + spacing;
            }
            // The image needs dpToPx(55) without a lookup key, or dpToPx(45) with one, plus twice
            // topMargin of remaining space.
            if (avail < AccountUtils.dpToPx(contactImage.getLookupKey() == null
                    ? 55.0F : 45.0F) + 2 * topMargin) {
                if (contactImage.getVisibility() != View.GONE) {
                    needsLayout = true;
                    contactImage.setVisibility(View.GONE);
                }
            } else contactImage.setVisibility(View.VISIBLE);
        } else {
            // The secondary line is hidden when empty or identical to the subtitle
            if (secondaryText.getText().length() == 0
                || compareText(
                    secondaryText.getText(), subtitle.getText()) == 0) {
                if (secondaryText.getVisibility() != View.GONE) {
                    needsLayout = true;
                    secondaryText.setVisibility(View.GONE);
                }
            }
            // Before measurement, the tertiary line is hidden only when it is empty. A non-empty
            // line keeps its current visibility until a measured pass.
            if (tertiaryText.getText().length() == 0
                    && tertiaryText.getVisibility() != View.GONE) {
                needsLayout = true;
                tertiaryText.setVisibility(View.GONE);
            }
            // Applies the same single-account, non-Bluetooth rule as the measured branch, but this
            // branch never makes the title visible again.
            if (InCallServiceImpl.instance != null
                    && !InCallServiceImpl.instance.multipleCallAccounts
                    && AudioStateHolder.config.getDeviceType()
                            != CallAudioState.ROUTE_BLUETOOTH
                    && titleText.getVisibility() != View.GONE) {
                needsLayout = true;
                titleText.setVisibility(View.GONE);
            }
        }
        if (needsLayout) subtitle.requestLayout();
    }

    /**
     * Compares content character by character in the manner of String.compareTo, returning 0 only
     * for equal text. This lets a secondary line equal to the subtitle be treated as redundant
     * even when the two are different CharSequence objects. "abc" against "abd" gives 'c' - 'd' =
     * -1, and "ab" against "abc" gives 2 - 3 = -1.
     */
    private static int compareText(CharSequence text, CharSequence other) {
        if (text == other) return 0;
        int length = text.length();
        int otherLength = other.length();
        int min = Math.min(length, otherLength);
        for (int index = 0; index < min; index++) {
            char c = text.charAt(index);
            char otherChar = other.charAt(index);
            if (c != otherChar) return c - otherChar;
        }
        return length - otherLength;
    }
}
