/*
 * Hides a bottom bar while a list scrolls down and reveals it when scrolling up, moving the view
 * of `host` by the same amount in the opposite direction. onScrolled shifts both by dy within
 * 0..computeMaxOffset(). onScrollStateChanged snaps them fully shown or fully hidden once
 * scrolling goes idle. scrollOffset records the last translation this class set, so a mismatch
 * with the bar's real translation means an animation is still running. The bar's search, favorites
 * and call log buttons open their screens in R.id.search_fragment_root.
 */
package app.selection.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.calllog.CallLogFragment;
import app.contacts.ui.TopBarFragment;
import app.dialer.AccountUtils;
import app.dialer.ThemeColors;
import app.search.SearchFragment;
import compat.AndroidCompat;
import zendevex.zendevex.R;
import app.widget.decor.PaddedRoundRectDrawable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public final class BottomBarScrollBehavior extends ElevationScrollListener implements View.OnClickListener, View.OnLongClickListener, DefaultLifecycleObserver {
    public final View bottomBar;

    /**
     * The last translationY set or animated to, in pixels, kept within 0..maxOffset.
     */
    public float scrollOffset;

    /**
     * Cached hide distance; 0 means it has not been computed yet.
     */
    public float maxOffset;

    public BottomBarScrollBehavior(@NonNull View view, @NonNull TopBarFragment fragment, @NonNull LifecycleOwner owner) {
        super(fragment);

        // Observes the view lifecycle so onStop can cancel running animations.
        owner.getLifecycle().addObserver(this);

        bottomBar = view;

        // Only the search button gets a long-click listener; a long press opens search with the
        // SPEECH flag set.
        view.findViewById(R.id.search_start_button).setOnClickListener(this);
        view.findViewById(R.id.search_start_button).setOnLongClickListener(this);
        view.findViewById(R.id.search_start_button).setBackground(AndroidCompat.selectableBackground());

        view.findViewById(R.id.contacts_favorites_button).setOnClickListener(this);
        view.findViewById(R.id.contacts_favorites_button).setBackground(AndroidCompat.selectableBackground());

        view.findViewById(R.id.contacts_call_log_button).setOnClickListener(this);
        view.findViewById(R.id.contacts_call_log_button).setBackground(AndroidCompat.selectableBackground());

        view.setBackground(new PaddedRoundRectDrawable(view.getResources().getDimension(R.dimen.bottom_bar_top_corner_radius), ThemeColors.dayBarColor, ThemeColors.nightBarColor));
    }

    @Override
    public void onClick(View view) {
        // Each transaction replaces whatever is in R.id.search_fragment_root and goes on the back
        // stack. commitAllowingStateLoss avoids an exception when the click comes after state is
        // saved.
        final int id = view.getId();
        if (id == R.id.search_start_button) {
            SearchFragment searchFragment = new SearchFragment();
            Bundle bundle = new Bundle(2);
            searchFragment.setArguments(bundle);
            FragmentTransaction transaction = ((FragmentActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.replace(R.id.search_fragment_root, searchFragment, "fragmentSearch");
            transaction.addToBackStack("fragmentSearch");
            transaction.commitAllowingStateLoss();
        } else if (id == R.id.contacts_favorites_button) {
            favorites.FavoritesScreen.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), null);
        } else if (id == R.id.contacts_call_log_button) {
            // The three keys are present but hold null.
            CallLogFragment fragment = new CallLogFragment();
            Bundle args = new Bundle(3);
            args.putString("lookup", null);
            args.putString("display_name", null);
            args.putString("data1", null);
            fragment.setArguments(args);
            FragmentTransaction transaction = ((FragmentActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.replace(R.id.search_fragment_root, fragment, "FragmentCallLog3");
            transaction.addToBackStack("FragmentCallLog3");
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() != R.id.search_start_button) {
            // Returning true consumes the long press for any other view.
            return true;
        }
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle(2);
        bundle.putBoolean("SPEECH", true);
        searchFragment.setArguments(bundle);
        FragmentTransaction transaction = ((FragmentActivity) view.getContext()).getSupportFragmentManager().beginTransaction();
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.search_fragment_root, searchFragment, "fragmentSearch");
        transaction.addToBackStack("fragmentSearch");
        transaction.commitAllowingStateLoss();
        return true;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        // A mismatch means a snap or reset animation has not finished, so it is stopped before the
        // views go away.
        if (scrollOffset != bottomBar.getTranslationY()) {
            bottomBar.animate().cancel();

            final View host = this.host.getView();
            if (host != null) {
                host.animate().cancel();
            }
        }
    }

    @Override
    public void onStop(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // With no vertical movement, the bar is shown again.
        if (dy == 0) {
            resetOffset();

            return;
        }

        // Scrolling down at the end of the list shows the bar instead of hiding it.
        if (dy > 0 && AccountUtils.isAtEnd(recyclerView)) {
            resetOffset();

            return;
        }

        View view = bottomBar;

        float translationY = view.getTranslationY();
        // A new scroll interrupts any running snap animation, which would otherwise keep
        // overwriting the translation set below.
        if (translationY != scrollOffset) {
            view.animate().cancel();

            final View host = this.host.getView();
            if (host != null) {
                host.animate().cancel();
            }
        }

        // Example with translation 40 and maxOffset 120: dy 30 gives 70, dy 100 gives 140 clamped
        // to 120, and dy -50 gives -10 clamped to 0.
        translationY += dy;
        float maxOffset = computeMaxOffset();
        if (translationY < 0) {
            translationY = 0;
        } else if (translationY > maxOffset) {
            translationY = maxOffset;
        }

        view.setTranslationY(translationY);

        final View host = this.host.getView();
        if (host != null) {
            // The host moves up as far as the bar moves down.
            host.setTranslationY(-translationY);
        }

        scrollOffset = translationY;
    }

    public void resetOffset() {
        // At 0 there is nothing to animate. scrollOffset is set at once, not when the animation
        // ends.
        if (scrollOffset == 0) {
            return;
        }

        bottomBar.animate().translationY(0).start();

        final View host = this.host.getView();
        if (host != null) {
            host.animate().translationY(0).start();
        }

        scrollOffset = 0;
    }

    /**
     * Distance the bar moves to be fully hidden, computed once the host view exists.
     */
    public float computeMaxOffset() {
        // Stays 0 and is retried on the next call while the host view is missing or both heights
        // are 0. Example: a 56 px bar with elevation 8 and a 48 px host gives 64.
        if (maxOffset == 0) {
            final View host = this.host.getView();
            if (host != null) {
                float barExtent = bottomBar.getHeight() + bottomBar.getElevation();
                maxOffset = Math.max(barExtent, host.getHeight());
            }
        }
        return maxOffset;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Uses integer half of the bar height: for a 56 px bar, an offset under 28 shows the
            // bar and 28 or more hides it, unless the list is at its end.
            if (scrollOffset < bottomBar.getHeight() / 2 || AccountUtils.isAtEnd(recyclerView)) {
                resetOffset();
            } else {
                float maxOffset = computeMaxOffset();
                // The bar is already fully hidden, so no animation is started.
                if (scrollOffset != maxOffset) {
                    bottomBar.animate().translationY(maxOffset).start();

                    final View host = this.host.getView();
                    if (host != null) {
                        host.animate().translationY(-maxOffset).start();
                    }

                    scrollOffset = maxOffset;
                }
            }
        }
    }
}
