package app.calllog;

import app.tasks.TaskRunner;

import helpers.ActionListener;
import helpers.ViewModelFactory;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.BlockedNumberTask;
import app.dialer.CallLogEntry;
import app.dialer.CallLogViewModel;
import dialer.ContactInfo;
import app.dialer.DefaultDialerViewModel;
import app.dialer.ListActionsListener;
import app.dialer.MenuEntry;
import app.dialer.ObserverAdapter;
import app.dialer.ThemedPopupController;

import jobs.ClearListTask;

import app.selection.ui.DialogResultListener;
import app.selection.ui.ThemedActivity;

import app.contacts.ui.TopBarFragment;

import app.widget.decor.SectionHeaderDecoration;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.lifecycle.B_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b0.y_2;

import zendevex.zendevex.R;
import zendevex.zendevex.views.ContentLoadingProgressBar;

import j0.a0_2;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import o.l_2;
import o.r_2;

import v2.n_2;

public final class CallLogFragment extends y_2
        implements DialogResultListener, View.OnClickListener, ListActionsListener, a0_2 {

    public final TaskRunner reloadTask = new TaskRunner(12, this);
    public final ObserverAdapter selectionObserver = new ObserverAdapter(2, this);
    public final CallLogAdapter adapter = new CallLogAdapter();
    public RecyclerView recyclerView;
    public final ListScrollListener scrollListener = new ListScrollListener(0, this);
    public LinearLayoutManager layoutManager;
    public int topBarOffset;
    public View scrollTopButton;
    public ContentLoadingProgressBar progressBar;
    public DefaultDialerViewModel phoneChecker;
    public final SelectionBackCallback backCallback = new SelectionBackCallback(0, this);

    public CallLogFragment() {
        super(R.layout.fragment_calllog);
        this.adapter.setup();
        this.adapter.listener = this;
        P.a(this.adapter);
    }

    @Override
    public final void F(Bundle bundle) {
        Bundle bundle2 = W();
        // With neither lookup nor data1 in the arguments, the fragment shows the full call log and
        // applies the saved filter; otherwise the list is scoped to one contact or number.
        String lookup = bundle2.getString("lookup");
        String data1 = bundle2.getString("data1");
        CallLogViewModel callLogViewModel = (CallLogViewModel) new ViewModelFactory(f(), r(),
                a(), 12).get(n_2.a(CallLogViewModel.class), "FragmentCallLog3");
        if (lookup == null && data1 == null) {
            // Integer.MIN_VALUE marks the cached filter as not yet read, so preferences are read
            // once per process; 31 sets all five time-span flags (1, 2, 4, 8, 16).
            if (AppSettings.callLogFilterType == Integer.MIN_VALUE) {
                AppSettings.callLogFilterType = AppSettings.getPreferences().getInt("CallLogFilterType", 31);
            }
            callLogViewModel.filterType = AppSettings.callLogFilterType;
        }
        callLogViewModel.lookupKey = lookup;
        callLogViewModel.number = data1;
        callLogViewModel.loadEnabled = true;
        callLogViewModel.load();
        // A restored state carries the anchor date and scroll position into the view model and
        // re-selects the saved ids before the list is observed.
        if (bundle != null) {
            long date      = bundle.getLong("STATE_DATE", 0L);
            int  topPos    = bundle.getInt("STATE_POS", 0);
            callLogViewModel.anchorDate = date;
            callLogViewModel.scrollPosition = topPos;
            long[] ids = bundle.getLongArray("STATE_SELECTED");
            if (ids != null) {
                for (long id : ids) {
                    adapter.selectedIds.h(id, null);
                }
            }
        }
        super.F(bundle);
        // Observation starts only after the selection is restored, so the first delivered list
        // already sees the restored ids.
        callLogViewModel.entries.e(this, selectionObserver);
    }

    @Override
    public final void I() {
        // Dropping a pending reload here keeps the posted task from running after the list below
        // is set to null.
        AppExecutors.mainHandler.removeCallbacks(reloadTask);
        ArrayList attachListeners = recyclerView.D;
        if (attachListeners != null) attachListeners.clear();
        ArrayList scrollListeners = recyclerView.j0_3;
        if (scrollListeners != null) scrollListeners.clear();
        // Detaching the adapter, layout manager and pool releases views into nothing shared; the
        // pool belongs to the activity and outlives this view.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);
        recyclerView.setRecycledViewPool(null);
        recyclerView = null;
        scrollTopButton = null;
        this.progressBar = null;
        this.F = true;
    }

    @Override
    public final void L() {
        recyclerView.C0();
        this.F = true;
    }

    @Override
    public final void N(Bundle bundle) {
        CallLogAdapter adp = this.adapter;
        l_2 selectedIds = adp.selectedIds;
        // The selection key is written only when something is selected; restoring treats a missing
        // array as no selection.
        if (selectedIds.i() > 0) {
            bundle.putLongArray("STATE_SELECTED", AccountUtils.toIdArray(selectedIds));
        }
        bundle.putLong("STATE_DATE", adp.anchorDate);
        bundle.putInt("STATE_POS", AccountUtils.getScrollPosition(recyclerView));
    }

    @Override
    public final void Q(View view, Bundle bundle) {
        TopBarFragment topBarFragment = (TopBarFragment) t().C("FragmentTopBar");
        topBarFragment.setTitle(getHeaderTitle(), false);
        // The returned offset is kept in topBarOffset for use elsewhere in this class.
        topBarOffset = topBarFragment.bindClickListener(this, v());
        View v = view.findViewById(R.id.fab);
        if (v != null) {
            v.setOnClickListener(this);
        }
        // Stored even when null; setEmptyViewVisible dereferences it without a check, so the
        // layout is expected to contain the fab.
        scrollTopButton = v;

        // The layout manager survives view recreation, so it is created only once.
        if (layoutManager == null) layoutManager = new LinearLayoutManager();
        recyclerView = (RecyclerView) view.findViewById(R.id.list_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);

        // Ensure RecyclerView pool = Activity's pool (shared)
        recyclerView.setRecycledViewPool(((ThemedActivity) view.getContext()).getSharedViewPool());
        recyclerView.setAdapter(adapter);
        SectionHeaderDecoration decoration = new SectionHeaderDecoration(u());
        recyclerView.p(decoration);
        // Padding for first section header
        recyclerView.setPadding(0, decoration.headerHeight, 0, 0);
        recyclerView.r(scrollListener);
        RecyclerView list = this.recyclerView;
        if (list.D == null) {
            list.D = new ArrayList<>();
        }
        list.D.add(this);

        CallLogViewModel vm = ((CallLogViewModel) new ViewModelFactory(f(), r(),
                a(), 12).get(n_2.a(CallLogViewModel.class), "FragmentCallLog3"));
        // Show the progress bar with a delay while the call log has no data yet
        if (vm.entries.e == B_2.k) {
            ContentLoadingProgressBar bar = (ContentLoadingProgressBar) view.findViewById(R.id.progress_bar);
            this.progressBar = bar;
            if (!bar.b) {
                bar.postDelayed(bar.c, 400L);
                bar.b = true;
            }
        }
    }

    @Override
    public final void b(View view) {
        scheduleReload();
    }

    /**
     * With a selection the title is the selected count, for example "3"; otherwise the display
     * name, then the number, then the generic "my calls" label.
     */
    public final String getHeaderTitle() {
        int selectedCount = adapter.selectedIds.i();
        if (selectedCount > 0) {
            return String.valueOf(selectedCount);
        }
        Bundle bundle = W();
        String displayName = bundle.getString("display_name");
        String data1 = bundle.getString("data1");

        if (displayName != null && displayName.length() != 0) {
            return displayName;
        } if (data1 != null && data1.length() != 0) {
            return data1;
        } else {
            return X().getString(R.string.toolbar_my_calls);
        }
    }

    @Override
    public final void onRefresh() {
        scheduleReload();
    }

    /**
     * Removing before posting coalesces bursts of requests into one reload 16 ms after the last
     * one.
     */
    public final void scheduleReload() {
        Handler handler = AppExecutors.mainHandler;
        TaskRunner taskRunner = reloadTask;
        handler.removeCallbacks(taskRunner);
        handler.postDelayed(taskRunner, 16L);
    }

    // Hides (true) or shows (false) the scroll-to-top button; returns whether the visibility changed.
    public final boolean setEmptyViewVisible(boolean z) {
        View view = this.scrollTopButton;
        if (z) {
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
        // Each case acts only on RESULT_OK: 0 clears the list, 1 blocks the number from ARG_DATA,
        // 2 runs a task on the ids in EXTRA_IDS, and 3 just clears the selection.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    AppExecutors.executor.execute(new ClearListTask(5));
                }
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    String number = result.getBundle("ARG_DATA").getString("number");
                    AppExecutors.executor.execute(new BlockedNumberTask(3, number));
                    adapter.clearSelection();
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    Bundle data = result.getBundle("ARG_DATA");
                    long[] ids = data != null ? data.getLongArray("EXTRA_IDS") : null;
                    // An empty or missing id array starts no task, yet the selection is still
                    // cleared.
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
    public final void updateTopBar() {
        TopBarFragment topBarFragment = (TopBarFragment) t().C("FragmentTopBar");
        int selectedCount = adapter.selectedIds.i();
        SelectionBackCallback backCallback = this.backCallback;
        // With no selection every registered back callback is cancelled, so back navigation no
        // longer clears a selection.
        if (selectedCount == 0) {
            for (b.b_2 cancellable : (CopyOnWriteArrayList<b.b_2>) backCallback.b) {
                cancellable.cancel();
            }
            topBarFragment.setTitle(getHeaderTitle(), B());
        } else {
            boolean navBack = true;
            // The dialer check is started once, on the first single selection on API 24 and above,
            // so its result is ready when the contact menu is built.
            if (selectedCount == 1 && Build.VERSION.SDK_INT >= 24 && phoneChecker == null) {
                phoneChecker = DefaultDialerViewModel.obtain(V());
                phoneChecker.check();
            }
            V().h().a(this, backCallback);
            // The back arrow is shown only for exactly one selected item and only when B() holds.
            if (selectedCount != 1 || !B()) {
                navBack = false;
            }
            String selectedCountString = String.valueOf(selectedCount);
            topBarFragment.setTitle(selectedCountString, navBack);
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id == R.id.action_mode_menu_button) { // Action menu.
            r_2 actions = AccountUtils.getSelectedItems(adapter.selectedIds);
            // The popup is skipped entirely when B() is false.
            if (!B()) return;
            ThemedPopupController popupController;
            // Zero selected items gives the filter menu, more than one gives the bulk menu, and
            // exactly one gives the per-entry menu.
            if (actions.b == 0) {
                Bundle bundle = W();
                String lookup = bundle.getString("lookup");
                String data1 = bundle.getString("data1");
                // More menu.
                r_2 menu = new r_2(6);
                CallLogViewModel callLogViewModel = (CallLogViewModel) new ViewModelFactory(f(), r(),
                        a(), 12).get(n_2.a(CallLogViewModel.class), "FragmentCallLog3");
                Resources res = u();
                // Each time-span entry is checked when its bit is set in filterType: today 1, last
                // week 2, last month 4, last quarter 8, last year 16.
                menu.b(new MenuEntry(10L, res.getText(R.string.timespan_today),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 1))));
                menu.b(new MenuEntry(11L, res.getText(R.string.timespan_lastweek),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 2))));
                menu.b(new MenuEntry(12L, res.getText(R.string.timespan_lastmonth),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 4))));
                menu.b(new MenuEntry(13L, res.getText(R.string.timespan_lastquarter),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 8))));
                menu.b(new MenuEntry(14L, res.getText(R.string.timespan_lastyear),
                        Boolean.valueOf(AccountUtils.hasFlag(callLogViewModel.filterType, 16))));
                if (lookup == null && data1 == null) {
                    MenuEntry entry = new MenuEntry(9L, R.string.toolbar_block_numbers, null);
                    entry.iconRes = R.drawable.ic_action_m_delete;
                    menu.b(entry);
                } else if (data1 != null) {
                    MenuEntry entry = new MenuEntry(3L, R.string.toolbar_send_message, null);
                    entry.iconRes = R.drawable.ic_action_m_delete;
                    menu.b(entry);
                }
                popupController = new ThemedPopupController(this, view, menu,
                        new ActionListener(actions, this));
            } else if (actions.b != 1) {
                // Delete menu.
                r_2 submenu = new r_2(1);
                MenuEntry deleteNumbers = new MenuEntry(8L, R.string.toolbar_delete_numbers, null);
                deleteNumbers.iconRes = R.drawable.ic_action_m_block;
                submenu.b(deleteNumbers);
                MenuEntry removeCalls = new MenuEntry(2L, R.string.toolbar_remove_recentcalls, null);
                removeCalls.iconRes = R.drawable.ic_action_m_delete;
                submenu.b(removeCalls);
                popupController = new ThemedPopupController(this, view, submenu,
                        new ActionListener(actions, this));
            } else { // Contact menu.
                CallLogEntry entry = (CallLogEntry) actions.f();
                r_2 menu = new r_2(7);
                MenuEntry header = new MenuEntry(-1L, entry.getTitle(), null);
                header.isHeader = true;
                menu.b(header);
                ContactInfo contact = entry.contact;
                String number = entry.number;
                // Adding a contact is offered only for an entry with a number and no matched
                // contact.
                if (contact == null && number.length() > 0) {
                    MenuEntry addContact = new MenuEntry(4L, R.string.toolbar_add_contact, null);
                    addContact.iconRes = R.drawable.ic_contact_plus;
                    menu.b(addContact);
                }
                Bundle bundle = W();
                String lookup = bundle.getString("lookup");
                String data1 = bundle.getString("data1");
                if (lookup == null && data1 == null) {
                    MenuEntry myCalls = new MenuEntry(1L, R.string.toolbar_my_calls, null);
                    myCalls.iconRes = R.drawable.ic_magnifying_glass;
                    menu.b(myCalls);
                }
                // Block, unblock and copy need a number of at least three characters; block and
                // unblock also require the dialer check to report true.
                if (number.length() >= 3) {
                    boolean isPhoneNumber = false;
                    DefaultDialerViewModel dialerChecker = this.phoneChecker;
                    if (dialerChecker != null) {
                        isPhoneNumber = dialerChecker.isDefaultDialer();
                    }
                    if (isPhoneNumber) {
                        // Only block states 0 and 1 add an entry; any other state offers neither.
                        switch (AccountUtils.getBlockState(number)) {
                            case 0:
                                MenuEntry block = new MenuEntry(6L, R.string.toolbar_add_blocked_list, null);
                                block.iconRes = R.drawable.ic_phone_minus;
                                menu.b(block);
                                break;
                            case 1:
                                MenuEntry unblock = new MenuEntry(7L, R.string.droid_undo_block, null);
                                unblock.iconRes = R.drawable.ic_phone_minus;
                                menu.b(unblock);
                        }
                    }
                    MenuEntry copy = new MenuEntry(5L, android.R.string.copy, null);
                    copy.iconRes = R.drawable.ic_action_m_file_duplication;
                    menu.b(copy);
                }
                MenuEntry sendMessage = new MenuEntry(3L, R.string.toolbar_send_message, null);
                sendMessage.iconRes = R.drawable.ic_action_m_delete;
                menu.b(sendMessage);
                MenuEntry removeCalls = new MenuEntry(2L, R.string.toolbar_remove_recentcalls, null);
                removeCalls.iconRes = R.drawable.ic_action_m_delete;
                menu.b(removeCalls);
                popupController = new ThemedPopupController(this, view, menu,
                        new ActionListener(actions, this));
            }
            popupController.show(0, 0);
        } else if (id == R.id.fab) {
            RecyclerView recyclerView = this.recyclerView;
            if (recyclerView != null) recyclerView.C0();
            LinearLayoutManager layoutManager = this.layoutManager;
            // Stopping the current scroll first keeps a running fling from overriding the jump to
            // position 0.
            if (layoutManager != null) layoutManager.r0(0);
        }
    }
}
