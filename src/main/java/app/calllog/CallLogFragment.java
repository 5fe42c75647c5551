/*
 * Hosts the call-log list. It shows either all calls, or the calls of one contact or number when
 * the arguments carry lookup or data1. onCreate sets up the CallLogViewModel stored under the key
 * FragmentCallLog3, restores the anchor date, scroll position and selected ids, and observes the
 * model's entries through selectionObserver. onViewCreated wires the list to the activity's shared
 * view pool, section headers and the top bar. onSelectionUpdated switches the title to the
 * selected count and registers a back callback. A top-bar click opens one of three popup menus,
 * chosen by how many entries are selected. Detached rows and onRefresh both go through
 * scheduleReload, which merges bursts of requests into one delayed task.
 */
package app.calllog;

import app.tasks.TaskRunner;

import app.session.ActionListener;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.BlockedNumberTask;
import app.dialer.CallLogEntry;
import app.dialer.CallLogViewModel;
import app.dialer.ContactInfo;
import app.dialer.DefaultDialerViewModel;
import app.dialer.ListActionsListener;
import app.dialer.MenuEntry;
import app.dialer.ObserverAdapter;
import app.dialer.ThemedPopupController;
import app.dialer.ThemeColors;

import scheduling.ClearListTask;

import app.selection.ui.DialogResultListener;
import app.selection.ui.ThemedActivity;

import app.contacts.ui.TopBarFragment;

import app.widget.decor.SectionHeaderDecoration;
import app.widget.decor.ColorPairDrawable;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.R;
import zendevex.zendevex.views.ContentLoadingProgressBar;

import androidx.collection.LongSparseArray;
import androidx.collection.MutableObjectList;

import kotlin.jvm.internal.Reflection;

