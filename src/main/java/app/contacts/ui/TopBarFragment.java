/*
 * Runs the shared top bar, which screens find under the tag FragmentTopBar. Its title, listeners,
 * visibility state, background progress and menu drawable live in fields that outlive the view,
 * and onViewCreated re-applies them to each new view. Each setVisibilityState call bumps
 * transitionCount, and setProgress accepts only updates carrying the current count, so a replaced
 * screen cannot move the fill. In the tabs activity it follows the back stack to animate the menu
 * icon, and the button either opens the drawer or goes back.
 */
package app.contacts.ui;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;

import compat.AndroidCompat;
import app.selection.ui.BottomBarScrollBehavior;
import app.selection.ui.ElevationScrollListener;
import app.widget.decor.MenuIconDrawable;
import app.widget.decor.SplitFillDrawable;

import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.views.DrawerLayout2;
import zendevex.zendevex.views.themed.TextViewEmojiThemedAnim;

import contacts.ui.ContactDetailFragment;

import java.util.Objects;

public final class TopBarFragment extends Fragment implements FragmentManager.OnBackStackChangedListener, View.OnClickListener {
    /**
     * Background fill fraction. It is reset to 0 on each visibility change and re-applied to the
     * drawable whenever a view is created.
     */
    public float progress;
    public Fragment clickListener;
    public SplitFillDrawable backgroundDrawable;
    public boolean standalone;
    /**
     * Token for setProgress, bumped by each setVisibilityState call and handed out by
     * bindClickListener. Example: a screen bound at 3 loses control once another call raises it to
     * 4.
     */
    public int transitionCount;
    public View topBarView;
    public TextViewEmojiThemedAnim titleView;
    public ElevationScrollListener elevationScrollListener;
    /**
     * Not assigned in this class. ListenerRemover clears it, but only while it still holds the
     * same listener.
     */
    public BottomBarScrollBehavior recyclerScrollListener;
    public MenuIconDrawable menuIconDrawable;
    /**
     * -1 matches no branch of applyVisibility, so a view created before any setVisibilityState
     * call is left as inflated.
     */
    public int visibilityState = -1;
    public String title;
    public ContactDetailFragment longClickListener;

    public TopBarFragment() {
        super(R.layout.fragment_top_bar);
    }

    /**
     * Whether a screen left in place under others is the top one again: it is not being removed,
     * and the back stack is empty or its top entry is the screen's own (its tag).
     */
    public static boolean isOnTop(Fragment screen) {
        FragmentManager manager = screen.getParentFragmentManager();
        int count = manager.getBackStackEntryCount();
        // Besides matching the tag, the fragment found under that tag must be this same instance.
        // With a null tag and a non-empty stack the result is false.
        return !screen.isRemoving() && (count == 0 || screen.getTag() != null && screen.getTag().equals(manager.getBackStackEntryAt(count - 1).getName())
                && manager.findFragmentByTag(screen.getTag()) == screen);
    }

