/*
 * Shows the platform's blocked-number list and lets the user add entries from the top-bar menu.
 * The nested BlockedNumbersViewModel queries BlockedNumberContract in a background load and
 * reloads whenever BlockedNumbersObserver reports a change. Its liveData is observed through an
 * ObserverAdapter bound to this fragment. The screen is only built when DefaultDialerViewModel
 * confirms that the app is the default dialer; otherwise the fragment pops itself off the back
 * stack.
 */
package app.dialer;

import android.database.Cursor;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.view.View;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectListKt;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ui.TopBarFragment;
import app.selection.ui.BlockedNumberDialog;
import callbacks.BlockedLabelTask;
import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import app.widget.decor.EdgeShadowDecoration;
import app.widget.decor.ColorPairDrawable;

public final class BlockedNumbersFragment extends Fragment implements View.OnClickListener, OnItemActionListener {

    public DefaultDialerViewModel dialerViewModel;
    public RecyclerView recyclerView;
    /**
     * Created with type 0 and an empty list, so getItemCount works before the first load arrives.
     */
    public final MultiTypeAdapter adapter;

    public BlockedNumbersFragment() {
        super(R.layout.simple_list);
        MultiTypeAdapter listAdapter = new MultiTypeAdapter(0);
        listAdapter.items = ObjectListKt.emptyObjectList();
        adapter = listAdapter;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DefaultDialerViewModel viewModel = DefaultDialerViewModel.obtain(requireActivity());
        // Loads the dialer state before onViewCreated calls isAppDefaultDialer().
        viewModel.ensureLoaded();
        dialerViewModel = viewModel;
        // Builds the same key that ViewModelProvider.get(Class) uses by default, so the model is
        // scoped to this fragment and kept across configuration changes.
        ViewModelProvider factory = new ViewModelProvider(
                getViewModelStore(), getDefaultViewModelProviderFactory(),
                getDefaultViewModelCreationExtras());
        KClass classRef = Reflection.getOrCreateKotlinClass(BlockedNumbersFragment.BlockedNumbersViewModel.class);
        String qualifiedName = classRef.getQualifiedName();
        if (qualifiedName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        final BlockedNumbersFragment.BlockedNumbersViewModel blockedNumbersViewModel = (BlockedNumbersFragment.BlockedNumbersViewModel) factory
                .get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), classRef);

        blockedNumbersViewModel.liveData.observe(this, new ObserverAdapter(0, this));
    }

    @Override
    public final void onDestroyView() {
        RecyclerView recyclerView = this.recyclerView;
        if (recyclerView != null) {
            // The adapter is a fragment field and outlives the view, so it is detached to stop
            // holding the destroyed RecyclerView.
            recyclerView.setAdapter(null);
            this.recyclerView = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        // When the app is not the default dialer, a message is shown and the back stack is popped
        // up to and including the "BlockedNumbersFragment" entry.
        if (!dialerViewModel.isAppDefaultDialer()) {
            AccountUtils.showMessage(R.string.set_dialer_as_default, null);
            FragmentManager manager = getParentFragmentManager();
            manager.popBackStack("BlockedNumbersFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            // A top-bar fragment tagged "FragmentTopBar" must already exist; the result is used
            // without a null check.
            TopBarFragment topBar = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
            topBar.setTitleRes(R.string.call_blocking_blocked_numbers);
            topBar.bindClickListener(this, getViewLifecycleOwner());

            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.slist);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(view.getContext()));
            recyclerView.addItemDecoration(new EdgeShadowDecoration(3, 0.0f));
            this.recyclerView = recyclerView;
        }
    }

    @Override
    public final void onItemAction(MenuEntry entry) {
        // Id 1 is the only entry that onClick puts in the menu. It opens the add dialog with an
        // empty number.
        if(entry.id == 1) {
            BlockedNumberDialog.showAddBlockedNumber(getParentFragmentManager(), "", 0);
        }
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // The isAdded() check keeps the popup from opening after the fragment has been detached.
        if (id == R.id.topbar && isAdded()) {
            final MutableObjectList items = new MutableObjectList(1);
            MenuEntry addEntry = new MenuEntry(1L, R.string.block_add_to_block_list, null);
            addEntry.iconRes = R.drawable.ic_action_add;

            items.add(addEntry);
            (new ThemedPopupController(this, v, items, this)).showPopup(0, 0);
        }
    }

    public static final class BlockedNumbersViewModel extends AsyncLoaderViewModel {
        public final BlockedNumbersObserver observer;

        public BlockedNumbersViewModel() {
            // The observer is registered for the view model's lifetime and removed in onCleared(), so it
            // does not outlive the model.
            observer = new BlockedNumbersObserver(this, this.handler);
            this.minInterval = 500L;
            // Passing true also reports changes on URIs below CONTENT_URI.
            MyApp.instance.getContentResolver().registerContentObserver(BlockedNumbers.CONTENT_URI, true, observer);
            requestLoad();
        }

        @Override
        public final void onCleared() {
            super.onCleared();
            MyApp.instance.getContentResolver().unregisterContentObserver(observer);
        }

        @Override
        public final  Object loadInBackground(CancellationSignal cancellationSignal) {
            MutableObjectList list;
            final Cursor cursor = MyApp.instance.getContentResolver().query(BlockedNumbers.CONTENT_URI
                    , new String[]{BlockedNumbers.COLUMN_ID, BlockedNumbers.COLUMN_ORIGINAL_NUMBER}
                    , null, null, BlockedNumbers.COLUMN_ID+" DESC", cancellationSignal);
            if (cursor != null) {
                try {
                    final int count = cursor.getCount();
                    if(count>0) {
                        list = new MutableObjectList(count);
                        while (cursor.moveToNext()) {
                            cancellationSignal.throwIfCanceled();
                            final long id = cursor.getLong(0);
                            final String number = cursor.getString(1);
                            list.add(new BlockedNumber(id, number));
                        }
                        AppExecutors.executor.execute(new BlockedLabelTask(6, list, cancellationSignal));
                    } else {
                        list = new MutableObjectList(0);
                    }
                } catch (Throwable th) {
                    try {
                        throw th;
                    } finally {
                        CloseableKt.closeFinally(cursor, th);
                    }
                }
                CloseableKt.closeFinally(cursor, null);
            } else {
                list = new MutableObjectList(0);
            }
            return list;
        }
    }
}
