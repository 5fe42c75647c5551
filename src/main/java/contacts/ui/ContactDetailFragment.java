/*
 * Shows one contact as a card: the list of its data, its picture and a title in the shared top
 * bar. onCreate fetches ContactDataViewModel, passes it the fragment's arguments bundle, sets up
 * the content observers and the preference listener, starts the load and observes the result.
 * onViewCreated builds the list; on small screens it also adds a touch overlay whose gestures
 * drive the list, plus coordinator behaviors for list and picture. The arguments bundle doubles as
 * state, carrying the saved list offset "Y_LIST_POS" between views, and menu choices come back
 * through onItemAction.
 */
package contacts.ui;

import app.calllog.CallLogFragment;
import app.contact.data.DataItem;
import app.contacts.ui.LifecycleCallbackAdapter;
import app.contacts.ui.ResultContracts;
import app.contacts.ui.TopBarFragment;
import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.ArgsRunnable;
import app.dialer.ContactEntry;
import app.dialer.MenuEntry;
import app.dialer.MultiTypeAdapter;
import app.dialer.ObserverAdapter;
import app.dialer.OnItemActionListener;
import app.dialer.ThemedPopupController;
import app.dialer.ThemeColors;
import app.selection.ui.ContactSelectionDialog;
import app.selection.ui.DialogResultListener;
import app.selection.ui.EdgeSwipeInterceptor;
import app.selection.ui.ThemedActivity;
import app.tasks.TaskRunner;
import app.widget.decor.EdgeShadowDecoration;
import app.widget.decor.ColorPairDrawable;

import actions.ActionRunnable;

import compat.AndroidCompat;

import results.ResultCallback;

import intents.ContactIntents;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.contactCard.BehaviorContactCard;
import zendevex.zendevex.contactCard.BehaviorContactCardHeader;
import zendevex.zendevex.views.themed.ContactImageView;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BaseBundle;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.GestureDetector;
import android.view.View;
import android.widget.PopupWindow;

import androidx.activity.result.ActivityResultLauncher;
import androidx.collection.MutableObjectList;
import androidx.collection.ObjectListKt;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact detail fragment showing contact information,
 * actions, and supporting tablet and phone layouts.
 */