    public static void show(FragmentManager manager) {
        TopBarFragment topBar = new TopBarFragment();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.fragment_top_bar, topBar, "FragmentTopBar");
        // commitNow attaches the bar at once, so findFragmentByTag("FragmentTopBar") finds it as
        // soon as this returns.
        transaction.commitNow();
    }

    /**
     * Where the bar is stacked over a screen in one FrameLayout (ActivityContact, ActivityWidget),
     * lays that screen's container out below the bar, so the bar stays uncovered and tappable.
     */
    public static void layBelow(View container) {
        // The new params replace any set before, so only full size and the top margin remain.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.topMargin = container.getResources().getDimensionPixelSize(R.dimen.top_bar_height);
        container.setLayoutParams(params);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = this.requireActivity();
        boolean isStandalone = true;
        if (activity instanceof ActivityTabs) {
            isStandalone = false;
        }
        // Standalone means any host other than ActivityTabs. Such hosts always show the back arrow
        // and never register for back stack changes.
        this.standalone = isStandalone;

        this.menuIconDrawable = new MenuIconDrawable(this);
        // In the tabs activity the arrow starts shown only when the back stack is non-empty, and
        // onBackStackChanged keeps it current.
        boolean hasStackEntries = this.standalone || this.getParentFragmentManager().getBackStackEntryCount() > 0;
        this.menuIconDrawable.setBackArrow(hasStackEntries);

        this.backgroundDrawable = new SplitFillDrawable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listeners are fragments and are nulled so the bar does not hold them after its own
        // destruction.
        this.clickListener = null;
        this.longClickListener = null;
    }

    @Override
    public void onDestroyView() {
        // This must be the exact reverse of the registration in onViewCreated, or the manager keeps a
        // reference to a destroyed view.
        if (!this.standalone) {
            FragmentManager manager = this.getParentFragmentManager();
            manager.removeOnBackStackChangedListener(this);
        }

        // Listeners are cleared and fields nulled after unregistering. The title setters
        // null-check titleView and the click binder null-checks topBarView, so calls made while
        // there is no view only update fields.
        this.topBarView.setOnClickListener(null);
        this.titleView.setOnLongClickListener(null);
        this.topBarView = null;
        this.titleView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reuses the drawable made in onCreate and restores the saved fill before attaching it.
        this.backgroundDrawable.setFraction(this.progress);
        view.setBackground(this.backgroundDrawable);

        ImageButton menuButton = view.findViewById(R.id.menu_hamburger);
        menuButton.setOnClickListener(this);
        menuButton.setImageDrawable(this.menuIconDrawable);
        menuButton.setBackground(AndroidCompat.selectableBackground());

        this.topBarView = view.findViewById(R.id.topbar);
        this.topBarView.setBackground(AndroidCompat.selectableBackground());

        // Listeners bound before this view existed are applied now from their fields.
        Fragment listener = this.clickListener;
        if (listener != null) {
            this.topBarView.setOnClickListener((View.OnClickListener) listener);
        }

        this.titleView = view.findViewById(R.id.textViewEmojiAnim);
        if (!this.standalone) {
            FragmentManager manager = this.getParentFragmentManager();
            manager.addOnBackStackChangedListener(this);
        }

        ContactDetailFragment longClickListener = this.longClickListener;
        if (longClickListener != null) {
            this.titleView.setOnLongClickListener(longClickListener);
        }

        String text = this.title;
        if (text != null) {
            this.titleView.setText(text);
        }

        // Runs last because states 0 and 1 touch topBarView, which is assigned above.
        this.applyVisibility(view, this.visibilityState);
    }

    public void setVisibilityState(int state) {
        // Bumping the counter before resetting progress makes any progress update from the
        // previous screen stale. Without a view, the state is only stored and is applied in
        // onViewCreated.
        ++this.transitionCount;
        this.visibilityState = state;
        this.progress = 0.0f;
        this.backgroundDrawable.setFraction(0.0f);

        View view = this.getView();
        if (view == null) {
            return;
        }

        this.applyVisibility(view, state);
    }

    public void applyVisibility(View view, int state) {
        // State 0 shows the bar and its topbar view, state 1 shows the bar but hides the topbar
        // view while keeping its space, and state 2 hides the whole bar. States 0 and 1 also
        // cancel animations and reset elevation and offset. Any other value changes nothing.
        if (state == 0) {
            this.topBarView.setVisibility(View.VISIBLE);
            view.animate().cancel();
            view.setElevation(0.0f);
            view.setTranslationY(0.0f);
            view.setVisibility(View.VISIBLE);
        } else if (state == 1) {
            this.topBarView.setVisibility(View.INVISIBLE);
            view.animate().cancel();
            view.setElevation(0.0f);
            view.setTranslationY(0.0f);
            view.setVisibility(View.VISIBLE);
        } else if (state == 2) {
            view.animate().cancel();
            view.setVisibility(View.INVISIBLE);
        }
    }

    public int bindClickListener(View.OnClickListener listener, LifecycleOwner host) {
        this.setVisibilityState(0);
        // The cast requires the listener to be a Fragment. The returned count is taken after the
        // reset above, so it is the token this screen passes to setProgress.
        this.clickListener = (Fragment) listener;
        View topBarView = this.topBarView;
        if (topBarView != null) {
            topBarView.setOnClickListener(listener);
        }

        LifecycleCallbackAdapter remover = new LifecycleCallbackAdapter(this, listener);
        host.getLifecycle().addObserver(remover);
        return this.transitionCount;
    }

    @Override
    public void onBackStackChanged() {
        MenuIconDrawable drawable = this.menuIconDrawable;
        boolean enabled = this.getParentFragmentManager().getBackStackEntryCount() > 0;
        // Acts only when the arrow state flips. Turning it on with no animator, or with one not
        // started, starts the animation forward. Turning it off, or on while the animator has
        // started, reverses it.
        if (drawable.backArrow != enabled) {
            drawable.backArrow = enabled;
            if (enabled) {
                ValueAnimator animator = drawable.animator;
                if (animator == null || !animator.isStarted()) {
                    drawable.getAnimator().start();
                    return;
                }
            }
            drawable.getAnimator().reverse();
        }
    }

    public void bindNestedScroll(NestedScrollView scrollView, LifecycleOwner host) {
        // One ElevationScrollListener is created lazily and shared by every scroll view bound
        // here. The ViewDetacher of kind 0 clears it from the scroll view when the host is
        // destroyed.
        if (this.elevationScrollListener == null) {
            this.elevationScrollListener = new ElevationScrollListener(this);
        }

        scrollView.setOnScrollChangeListener(this.elevationScrollListener);
        host.getLifecycle().addObserver(new ViewDetacher(0, scrollView));
    }

    public void bindRecyclerScroll(RecyclerView recyclerView, LifecycleOwner host) {
        if (this.elevationScrollListener == null) {
            this.elevationScrollListener = new ElevationScrollListener(this);
        }

        ElevationScrollListener listener = this.elevationScrollListener;
        recyclerView.addOnScrollListener(listener);
        LifecycleCallbackAdapter remover = new LifecycleCallbackAdapter(3, recyclerView, listener);
        host.getLifecycle().addObserver(remover);
    }

    public void setProgress(int transition, float progress) {
        // Ignored when the value is unchanged or when the caller's token is older than the last
        // visibility change.
        if (progress != this.progress && transition == this.transitionCount) {
            this.progress = progress;
            this.backgroundDrawable.setFraction(progress);
        }
    }

    public void setTitleRes(int stringRes) {
        String resString = this.getResources().getString(stringRes);
        // The resolved string is compared so that an unchanged title does not reset the text view.
        if (resString.equals(this.title)) {
            return;
        }

        this.title = resString;
        TextView titleView = this.titleView;
        if (titleView != null) {
            titleView.setText(resString);
        }
    }

    public void setTitle(String title, boolean animate) {
        // Objects.equals lets null titles compare, and the animate flag is passed through to the
        // title view.
        if (Objects.equals(title, this.title)) {
            return;
        }

        this.title = title;
        TextViewEmojiThemedAnim titleView = this.titleView;
        if (titleView != null) {
            titleView.setTextAnimated(title, animate);
        }
    }

    @Override
    public void onBackStackChangeCommitted(Fragment fragment, boolean pop) {}

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.menu_hamburger) {
            FragmentManager manager = this.getParentFragmentManager();
            // The drawer path runs only in the tabs activity with an empty back stack. With a back
            // stack, or in a standalone host, the button acts as back.
            if (manager.getBackStackEntryCount() == 0 && !this.standalone) {
                // From API 23, a FragmentHello in the manager blocks the drawer; below 23 that
                // check is skipped. A drawer that is already open is left alone.
                if (Build.VERSION.SDK_INT < 23 || manager.findFragmentByTag("FragmentHello") == null) {

                    ActivityTabs tabs = (ActivityTabs) this.requireActivity();
                    if (!tabs.isDrawerOpen()) {
                        FragmentManager activityManager = tabs.getSupportFragmentManager();
                        Fragment drawerFragment = activityManager.findFragmentByTag("FragmentDrawer2");
                        // The drawer content fragment is created on first use. If it exists but is
                        // detached, it is attached again.
                        if (drawerFragment == null) {
                            FragmentTransaction transaction = activityManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            transaction.replace(R.id.fragment_drawer2, new AccountTabFragment(), "FragmentDrawer2");
                            // commitAllowingStateLoss lets the transaction run even after state is
                            // saved, accepting that it may be lost on restore.
                            transaction.commitAllowingStateLoss();
                        } else if (drawerFragment.isDetached()) {
                            FragmentTransaction transaction = activityManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            transaction.attach(drawerFragment);
                            transaction.commitAllowingStateLoss();
                        }

                        DrawerLayout2 drawerLayout = tabs.drawerLayout;
                        // drawerLayout may be null, in which case the drawer fragment is set up
                        // but nothing opens.
                        if (drawerLayout != null) {
                            drawerLayout.openDrawer(tabs.contentView);
                        }
                    }
                }
            } else {
                this.requireActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }
}
