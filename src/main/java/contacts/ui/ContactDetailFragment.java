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
import app.selection.ui.ContactSelectionDialog;
import app.selection.ui.DialogResultListener;
import app.selection.ui.EdgeSwipeInterceptor;
import app.selection.ui.ThemedActivity;
import app.tasks.TaskRunner;
import app.widget.decor.EdgeShadowDecoration;

import actions.ActionRunnable;

import compat.AndroidCompat;

import E0.m_2;

import results.ResultCallback;

import b0.Q_2;
import b0.a_2;
import b0.r_2;
import b0.y_2;

import intents.ContactIntents;

import v2.n_2;

import j0.f0_2;

import o.s_2;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;
import zendevex.zendevex.contactCard.BehaviorContactCard;
import zendevex.zendevex.contactCard.BehaviorContactCardHeader;
import zendevex.zendevex.views.themed.ContactImageView;

import android.accounts.Account;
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

import androidx.lifecycle.Y_2;
import androidx.lifecycle.Z_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Contact detail fragment showing contact information,
 * actions, and supporting tablet and phone layouts.
 */
public final class ContactDetailFragment extends y_2
        implements View.OnClickListener,
        View.OnLongClickListener,
        OnItemActionListener,
        DialogResultListener,
        PopupWindow.OnDismissListener {

    public ThemedPopupController activePopup;
    public RecyclerView recyclerView;
    public ContactImageView contactImage;
    public View touchOverlay;
    public GestureDetector gestureDetector;
    public BehaviorContactCard contactCard;
    public BehaviorContactCardHeader cardHeader;
    public final MultiTypeAdapter contactsAdapter;
    public final ObserverAdapter contactChangeListener;
    public final r_2 pickerLauncher;

    public ContactDetailFragment() {
        // The adapter starts with an empty item list until the view model delivers a contact.
        super(2131558445);
        MultiTypeAdapter contactsAdapter = new MultiTypeAdapter(1);
        contactsAdapter.setup();
        contactsAdapter.items = s_2.b;
        this.contactsAdapter = contactsAdapter;
        this.contactChangeListener = new ObserverAdapter(3, this);
        ResultCallback callback = new ResultCallback(11, this);
        this.pickerLauncher = (r_2) T(new ResultContracts(3), callback);
    }

    @Override
    public final void F(Bundle savedInstanceState) {
        Z_2 _state = f();
        Y_2 _factory = r();
        e0.c_2 _extras = a();
        m_2 factory = new m_2(_state, _factory, _extras, 12);
        v2.d_2 ref = n_2.a(ContactDataViewModel.class);
        String key = ref.b();
        if (key == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        ContactDataViewModel vm = (ContactDataViewModel) factory
                .o(ref, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + key);

        Bundle bundle = this.W();
        // Observers and the load are reset only when a different arguments bundle arrives.
        // Recreating the fragment with the same bundle keeps the running state.
        if (bundle != vm.arguments) {
            boolean oldObserving = vm.observingContacts;
            // The call log is observed only for a positive "_id"; registration changes only when
            // that flag flips.
            boolean shouldObserve = bundle.getLong("_id") > 0L;
            vm.observingContacts = shouldObserve;

            if (oldObserving != shouldObserve) {
                if (shouldObserve) {
                    MyApp.b.getContentResolver()
                            .registerContentObserver(
                                    CallLog.CONTENT_URI, true, vm.contactObserver);
                } else {
                    MyApp.b.getContentResolver()
                            .unregisterContentObserver(vm.contactObserver);
                }
            }
            // The contacts observer is registered once, on the first arguments.
            // ContactDataViewModel.b() relies on this when it unregisters.
            if (vm.arguments == null) {
                MyApp.b.getContentResolver()
                        .registerContentObserver(
                                ContactsContract.Contacts.CONTENT_URI,
                                true,
                                vm.contactObserver);
            }

            SharedPreferences prefs = AppSettings.getPreferences();
            prefs.registerOnSharedPreferenceChangeListener(vm);

            vm.arguments = bundle;
            vm.scheduleLoad();
        }

        super.F(savedInstanceState);
        vm.observerHelper.e(this, this.contactChangeListener);
    }

    @Override
    public final void I() {
        this.F = true;
        if (!AccountUtils.isTabletLayout(this.X())) {
            View rv = this.recyclerView;
            if (rv != null) {
                float ty = rv.getTranslationY();
                this.W().putFloat("Y_LIST_POS", ty);
            }
        }
        // The adapter and shared pool are detached so that the activity-wide pool does not hold
        // this fragment's views.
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
    public final void N(Bundle bundle) {
        if (!AccountUtils.isTabletLayout(this.X())) {
            View rv = this.recyclerView;
            if (rv != null) {
                float ty = rv.getTranslationY();
                this.W().putFloat("Y_LIST_POS", ty);
            }
        }
    }

    @Override
    public final void Q(View view, Bundle savedInstanceState) {
        TopBarFragment topBar =
                (TopBarFragment) t().C("FragmentTopBar");
        topBar.bindClickListener(this, v());
        b0.Z_2 host = v();
        topBar.longClickListener = this;
        View titleView = topBar.titleView;
        if (titleView != null) {
            titleView.setOnLongClickListener(this);
        }
        host.k().a(new LifecycleCallbackAdapter(topBar, this));
        this.contactImage = view.findViewById(R.id.contact_image);

        float rounding = u()
                .getDimension(2131165337);
        this.contactImage.setForceOutlineRound(rounding);

        this.recyclerView = view.findViewById(R.id.ch_contactview_rv);
        this.recyclerView.setLayoutManager(new LinearLayoutManager());

        ThemedActivity themedActivity =
                (ThemedActivity) view.getContext();
        // One pool is shared per activity and created once, with up to 14 recycled views for view
        // type 0.
        if (themedActivity.secondaryCache == null) {
            f0_2 pool = new f0_2();
            pool.e(0, 14);
            themedActivity.secondaryCache = pool;
        }
        this.recyclerView.setRecycledViewPool(
                themedActivity.secondaryCache);
        this.recyclerView.setAdapter(this.contactsAdapter);
        this.recyclerView.q(new EdgeSwipeInterceptor());

        // Tablet layouts scroll the list normally under the top bar. Phone layouts move the list
        // with a touch overlay and card behaviors.
        if (AccountUtils.isTabletLayout(view.getContext())) {
            this.recyclerView.p(
                    new EdgeShadowDecoration(0, 0.0F));
            topBar.bindRecyclerScroll(
                    this.recyclerView, v());
        } else {
            this.recyclerView.p(
                    new EdgeShadowDecoration(3, 0.0F));
            this.touchOverlay = view.findViewById(
                    R.id.ch_touch_overlay);

            // The gesture detector is kept across view recreation and built only once.
            GestureDetector gd = this.gestureDetector;
            if (gd == null) {
                Context ctx = view.getContext();
                ListFlingListener listener =
                        new ListFlingListener(this);
                gd = new GestureDetector(ctx, listener);
                this.gestureDetector = gd;
            }
            View overlay = this.touchOverlay;
            FragmentTouchListener touchListener =
                    new FragmentTouchListener(this);
            overlay.setOnTouchListener(touchListener);

            Bundle args = this.W();
            float savedY = args.getFloat(
                    "Y_LIST_POS", -1.0F);
            // -1 means no offset was saved. A non-zero offset also posts a task for after layout.
            if (savedY != -1.0F) {
                this.recyclerView.setTranslationY(savedY);
                if (savedY != 0.0F) {
                    this.recyclerView.post(
                            new TaskRunner(16, this.recyclerView));
                }
            }

            // The card behaviors are created once per fragment instance; the behavior is
            // registered with the host lifecycle at the same time.
            if (this.contactCard == null) {
                b0.Z_2 owner =
                        this.v();
                BehaviorContactCard card =
                        new BehaviorContactCard();
                card.offset = 0.0F;
                owner.k().a(card);
                this.contactCard = card;

                Resources res =
                        view.getResources();
                BehaviorContactCardHeader header =
                        new BehaviorContactCardHeader(res);
                this.cardHeader = header;
            }

            y.d_2 listLp =
                    (y.d_2)
                            this.recyclerView.getLayoutParams();
            BehaviorContactCard contactCard =
                    this.contactCard;
            // Layout params are updated only when the behavior differs, avoiding a redundant
            // change flag.
            if (listLp.a != contactCard) {
                listLp.a = contactCard;
                listLp.b = true;
            }

            y.d_2 imageLp =
                    (y.d_2)
                            this.contactImage.getLayoutParams();
            BehaviorContactCardHeader cardHeader =
                    this.cardHeader;
            if (imageLp.a != cardHeader) {
                imageLp.a = cardHeader;
                imageLp.b = true;
            }
        }

        Z_2 _state = f();
        Y_2 _factory = r();
        e0.c_2 _extras = a();
        m_2 factory = new m_2(_state, _factory, _extras, 12);
        v2.d_2 ref = n_2.a(ContactDataViewModel.class);
        String key = ref.b();
        if (key == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        ContactDataViewModel vm = (ContactDataViewModel) factory
                .o(ref, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + key);

        ContactEntry contact =
                (ContactEntry) vm.observerHelper.d();
        // Before the first load finishes, the title and image come from the launch arguments. The
        // photo is requested by lookup key only when "photo_id" is set.
        if (contact == null) {
            Bundle args =
                    this.W();
            String lookupKey = args.getString("lookup");
            if (lookupKey != null) {
                boolean photoId = args.getBoolean("photo_id");
                ContactImageView img = this.contactImage;
                String source = photoId ? lookupKey : null;
                img.bindImage(source, lookupKey, 3);
            }
            String name = args.getString("display_name");
            topBar.setTitle(name, false);
        } else {
            String displayName = contact.getDisplayName();
            topBar.setTitle(displayName, false);
            this.contactImage.setFromContact(contact);
        }
    }

    public final ContactEntry getContact() {
        Z_2 _state = f();
        Y_2 _factory = r();
        e0.c_2 _extras = a();
        m_2 factory = new m_2(_state, _factory, _extras, 12);
        v2.d_2 ref = n_2.a(ContactDataViewModel.class);
        String key = ref.b();
        if (key == null) {
            throw new IllegalArgumentException(
                    "Local and anonymous classes can not be ViewModels");
        }
        ContactDataViewModel vm = (ContactDataViewModel) factory
                .o(ref, "androidx.lifecycle.ViewModelProvider.DefaultKey:" + key);
        return (ContactEntry) vm.observerHelper.d();
    }

    @Override
    public final void onDialogResult(int requestCode, int resultCode, Bundle data) {
        // Request code 1 matches the ContactSelectionDialog shown for menu id 7; -1 is RESULT_OK.
        if (requestCode == 1 && resultCode == -1) {
            AppExecutors.executor.execute(
                    new ArgsRunnable(1, data));
        }
    }

    @Override
    public final void onItemAction(MenuEntry menuItem) {
        ContactEntry contact = this.getContact();
        if (contact == null) return;

        // Ids come from the contact icon menu and from the long-press menu, where 1 is copy. An
        // unknown id does nothing.
        long id = menuItem.id;
        if (id == 6L) {
            b0.B_2 host = this.V();
            AccountUtils.showContactActions(host, contact, null);
        } else if (id == 5L) {
            AppExecutors.executor.execute(
                    new ActionRunnable(9, this, contact));
        } else if (id == 4L) {
            AppExecutors.executor.execute(
                    new TaskRunner(15, contact));
        } else if (id == 3L) {
            o.r_2 list = new o.r_2(1);
            list.b(contact);
            AppExecutors.executor.execute(
                    new TaskRunner(10, list));
        } else if (id == 7L) {
            o.r_2 list = new o.r_2(1);
            list.b(contact);
            Q_2 fm = this.q();
            BaseBundle args = this.g_2;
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
                Q_2 fm = this.t();
                BaseBundle args = this.g_2;
                String data = args != null ? args.getString("data1") : null;
                Bundle bundle = new Bundle(3);
                String lookup = contact.lookupKey;
                bundle.putString("lookup", lookup);
                bundle.putString("display_name", displayName);
                bundle.putString("data1", data);
                // Opens the call log in the right pane, with a fade transition (4099) and the back
                // stack entry "FragmentCallLog3".
                y_2 callLog = new CallLogFragment();
                callLog.a0(bundle);
                a_2 ft = new a_2(fm);
                ft.p = true;
                ft.f = 4099;
                ft.j(R.id.wrap_right, callLog, "FragmentCallLog3");
                ft.c("FragmentCallLog3");
                ft.g(true, true);
            } else if (id == 1L) {
                AccountUtils.copyToClipboard(displayName);
            } else if (id == 8L) {
                o.r_2 items = contact.dataItems;
                int count = items.b;
                // Opens the first data value only when the contact has at least one item.
                if (count != 0) {
                    DataItem first = (DataItem) items.g(0);
                    String value = first.getValue();
                    b0.B_2 host = this.V();
                    ContactIntents.openValue(host, value);
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        ContactEntry contact = this.getContact();
        if (contact == null) return;

        // The menu is shown only for the contact icon, and only while this.B() holds.
        if (view.getId() == R.id.contact_icon && this.B()) {
            ThemedPopupController popup = new ThemedPopupController(
                    this, view, AndroidCompat.buildContactMenu(contact), this);
            // The popup is kept until onDismiss clears it.
            this.activePopup = popup;
            popup.savedListener = this;
            popup.showPopup(0, 0);
        }
    }

    @Override
    public final void onDismiss() {
        this.activePopup = null;
    }

    @Override
    public final boolean onLongClick(View view) {
        if (!this.B()) return false;

        ContactEntry contact = this.getContact();
        if (contact == null) return false;

        String displayName = contact.displayName;
        // An empty name produces no menu, and the long press is left unhandled.
        if (displayName.length() == 0) return false;

        o.r_2 items = new o.r_2(2);
        // Header id -1 has no branch in onItemAction, so selecting it does nothing.
        MenuEntry nameEntry = new MenuEntry(-1L,
                displayName, null);
        nameEntry.isHeader = true;
        items.b(nameEntry);

        MenuEntry copyEntry = new MenuEntry(1L,
                android.R.string.copy, null);
        copyEntry.iconRes = 2131230822;
        items.b(copyEntry);

        ThemedPopupController popup = new ThemedPopupController(
                this, view, items, this);
        this.activePopup = popup;
        popup.savedListener = this;
        popup.showPopup(0, 0);
        return true;
    }
}