public final class ContactDetailFragment extends Fragment
        implements View.OnClickListener,
        View.OnLongClickListener,
        OnItemActionListener,
        DialogResultListener,
        PopupWindow.OnDismissListener {

    /**
     * Set whenever a popup is shown and cleared by onDismiss.
     */
    public ThemedPopupController activePopup;
    /**
     * Null between onDestroyView and the next onViewCreated; ListFlingListener checks for that.
     */
    public RecyclerView recyclerView;
    public ContactImageView contactImage;
    /**
     * Only found on small screens; it stays null on large ones.
     */
    public View touchOverlay;
    /**
     * Created on the first small-screen view and kept across later views of this fragment
     * instance.
     */
    public GestureDetector gestureDetector;
    /**
     * The card and header behaviors are created together once and attached to each new view's
     * layout params.
     */
    public BehaviorContactCard contactCard;
    public BehaviorContactCardHeader cardHeader;
    /**
     * Starts with an empty list and outlives the view; onDestroyView detaches it from the
     * RecyclerView.
     */
    public final MultiTypeAdapter contactsAdapter;
    /**
     * Observer of the view model's result, attached in onCreate with the fragment as lifecycle
     * owner.
     */
    public final ObserverAdapter contactChangeListener;
    /**
     * Registered in the constructor, since registerForActivityResult must be called before the
     * fragment is created.
     */
    public final ActivityResultLauncher editLauncher;
    /**
     * Kept in a field so that onDestroyView removes the same listener object that onViewCreated
     * added. A fresh method reference would be a different object and would not be found.
     */
    public final FragmentManager.OnBackStackChangedListener backStackListener = this::onBackStackChanged;

    public ContactDetailFragment() {
        // The layout passed to the base constructor is inflated by the default onCreateView.
        super(R.layout.contact_card);
        MultiTypeAdapter contactsAdapter = new MultiTypeAdapter(1);
        contactsAdapter.items = ObjectListKt.emptyObjectList();
        this.contactsAdapter = contactsAdapter;
        this.contactChangeListener = new ObserverAdapter(3, this);
        ResultCallback callback = new ResultCallback(11, this);
        this.editLauncher = registerForActivityResult(new ResultContracts(3), callback);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Same lookup as ViewModelProvider.get(Class), the default key prefix plus the class name,
        // so onViewCreated and getContact reach this same instance.
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(ContactDataViewModel.class);
        String key = modelClass.getQualifiedName();
        if (key == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        ContactDataViewModel vm = (ContactDataViewModel) provider
                .get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + key, modelClass);

        Bundle bundle = this.requireArguments();
        // Identity check: the setup below runs only when the view model does not already hold this
        // exact bundle. A repeated onCreate with that bundle therefore neither registers twice nor
        // reloads.
        if (bundle != vm.arguments) {
            boolean oldObserving = vm.observingCallLog;
            // An absent "_id" reads as 0, so only a positive id turns call log observing on.
            boolean shouldObserve = bundle.getLong("_id") > 0L;
            vm.observingCallLog = shouldObserve;

            if (oldObserving != shouldObserve) {
                // Switching from off to on adds the call log URI and its descendants to the same
                // observer.
                if (shouldObserve) {
                    MyApp.instance.getContentResolver()
                            .registerContentObserver(
                                    CallLog.CONTENT_URI, true, vm.contactObserver);
                } else {
                    MyApp.instance.getContentResolver()
                            .unregisterContentObserver(vm.contactObserver);
                    // That dropped the contacts registration too: it is made again.
                    MyApp.instance.getContentResolver()
                            .registerContentObserver(
                                    ContactsContract.Contacts.CONTENT_URI, true, vm.contactObserver);
                }
            }
            // The contacts observer is registered once, on the first arguments.
            // ContactDataViewModel.onCleared() relies on this when it unregisters.
            if (vm.arguments == null) {
                MyApp.instance.getContentResolver()
                        .registerContentObserver(
                                ContactsContract.Contacts.CONTENT_URI,
                                true,
                                vm.contactObserver);
            }

            // Paired with the unregister call in ContactDataViewModel.onCleared.
            SharedPreferences prefs = AppSettings.getPreferences();
            prefs.registerOnSharedPreferenceChangeListener(vm);

            // Set before scheduleLoad because loadInBackground cancels when arguments are null. It
            // is set after the null check above, so the contacts observer is registered only for
            // the first bundle.
            vm.arguments = bundle;
            vm.scheduleLoad();
        }

        super.onCreate(savedInstanceState);
        // Observed with the fragment, not its view, as owner, so the observer stays until the
        // fragment is destroyed.
        vm.liveData.observe(this, this.contactChangeListener);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Undoes the addOnBackStackChangedListener call made in onViewCreated.
        getParentFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // On small screens, the list's vertical offset is saved into the arguments so the next
        // onViewCreated can restore it.
        if (!AccountUtils.isLargeScreen(this.requireContext())) {
            View rv = this.recyclerView;
            if (rv != null) {
                float ty = rv.getTranslationY();
                this.requireArguments().putFloat("Y_LIST_POS", ty);
            }
        }
        // The adapter and view pool outlive this view; detaching them unhooks the old RecyclerView
        // before the reference is dropped.
        this.recyclerView.setAdapter(null);
        this.recyclerView.setRecycledViewPool(null);
        this.recyclerView = null;
        this.contactImage = null;
        View overlay = this.touchOverlay;
        if (overlay != null) {
            overlay.setOnTouchListener(null);
            this.touchOverlay = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        // Same save as in onDestroyView; the arguments bundle is kept with the fragment's state,
        // so the offset survives recreation.
        if (!AccountUtils.isLargeScreen(this.requireContext())) {
            View rv = this.recyclerView;
            if (rv != null) {
                float ty = rv.getTranslationY();
                this.requireArguments().putFloat("Y_LIST_POS", ty);
            }
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // A fragment tagged "FragmentTopBar" must already be in the parent manager; the cast and
        // the calls below fail otherwise.
        TopBarFragment topBar =
                (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        // The top bar forwards its clicks to onClick, and long presses on its title go to
        // onLongClick.
        topBar.bindClickListener(this, getViewLifecycleOwner());
        getParentFragmentManager().addOnBackStackChangedListener(backStackListener);
        LifecycleOwner host = getViewLifecycleOwner();
        topBar.longClickListener = this;
        View titleView = topBar.titleView;
        if (titleView != null) {
            titleView.setOnLongClickListener(this);
        }
        host.getLifecycle().addObserver(new LifecycleCallbackAdapter(topBar, this));
        this.contactImage = view.findViewById(R.id.contact_image);

        float rounding = getResources()
                .getDimension(R.dimen.margin_normal);
        this.contactImage.setForceOutlineRound(rounding);

        this.recyclerView = view.findViewById(R.id.ch_contactview_rv);
        view.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        this.recyclerView.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));

        ThemedActivity themedActivity =
                (ThemedActivity) view.getContext();
        // One pool per activity, created by the first detail view. Up to 14 views of type 0 are
        // kept and reused by later detail fragments in that activity.
        if (themedActivity.contactDetailViewPool == null) {
            RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            pool.setMaxRecycledViews(0, 14);
            themedActivity.contactDetailViewPool = pool;
        }
        this.recyclerView.setRecycledViewPool(
                themedActivity.contactDetailViewPool);
        this.recyclerView.setAdapter(this.contactsAdapter);
        this.recyclerView.addOnItemTouchListener(new EdgeSwipeInterceptor());

        // Large screens get edge shadow mode 0 and let the top bar follow the list's scroll. Small
        // screens get mode 3, the touch overlay and the coordinator behaviors.
        if (AccountUtils.isLargeScreen(view.getContext())) {
            this.recyclerView.addItemDecoration(
                    new EdgeShadowDecoration(0, 0.0F));
            topBar.bindRecyclerScroll(
                    this.recyclerView, getViewLifecycleOwner());
        } else {
            this.recyclerView.addItemDecoration(
                    new EdgeShadowDecoration(3, 0.0F));
            this.touchOverlay = view.findViewById(
                    R.id.ch_touch_overlay);

            GestureDetector gd = this.gestureDetector;
            if (gd == null) {
                Context ctx = view.getContext();
                ListFlingListener listener =
                        new ListFlingListener(this);
                gd = new GestureDetector(ctx, listener);
                this.gestureDetector = gd;
            }
            View overlay = this.touchOverlay;
            // Every touch on the overlay goes to the gesture detector and is consumed.
            FragmentTouchListener touchListener =
                    new FragmentTouchListener(this);
            overlay.setOnTouchListener(touchListener);

            Bundle args = this.requireArguments();
            float savedY = args.getFloat(
                    "Y_LIST_POS", -1.0F);
            // A value of -1 means no saved offset, so the first view keeps its layout position. A
            // saved 0 is restored and nothing is posted; any other value, such as 120.5, is
            // restored and task 16 is posted to run on the list.
            if (savedY != -1.0F) {
                this.recyclerView.setTranslationY(savedY);
                if (savedY != 0.0F) {
                    this.recyclerView.post(
                            new TaskRunner(16, this.recyclerView));
                }
            }

            // Created once per fragment; the card observes only the lifecycle of the view that
            // created it.
            if (this.contactCard == null) {
                LifecycleOwner owner =
                        this.getViewLifecycleOwner();
                BehaviorContactCard card =
                        new BehaviorContactCard();
                card.maxOffset = 0.0F;
                owner.getLifecycle().addObserver(card);
                this.contactCard = card;

                Resources res =
                        view.getResources();
                BehaviorContactCardHeader header =
                        new BehaviorContactCardHeader(res);
                this.cardHeader = header;
            }

            CoordinatorLayout.LayoutParams listLp =
                    (CoordinatorLayout.LayoutParams)
                            this.recyclerView.getLayoutParams();
            BehaviorContactCard contactCard =
                    this.contactCard;
            // New views get new layout params, so the behaviors are attached again. The identity
            // check skips the call when they are already set.
            if (listLp.getBehavior() != contactCard) {
                listLp.setBehavior(contactCard);
            }

            CoordinatorLayout.LayoutParams imageLp =
                    (CoordinatorLayout.LayoutParams)
                            this.contactImage.getLayoutParams();
            BehaviorContactCardHeader cardHeader =
                    this.cardHeader;
            if (imageLp.getBehavior() != cardHeader) {
                imageLp.setBehavior(cardHeader);
            }
        }

        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(ContactDataViewModel.class);
        String key = modelClass.getQualifiedName();
        if (key == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        ContactDataViewModel vm = (ContactDataViewModel) provider
                .get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + key, modelClass);

        // Null until the first load delivers, so the picture and title come from the arguments.
        ContactEntry contact =
                (ContactEntry) vm.liveData.getValue();
        if (contact == null) {
            Bundle args =
                    this.requireArguments();
            String lookupKey = args.getString("lookup");
            if (lookupKey != null) {
                // The image source is the lookup key only when "photo_id" is true; an absent or
                // non-boolean entry reads as false.
                boolean hasPhoto = args.getBoolean("photo_id");
                String source = hasPhoto ? lookupKey : null;
                this.contactImage.bindImage(source, lookupKey, 3);
            }
            String name = args.getString("display_name");
            topBar.setTitle(name, false);
        } else {
            String displayName = contact.getDisplayName();
            topBar.setTitle(displayName, false);
            this.contactImage.setFromContact(contact);
        }
    }

    /**
     * The contact's own call log (wrap_right, opened from the menu) closed, and the card is on top
     * again (its back-stack entry, or in ActivityContact an empty back stack): it takes the top bar
     * back.
     */
    public final void onBackStackChanged() {
        ContactEntry contact = getContact();
        // Nothing happens before the contact loads or while another fragment is on top.
        if (contact != null && TopBarFragment.isOnTop(this)) {
            TopBarFragment topBar = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");
            topBar.setTitle(contact.getDisplayName(), false);
            topBar.bindClickListener(this, getViewLifecycleOwner());
        }
    }

    /**
     * Returns the view model's latest result, which is null until the first load finishes; each
     * caller returns early on null.
     */
    public final ContactEntry getContact() {
        ViewModelStore store = getViewModelStore();
        ViewModelProvider.Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(ContactDataViewModel.class);
        String key = modelClass.getQualifiedName();
        if (key == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        ContactDataViewModel vm = (ContactDataViewModel) provider
                .get("androidx.lifecycle.ViewModelProvider.DefaultKey:" + key, modelClass);
        return (ContactEntry) vm.liveData.getValue();
    }

    @Override
    public final void onDialogResult(int requestCode, int resultCode, Bundle data) {
        // Request code 1 is the one passed to ContactSelectionDialog.show for menu id 7. A
        // positive result is handed to the executor with the dialog's data.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            AppExecutors.executor.execute(
                    new ArgsRunnable(1, data));
        }
    }

    @Override
    public final void onItemAction(MenuEntry menuItem) {
        ContactEntry contact = this.getContact();
        if (contact == null) return;

        // Ids come from the contact menu built in onClick and the copy entry built in onLongClick.
        // The title entry's -1 and any unknown id fall through with no effect.
        long id = menuItem.id;
        if (id == 6L) {
            FragmentActivity host = this.requireActivity();
            AccountUtils.showContactActions(host, contact, null);
        } else if (id == 5L) {
            AppExecutors.executor.execute(
                    new ActionRunnable(9, this, contact));
        } else if (id == 4L) {
            AppExecutors.executor.execute(
                    new TaskRunner(15, contact));
        } else if (id == 3L) {
            // Task 10 takes a list, so the single contact is wrapped in one.
            MutableObjectList list = new MutableObjectList(1);
            list.add(contact);
            AppExecutors.executor.execute(
                    new TaskRunner(10, list));
        } else if (id == 7L) {
            MutableObjectList list = new MutableObjectList(1);
            list.add(contact);
            FragmentManager fm = this.getChildFragmentManager();
            BaseBundle args = this.getArguments();
            // Without arguments, the account stays null.
            Account account = null;
            if (args != null) {
                String accountType = args.getString("account_type");
                String accountName = args.getString("account_name");
                account = AccountUtils.makeAccount(accountType, accountName);
            }
            ContactSelectionDialog.show(fm, list, account, 1);
        } else {
            String displayName = contact.displayName;
            if (id == 2L) {
                FragmentManager fm = this.getParentFragmentManager();
                BaseBundle args = this.getArguments();
                // The call log gets the contact's lookup key and name, plus the number this card
                // was opened with, if any.
                String data = args != null ? args.getString("data1") : null;
                Bundle bundle = new Bundle(3);
                bundle.putString("lookup", contact.lookupKey);
                bundle.putString("display_name", displayName);
                bundle.putString("data1", data);
                // Opens the call log in the right pane, with a fade transition and the back stack
                // entry "FragmentCallLog3".
                Fragment callLog = new CallLogFragment();
                callLog.setArguments(bundle);
                FragmentTransaction ft = fm.beginTransaction();
                ft.setReorderingAllowed(true);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.replace(R.id.wrap_right, callLog, "FragmentCallLog3");
                ft.addToBackStack("FragmentCallLog3");
                // commitAllowingStateLoss lets the transaction run even after state was saved, at
                // the cost of losing it if that state is later restored.
                ft.commitAllowingStateLoss();
            } else if (id == 1L) {
                AccountUtils.copyToClipboard(displayName);
            } else if (id == 8L) {
                MutableObjectList items = contact.dataItems;
                int count = items._size;
                // A contact with no data items adds nothing; otherwise the first item's value is
                // passed to ContactIntents.addContact.
                if (count != 0) {
                    DataItem first = (DataItem) items.get(0);
                    String value = first.getValue();
                    FragmentActivity host = this.requireActivity();
                    ContactIntents.addContact(host, value);
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        // Clicks before the contact has loaded open no menu.
        ContactEntry contact = this.getContact();
        if (contact == null) return;

        // The menu is shown only for the top bar's title (it forwards its clicks here), and only
        // while the fragment is added.
        if (view.getId() == R.id.topbar && this.isAdded()) {
            ThemedPopupController popup = new ThemedPopupController(
                    this, view, AndroidCompat.buildContactMenu(contact), this);
            // Both popup paths store the popup and register this fragment for its dismissal.
            this.activePopup = popup;
            popup.dismissListener = this;
            popup.showPopup(0, 0);
        }
    }

    @Override
    public final void onDismiss() {
        // Drops the reference once the popup closes.
        this.activePopup = null;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Returns false, leaving the long press unhandled, when the fragment is not added, the
        // contact has not loaded or its name is empty.
        if (!this.isAdded()) return false;

        ContactEntry contact = this.getContact();
        if (contact == null) return false;

        String displayName = contact.displayName;
        if (displayName.length() == 0) return false;

        MutableObjectList items = new MutableObjectList(2);
        MenuEntry nameEntry = new MenuEntry(-1L,
                displayName, null);
        // The name entry is a title with id -1, so choosing it does nothing in onItemAction; only
        // the copy entry (id 1) acts.
        nameEntry.isTitle = true;
        items.add(nameEntry);

        MenuEntry copyEntry = new MenuEntry(1L,
                android.R.string.copy, null);
        copyEntry.iconRes = R.drawable.ic_action_m_file_duplication;
        items.add(copyEntry);

        ThemedPopupController popup = new ThemedPopupController(
                this, view, items, this);
        this.activePopup = popup;
        popup.dismissListener = this;
        popup.showPopup(0, 0);
        return true;
    }
}
