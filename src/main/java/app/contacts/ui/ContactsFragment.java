package app.contacts.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import app.dialer.SectionIndexLoader;
import app.selection.ui.BottomBarScrollBehavior;
import app.selection.ui.ItemProvider;
import app.selection.ui.SectionHeaderDecoration;

import kotlin.jvm.internal.Reflection;

import navigation.BackPressCallback;
import kotlin.reflect.KClass;

import zendevex.zendevex.R;
import zendevex.zendevex.views.RecyclerViewIndex;

/**
 * The main contact list (ActivityTabs' first screen): the contacts of the group picked in the
 * drawer, with their starred grid on top. The top bar shows the group, or the number of selected
 * contacts; tapping it opens the menu of the selection or of the group. Letter headers mark the
 * sections and the list's A-Z strip jumps between them.
 */
public final class ContactsFragment extends BasePickerFragment implements View.OnClickListener, ItemProvider, FragmentManager.OnBackStackChangedListener {

    /** Back clears the selection; enabled only while contacts are selected. */
    public final BackPressCallback backCallback = new BackPressCallback(3, this);

    public ContactsFragment() {
        super(R.layout.fragment_contacts);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both are observed with the fragment as owner, so they stay active between onCreate and
        // onDestroy, not only while a view exists.
        getContactsViewModel().liveData.observe(this, new ObserverAdapter(this, 0));
        getGroupViewModel().selected.observe(this, new ObserverAdapter(this, 1));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout's list must be a RecyclerViewIndex, or this cast throws.
        RecyclerViewIndex indexView = (RecyclerViewIndex) this.listView;
        indexView.addItemDecoration(new SectionHeaderDecoration());
        indexView.baseFragment = this;
        getViewLifecycleOwner().getLifecycle().addObserver(indexView);
        // The top bar is found by its tag in the parent manager, so it must already be added
        // there.
        TopBarFragment topBar = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        topBar.bindClickListener(this, getViewLifecycleOwner());
        topBar.bindRecyclerScroll(this.listView, getViewLifecycleOwner());
        BottomBarScrollBehavior bottomBar = new BottomBarScrollBehavior(view.findViewById(R.id.bottom_bar), topBar, getViewLifecycleOwner());
        // The same bottom-bar listener follows both the top bar and the list's scrolling.
        topBar.recyclerScrollListener = bottomBar;
        this.listView.addOnScrollListener(bottomBar);
        // ListenerRemover is tied to the view lifecycle, together with the top bar, the list and
        // the bottom-bar listener.
        getViewLifecycleOwner().getLifecycle().addObserver(new ListenerRemover(topBar, this.listView, bottomBar));
        getGroupViewModel().shown.observe(getViewLifecycleOwner(), group -> onSelectionUpdated());
        // Registered with the view's lifecycle owner, so the callback is dropped when the view is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), this.backCallback);
        // Paired with the removal in onDestroyView, so the listener lives as long as the view.
        getParentFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        getParentFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroyView();
    }

    /**
     * The screens opened over the list in their own containers (search, call log, drawer screens)
     * leave its view in place: once the last of them closes, the list takes the top bar back.
     */
    @Override
    public void onBackStackChanged() {
        if (TopBarFragment.isOnTop(this)) {
            TopBarFragment topBar = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
            // The click listener is bound again, because a screen opened over the list may have
            // taken the top bar.
            topBar.bindClickListener(this, getViewLifecycleOwner());
            onSelectionUpdated();
        }
    }

    /** The title follows the selection: its size while contacts are selected, else the group. */
    @Override
    public void onSelectionUpdated() {
        TopBarFragment topBar = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        GroupEntry group = this.adapter.group;
        int count = this.adapter.selectedIds.size();
        // Back clears the selection only when there is one; otherwise back passes on to the next
        // handler.
        this.backCallback.setEnabled(count > 0);
        // With no selection and no group, the title is null.
        topBar.setTitle(count > 0 ? String.valueOf(count) : group != null ? group.getDisplayName() : null, isResumed());
        refreshPopupMenu(group);
    }

    @Override
    public void onClick(View view) {
        showPopupMenu(view, this.adapter.group);
    }

    /** The A-Z index of the shown contacts, built from the loader's latest list. */
    @Override
    public final SectionIndexLoader getSource() {
        ContactsLoader loader = getContactsViewModel();
        // Made on the first request, then given the current list at once through onDispatched, so
        // it does not wait for the next load.
        if (loader.resultLoader == null) {
            loader.resultLoader = new SectionIndexLoader();
            loader.onDispatched(loader.liveData);
        }
        return loader.resultLoader;
    }

    public final ContactsLoader getContactsViewModel() {
        // Uses the default key that ViewModelProvider builds for ContactsLoader, so this returns
        // the same instance as a plain get of that class on this fragment.
        ViewModelProvider provider = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras());
        KClass modelClass = Reflection.getOrCreateKotlinClass(ContactsLoader.class);
        return (ContactsLoader) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + modelClass.getQualifiedName(), modelClass);
    }

    /** The picked group, shared by the activity's screens (the drawer picks it). */
    public final GroupPickerViewModel getGroupViewModel() {
        return GroupPickerViewModel.create(requireActivity());
    }
}