public final class CallLogFragment extends Fragment
        implements DialogResultListener, View.OnClickListener, ListActionsListener, RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Posted by scheduleReload and removed in onDestroyView, so at most one reload is pending at a
     * time.
     */
    public final TaskRunner reloadTask = new TaskRunner(12, this);
    public final ObserverAdapter selectionObserver = new ObserverAdapter(2, this);
    public final CallLogAdapter adapter = new CallLogAdapter();
    public RecyclerView recyclerView;
    public final ListScrollListener scrollListener = new ListScrollListener(0, this);
    public LinearLayoutManager layoutManager;
    /**
     * Value returned by the top bar's bindClickListener, refreshed whenever this fragment takes
     * the top bar back.
     */
    public int topBarOffset;
    public View scrollTopButton;
    public ContentLoadingProgressBar progressBar;
    /**
     * Obtained lazily the first time exactly one row is selected on API 24 and later. Until then
     * the contact menu treats the app as not the default dialer.
     */
    public DefaultDialerViewModel dialerChecker;
    /**
     * Registered with the back dispatcher while rows are selected, and removed once the selection
     * is empty.
     */
    public final SelectionBackCallback backCallback = new SelectionBackCallback(0, this);
    public final FragmentManager.OnBackStackChangedListener backStackListener = this::onBackStackChanged;

    public CallLogFragment() {
        super(R.layout.fragment_calllog);
        // Stable ids are needed because getItemId returns each entry's first id, which selection
        // is keyed on.
        this.adapter.setHasStableIds(true);
        this.adapter.host = this;
        // The adapter follows this fragment's lifecycle, which starts at construction and not at
        // view creation.
        getLifecycle().addObserver(this.adapter);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        Bundle arguments = requireArguments();
        String lookup = arguments.getString("lookup");
        String data1 = arguments.getString("data1");
        CallLogViewModel callLogViewModel = (CallLogViewModel) new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras()).get("FragmentCallLog3", Reflection.getOrCreateKotlinClass(CallLogViewModel.class));
        if (lookup == null && data1 == null) {
            // Integer.MIN_VALUE marks the cached setting as not yet read, so preferences are read
            // at most once per process. The default 31 is 1+2+4+8+16, which sets every timespan
            // flag the More menu offers.
            if (AppSettings.callLogFilterType == Integer.MIN_VALUE) {
                AppSettings.callLogFilterType = AppSettings.getPreferences().getInt("CallLogFilterType", 31);
            }
            // The stored timespan filter applies only to the full log, not to one contact's or one
            // number's calls.
            callLogViewModel.filterType = AppSettings.callLogFilterType;
        }
        callLogViewModel.lookupKey = lookup;
        callLogViewModel.number = data1;
        callLogViewModel.loadEnabled = true;
        callLogViewModel.load();
        // Restored values go into the view model, which outlives this fragment. Selected ids are
        // restored as keys only, with null values.
        if (bundle != null) {
            long date      = bundle.getLong("STATE_DATE", 0L);
            int  topPos    = bundle.getInt("STATE_POS", 0);
            callLogViewModel.anchorDate = date;
            callLogViewModel.scrollPosition = topPos;
            long[] ids = bundle.getLongArray("STATE_SELECTED");
            if (ids != null) {
                for (long id : ids) {
                    adapter.selectedIds.put(id, null);
                }
            }
        }
        super.onCreate(bundle);
        // Observing with the fragment as owner stops delivery once the fragment is destroyed.
        callLogViewModel.entries.observe(this, selectionObserver);
    }

    @Override
    public final void onDestroyView() {
        // Any pending reload is cancelled before the views it would act on are released.
        AppExecutors.mainHandler.removeCallbacks(reloadTask);
        recyclerView.clearOnChildAttachStateChangeListeners();
        recyclerView.clearOnScrollListeners();
        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // Clearing the adapter, layout manager and the activity-wide pool detaches them from the
        // destroyed view. The layoutManager field itself is kept and reused in onViewCreated.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setRecycledViewPool(null);
        recyclerView = null;
        scrollTopButton = null;
        this.progressBar = null;
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Stopping the fling on pause keeps the list from scrolling while the fragment is not in
        // the foreground.
        recyclerView.stopScroll();
        super.onPause();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        CallLogAdapter adapter = this.adapter;
        LongSparseArray selectedIds = adapter.selectedIds;
        // The selection is saved only when non-empty; onCreate treats a missing array as no
        // selection.
        if (selectedIds.size() > 0) {
            bundle.putLongArray("STATE_SELECTED", AccountUtils.toLongArray(selectedIds));
        }
        bundle.putLong("STATE_DATE", adapter.anchorDate);
        // The first visible position is restored into the view model's scrollPosition in onCreate.
        bundle.putInt("STATE_POS", AccountUtils.getFirstVisibleItem(recyclerView));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        view.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        // Assumes the parent manager holds a fragment tagged FragmentTopBar; the cast and the
        // calls on it are unguarded.
        TopBarFragment topBarFragment = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        topBarFragment.setTitle(getHeaderTitle(), false);
        topBarOffset = topBarFragment.bindClickListener(this, getViewLifecycleOwner());
        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
        View fab = view.findViewById(R.id.fab);
        if (fab != null) {
            fab.setOnClickListener(this);
        }
        // Stored even when null; setScrollTopButtonHidden dereferences it without a check, so the
        // layout is expected to contain the fab.
        scrollTopButton = fab;

        // The manager survives view recreation in the field, so it is created only the first time.
        if (layoutManager == null) layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        // Fixed size lets RecyclerView skip a relayout of itself when only item contents change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Ensure RecyclerView pool = Activity's pool (shared)
        recyclerView.setRecycledViewPool(((ThemedActivity) view.getContext()).getListViewPool());
        recyclerView.setAdapter(adapter);
        SectionHeaderDecoration decoration = new SectionHeaderDecoration(getResources());
        recyclerView.addItemDecoration(decoration);
        // Padding for first section header
        recyclerView.setPadding(0, decoration.headerHeight, 0, 0);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnChildAttachStateChangeListener(this);

        // The same key as in onCreate, so this returns the same view model instance.
        CallLogViewModel vm = ((CallLogViewModel) new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras()).get("FragmentCallLog3", Reflection.getOrCreateKotlinClass(CallLogViewModel.class)));
        // Show the progress bar with a delay while the call log has no data yet
        if (!vm.entries.isInitialized()) {
            ContentLoadingProgressBar bar = (ContentLoadingProgressBar) view.findViewById(R.id.progress_bar);
            this.progressBar = bar;
            // pendingHide keeps the 400 ms runnable from being posted a second time on the same
            // bar.
            if (!bar.pendingHide) {
                bar.postDelayed(bar.hideRunnable, 400L);
                bar.pendingHide = true;
            }
        }
    }

    /**
     * A screen opened over this one in its own container (one number's calls, a contact card)
     * closed, and this one's entry is on top again: it takes the top bar back.
     */
    public final void onBackStackChanged() {
        // Acts only when this fragment's back-stack entry is on top, so a screen still stacked
        // above keeps the top bar.
        if (TopBarFragment.isOnTop(this)) {
            TopBarFragment topBarFragment = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
            topBarFragment.setTitle(getHeaderTitle(), false);
            topBarOffset = topBarFragment.bindClickListener(this, getViewLifecycleOwner());
        }
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
        // Each detached row asks for a reload, and scheduleReload merges these into one run.
        scheduleReload();
    }

    /**
     * The selected count takes priority, then display_name, then data1, then the generic title.
     * With 3 rows selected it returns "3". An empty display_name falls through to data1.
     */
    public final String getHeaderTitle() {
        int selectedCount = adapter.selectedIds.size();
        if (selectedCount > 0) {
            return String.valueOf(selectedCount);
        }
        Bundle bundle = requireArguments();
        String displayName = bundle.getString("display_name");
        String data1 = bundle.getString("data1");

        if (displayName != null && displayName.length() != 0) {
            return displayName;
        } if (data1 != null && data1.length() != 0) {
            return data1;
        } else {
            return requireContext().getString(R.string.toolbar_my_calls);
        }
    }

    public final void onRefresh() {
        scheduleReload();
    }

    public final void scheduleReload() {
        Handler handler = AppExecutors.mainHandler;
        TaskRunner taskRunner = reloadTask;
        // Removing before posting resets the 16 ms delay. If five rows detach during a fling, the
        // task runs once, 16 ms after the last one.
        handler.removeCallbacks(taskRunner);
        handler.postDelayed(taskRunner, 16L);
    }

    // Hides (true) or shows (false) the scroll-to-top button; returns whether the visibility changed.
    public final boolean setScrollTopButtonHidden(boolean hidden) {
        View view = this.scrollTopButton;
        if (hidden) {
            // INVISIBLE keeps the button's layout space, so hiding it does not shift other views.
            if (view.getVisibility() != View.INVISIBLE) {
                view.setVisibility(View.INVISIBLE);
                return true;
            }
        } else if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public final void onDialogResult(int requestCode, int resultCode, Bundle result) {
        // Only RESULT_OK acts on any request code. All resulting work runs on the background
        // executor, not the main thread.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    // Request 0 starts its clear task but leaves the current selection as it is.
                    AppExecutors.executor.execute(new ClearListTask(5));
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // Request 1 reads the number from the ARG_DATA bundle without a null check, so
                    // the dialog must supply it.
                    String number = result.getBundle("ARG_DATA").getString("number");
                    AppExecutors.executor.execute(new BlockedNumberTask(3, number));
                    adapter.clearSelection();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle data = result.getBundle("ARG_DATA");
                    long[] ids = data != null ? data.getLongArray("EXTRA_IDS") : null;
                    // Request 2 starts its task only when ids were returned, but clears the
                    // selection either way.
                    if (ids != null && ids.length != 0) {
                        AppExecutors.executor.execute(new TaskRunner(11, ids));
                    }
                    adapter.clearSelection();
                }
                break;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    adapter.clearSelection();
                }
        }
    }

    @Override
    public final void onSelectionUpdated() {
        TopBarFragment topBarFragment = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        int selectedCount = adapter.selectedIds.size();
        SelectionBackCallback backCallback = this.backCallback;
        // With no selection, the back callback is dropped and the title goes back to the name,
        // number or default.
        if (selectedCount == 0) {
            backCallback.remove();
            topBarFragment.setTitle(getHeaderTitle(), isAdded());
        } else {
            boolean navBack = true;
            // The dialer check starts loading at the first single selection, so the contact menu
            // can read it without waiting.
            if (selectedCount == 1 && Build.VERSION.SDK_INT >= 24 && dialerChecker == null) {
                dialerChecker = DefaultDialerViewModel.obtain(requireActivity());
                dialerChecker.ensureLoaded();
            }
            // The callback is tied to this fragment as lifecycle owner, so it is removed
            // automatically when the fragment is destroyed.
            requireActivity().getOnBackPressedDispatcher().addCallback(this, backCallback);
            // The back arrow is shown only for exactly one selected item and only while added.
            if (selectedCount != 1 || !isAdded()) {
                navBack = false;
            }
            String selectedCountString = String.valueOf(selectedCount);
            topBarFragment.setTitle(selectedCountString, navBack);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.topbar) { // Action menu: the top bar forwards its clicks here.
            // The number of selected entries picks the menu: none gives the More menu, exactly one
            // the Contact menu, and two or more the Delete menu.
            MutableObjectList actions = AccountUtils.getSelectedItems(adapter.selectedIds);
            // The popup is skipped entirely when the fragment is not added.
            if (!isAdded()) return;
            ThemedPopupController popupController;
            if (actions._size == 0) {
                Bundle bundle = requireArguments();
                String lookup = bundle.getString("lookup");
                String data1 = bundle.getString("data1");
                // More menu.
                MutableObjectList menu = new MutableObjectList(6);
                CallLogViewModel callLogViewModel = (CallLogViewModel) new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(),
                        getDefaultViewModelCreationExtras()).get("FragmentCallLog3", Reflection.getOrCreateKotlinClass(CallLogViewModel.class));
                Resources res = getResources();
                // Each timespan item is checked when its bit is set in filterType. For filterType
                // 5 (1 and 4), Today and Last month are checked and the other three are not.
                menu.add(new MenuEntry(10L, res.getText(R.string.timespan_today),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 1))));
                menu.add(new MenuEntry(11L, res.getText(R.string.timespan_lastweek),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 2))));
                menu.add(new MenuEntry(12L, res.getText(R.string.timespan_lastmonth),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 4))));
                menu.add(new MenuEntry(13L, res.getText(R.string.timespan_lastquarter),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 8))));
                menu.add(new MenuEntry(14L, res.getText(R.string.timespan_lastyear),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 16))));
                // The full log gets the block-numbers item (id 9), and a single number's log gets
                // send-message. A contact opened only by lookup gets neither.
                if (lookup == null && data1 == null) {
                    MenuEntry entry = new MenuEntry(9L, R.string.toolbar_block_numbers, null);
                    entry.iconRes = R.drawable.ic_action_m_delete;
                    menu.add(entry);
                } else if (data1 != null) {
                    MenuEntry entry = new MenuEntry(3L, R.string.toolbar_send_message, null);
                    entry.iconRes = R.drawable.ic_action_m_delete;
                    menu.add(entry);
                }
                popupController = new ThemedPopupController(this, view, menu,
                        new ActionListener(actions, this));
            } else if (actions._size != 1) {
                // Delete menu.
                MutableObjectList submenu = new MutableObjectList(1);
                // This is the menu for two or more selected rows. Both items carry ids, and the
                // ActionListener built with the selected actions receives them.
                MenuEntry deleteNumbers = new MenuEntry(8L, R.string.toolbar_delete_numbers, null);
                deleteNumbers.iconRes = R.drawable.ic_action_m_block;
                submenu.add(deleteNumbers);
                MenuEntry removeCalls = new MenuEntry(2L, R.string.toolbar_remove_recentcalls, null);
                removeCalls.iconRes = R.drawable.ic_action_m_delete;
                submenu.add(removeCalls);
                popupController = new ThemedPopupController(this, view, submenu,
                        new ActionListener(actions, this));
            } else { // Contact menu.
                CallLogEntry entry = (CallLogEntry) actions.first();
                MutableObjectList menu = new MutableObjectList(7);
                // Id -1 marks the non-actionable title row that shows the entry's display name.
                MenuEntry header = new MenuEntry(-1L, entry.getDisplayName(), null);
                header.isTitle = true;
                menu.add(header);
                ContactInfo contact = entry.contact;
                String number = entry.number;
                // Add-contact appears only for an unknown caller with a non-empty number.
                if (contact == null && number.length() > 0) {
                    MenuEntry addContact = new MenuEntry(4L, R.string.toolbar_add_contact, null);
                    addContact.iconRes = R.drawable.ic_contact_plus;
                    menu.add(addContact);
                }
                Bundle bundle = requireArguments();
                String lookup = bundle.getString("lookup");
                String data1 = bundle.getString("data1");
                // The my-calls item is added only in the full log.
                if (lookup == null && data1 == null) {
                    MenuEntry myCalls = new MenuEntry(1L, R.string.toolbar_my_calls, null);
                    myCalls.iconRes = R.drawable.ic_magnifying_glass;
                    menu.add(myCalls);
                }
                // Numbers shorter than three characters get neither block nor copy items.
                if (number.length() >= 3) {
                    boolean isDefaultDialer = false;
                    DefaultDialerViewModel dialerChecker = this.dialerChecker;
                    if (dialerChecker != null) {
                        isDefaultDialer = dialerChecker.isDefaultDialer();
                    }
                    if (isDefaultDialer) {
                        // Block state 0 offers blocking and 1 offers undo. Any other state adds no
                        // block item, and neither does the app not being the default dialer.
                        switch (AccountUtils.getBlockState(number)) {
                            case 0:
                                MenuEntry block = new MenuEntry(6L, R.string.toolbar_add_blocked_list, null);
                                block.iconRes = R.drawable.ic_phone_minus;
                                menu.add(block);
                                break;
                            case 1:
                                MenuEntry unblock = new MenuEntry(7L, R.string.droid_undo_block, null);
                                unblock.iconRes = R.drawable.ic_phone_minus;
                                menu.add(unblock);
                        }
                    }
                    MenuEntry copy = new MenuEntry(5L, android.R.string.copy, null);
                    copy.iconRes = R.drawable.ic_action_m_file_duplication;
                    menu.add(copy);
                }
                MenuEntry sendMessage = new MenuEntry(3L, R.string.toolbar_send_message, null);
                sendMessage.iconRes = R.drawable.ic_action_m_delete;
                menu.add(sendMessage);
                MenuEntry removeCalls = new MenuEntry(2L, R.string.toolbar_remove_recentcalls, null);
                removeCalls.iconRes = R.drawable.ic_action_m_delete;
                menu.add(removeCalls);
                popupController = new ThemedPopupController(this, view, menu,
                        new ActionListener(actions, this));
            }
            // The popup opens at zero offset relative to the clicked top bar.
            popupController.showPopup(0, 0);
        } else if (id == R.id.fab) {
            RecyclerView recyclerView = this.recyclerView;
            // Stopping the fling first keeps a running scroll from carrying on after the jump to
            // the top, which happens without animation.
            if (recyclerView != null) recyclerView.stopScroll();
            LinearLayoutManager layoutManager = this.layoutManager;
            if (layoutManager != null) layoutManager.scrollToPosition(0);
        }
    }
}
