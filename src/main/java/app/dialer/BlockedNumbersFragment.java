package app.dialer;

import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ui.TopBarFragment;
import app.selection.ui.BlockedNumberDialog;
import callbacks.CallbackRunnable;
import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import fragments.BaseFragment;
import fragments.PopBackStackAction;
import io.Closeables;
import lang.ClassKeyHelper;
import lang.ClassRef;
import lists.EmptyCallLogList;
import lists.ItemList;
import support.ViewModelFactory;
import app.widget.decor.EdgeShadowDecoration;

public final class BlockedNumbersFragment extends BaseFragment implements View.OnClickListener, OnItemActionListener {

    /**
     * The view model is shared with the activity and says whether this app is the default dialer.
     */
    public DefaultDialerViewModel blockedNumbersHelper;
    public RecyclerView recyclerView;
    public final MultiTypeAdapter adapter;

    public BlockedNumbersFragment() {
        super(R.layout.simple_list);
        MultiTypeAdapter listAdapter = new MultiTypeAdapter(0);
        listAdapter.prepare();
        listAdapter.items = EmptyCallLogList.EMPTY;
        adapter = listAdapter;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultDialerViewModel viewModel = DefaultDialerViewModel.obtain(requireActivity());
        viewModel.ensureLoaded();
        blockedNumbersHelper = viewModel;
        ViewModelFactory factory = new ViewModelFactory(
                getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras(), 12);
        // Anonymous and local classes have no qualified name and cannot serve as view model keys.
        ClassRef classRef = ClassKeyHelper.classOf(BlockedNumbersFragment.BlockedNumbersViewModel.class);
        String qualifiedName = classRef.getQualifiedName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        final BlockedNumbersFragment.BlockedNumbersViewModel viewModel2 = (BlockedNumbersFragment.BlockedNumbersViewModel) factory
                .getViewModel(classRef, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));

        viewModel2.observerHelper.e(this, new ObserverAdapter(0, this));
    }

    @Override
    public final void onDestroyView() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
            this.recyclerView = null;
        }
        this.called = true;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Blocked numbers can be read only by the default dialer, so otherwise the fragment shows
        // a toast and pops itself.
        if (!blockedNumbersHelper.isAppDefaultDialer()) {
            AccountUtils.showToast(R.string.set_dialer_as_default, null);
            b0.Q_2 manager = getParentManager();
            manager.x(new PopBackStackAction(manager, "BlockedNumbersFragment", -1), false);
        } else {
            TopBarFragment topBar = (TopBarFragment) getParentManager().C("FragmentTopBar");
            topBar.setTitleRes(R.string.call_blocking_blocked_numbers);
            topBar.bindClickListener(this, getViewLifecycleOwner());

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.slist);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager());
            recyclerView.p(new EdgeShadowDecoration(3, 0.0f));
            this.recyclerView = recyclerView;
        }
    }

    @Override
    public final void onItemAction(MenuEntry entry) {
        // Menu id 1 opens the dialog to add a number to block.
        if(entry.id == 1) {
            BlockedNumberDialog.showAddBlockedNumber(getParentManager(), "", 0);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.action_more && isAdded()) {
            final ItemList items = new ItemList(1);
            MenuEntry ml = new MenuEntry(1L, R.string.block_add_to_block_list, null);
            ml.iconRes = R.drawable.ic_action_add;

            items.add(ml);
            (new ThemedPopupController(this, v, items, this)).showPopup(0, 0);
        }
    }

    public static final class BlockedNumbersViewModel extends AsyncLoaderViewModel {
        public final BlockedNumbersObserver observer;

        public BlockedNumbersViewModel() {
            // The observer is registered for the view model's lifetime and removed in b(), so it
            // does not outlive the model.
            observer = new BlockedNumbersObserver(this, this.handler);
            // Loads are spaced at least 500 ms apart to throttle bursts of provider changes.
            this.minInterval = 500L;
            MyApp.instance.getContentResolver().registerContentObserver(BlockedNumbers.CONTENT_URI, true, observer);
            requestLoad();
        }

        @Override
        public final void b() {
            super.b();
            MyApp.instance.getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public final  Object loadInBackground(CancellationSignal cancellationSignal) {
            ItemList list;
            // Newest entries come first because rows are sorted by id descending.
            final Cursor cursor = MyApp.instance.getContentResolver().query(BlockedNumbers.CONTENT_URI
                    , new String[]{BlockedNumbers.COLUMN_ID, BlockedNumbers.COLUMN_ORIGINAL_NUMBER}
                    , null, null, BlockedNumbers.COLUMN_ID+" DESC", cancellationSignal);
            if (cursor != null) {
                try {
                    final int count = cursor.getCount();
                    if(count>0) {
                        list = new ItemList(count);
                        while (cursor.moveToNext()) {
                            // Cancellation is checked per row so a superseded load stops early.
                            cancellationSignal.throwIfCanceled();
                            final long id = cursor.getLong(0);
                            final String num = cursor.getString(1);
                            list.add(new MatchKey(id, num));
                        }
                        AppExecutors.executor.execute(new CallbackRunnable(6, list, cancellationSignal));
                    } else {
                        list = EmptyCallLogList.EMPTY;
                    }
                } catch (Throwable th) {
                    // On failure the cursor is closed with the original error kept, and that error
                    // propagates.
                    try {
                        throw th;
                    } finally {
                        Closeables.closeFinally(cursor, th);
                    }
                }
                Closeables.closeFinally(cursor, null);
            } else {
                list = EmptyCallLogList.EMPTY;
            }
            return list;
        }
    }
}
