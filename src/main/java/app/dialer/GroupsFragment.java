package app.dialer;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;

import app.contacts.ui.AccountPickerDialog;
import app.contacts.ui.GroupEntry;
import app.contacts.ui.ItemDiffCallback;
import app.contacts.ui.TopBarFragment;
import app.selection.ui.DialogResultListener;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public final class GroupsFragment extends BaseListFragment implements View.OnClickListener, DialogResultListener, androidx.lifecycle.D_2, OnItemActionListener {

    /**
     * Keeps the user's visibility toggles in memory and writes them to the contacts provider only
     * when the model is cleared.
     */
    public static final class GroupsViewModel extends AsyncLoaderViewModel {
       public final ContentChangeObserver observer;
       public o.r_2 groups;

       public GroupsViewModel() {
           super();
           observer = new ContentChangeObserver(this, handler);
           MyApp.instance.getContentResolver()
                   .registerContentObserver(ContactsContract.Groups.CONTENT_URI, true, observer);
           scheduleLoad();
       }

       /**
        * On clear, every pending toggle is written in one batch: group rows get group_visible, and
        * ungrouped entries get a Settings row per account with ungrouped_visible.
        */
       @Override public void b() {
           super.b();
           MyApp.instance.getContentResolver().unregisterContentObserver(observer);
           int groupsCount;
           if (groups != null && (groupsCount = groups.b) != 0) {
               ArrayList<ContentProviderOperation> operations = new ArrayList<>(groupsCount);
               Object[] array = groups.a;
               for (int i = 0; i < groupsCount; ++i) {
                   GroupEntry entry = (GroupEntry) array[i];
                   if (entry.isUngrouped()) { // ungrouped
                       Account account = entry.account;
                       // An ungrouped entry without an account has no Settings row to write, so
                       // its toggle is dropped.
                       if (account != null) {
                           operations.add(ContentProviderOperation
                                   .newInsert(ContactsContract.Settings.CONTENT_URI)
                                   .withValue("account_name", account.name)
                                   .withValue("account_type", account.type)
                                   .withValue("ungrouped_visible", entry.visible ? 1 : 0)
                                   .build());
                       }
                   } else
                       operations.add(ContentProviderOperation
                               .newUpdate(ContactsContract.Groups.CONTENT_URI)
                               .withSelection("_id=" + entry.id, null)
                               .withValue("group_visible", entry.visible ? 1 : 0)
                               .build());
               }
               AccountUtils.applyBatch("com.android.contacts", operations);
           }
       }

       /**
        * Runs on every new load so pending toggles survive a reload of the list.
        */
       @Override public boolean shouldDispatch(Object oldData, Object newData) {
           o.r_2 list = (o.r_2) newData;
           if (groups != null)
               // Drop pending changes of groups that no longer exist and move the others to the new entries
               for (int i = groups.b - 1; i >= 0; --i) {
                   GroupEntry entry = (GroupEntry) groups.g(i);
                   int index = -1;
                   if (list != null) {
                       Object[] array = list.a;
                       for (int j = 0, count = list.b; j < count; ++j) {
                           GroupEntry otherEntry = (GroupEntry) array[j];
                           if (otherEntry.isSameGroup(entry)) {
                               index = j;
                               break;
                           }
                       }
                   }
                   // The group is gone from the new list, so its pending change is discarded.
                   if (index == -1)
                       groups.j(i);
                   else {
                       // The new entry takes the pending visibility and replaces the old one, so
                       // the saved change and the displayed row are the same object.
                       GroupEntry otherEntry = (GroupEntry) list.g(index);
                       otherEntry.visible = entry.visible;
                       groups.k(i, otherEntry);
                   }
               }
           return true;
       }

       /**
        * Builds one entry per contact group, then adds an ungrouped entry for each account that
        * has neither a group nor an earlier entry.
        */
       @Override public Object loadInBackground(CancellationSignal signal) {
           o.f_2 autoSyncAccounts = AccountUtils.queryAccounts(ContactsContract.Settings.CONTENT_URI, signal);
           Set accounts = AccountUtils.getAccountSet();
           // Publishes the fresh account set for other readers before the groups are built.
           AccountHolder.accounts = accounts;
           autoSyncAccounts.addAll(accounts);

           o.r_2 contactGroups = AccountUtils.buildGroupEntries(AccountUtils.queryGroups(false, signal), false);
           // Sized for the worst case where every account needs its own extra entry.
           final o.r_2 result = new o.r_2(contactGroups.b + autoSyncAccounts.d);
           result.c(contactGroups);

           o.a_2 iterator = new o.a_2(autoSyncAccounts);
           while (iterator.hasNext()) {
                Account account = (Account) iterator.next();
                Object[] array = result.a;
                int index = -1;
                for (int i = 0, count = result.b; i < count; ++i)
                    if (v2.g.a(((GroupEntry) array[i]).account, account)) {
                        index = i;
                        break;
                    }
               // Accounts already represented by a group entry get no ungrouped entry of their
               // own.
               if (index == -1) {
                   GroupEntry entry = new GroupEntry(account, true);
                   // Entries with flag 16 go through a(entry), all others through b(entry), which
                   // changes where they fall in the list.
                   if (AccountUtils.hasFlag(entry.flags, 16))
                       result.a(entry);
                   else
                       result.b(entry);
               }
           }
           return result;
       }

       /**
        * A second toggle of the same entry cancels the first, so groups holds only entries whose
        * visibility differs from what was loaded.
        */
       public void toggleGroup(GroupEntry entry) {
           if (groups == null)
               groups = new o.r_2(((o.r_2) observerHelper.d()).b);
           o.r_2 list = groups;
           int index = list.h(entry);
           if (index >= 0)
               list.j(index);
           else
               groups.b(entry);
       }
   }

   public final ChoiceListAdapter adapter = new ChoiceListAdapter(this);

   @Override public void F(Bundle savedInstanceState) {
       final GroupsViewModel viewModel = getViewModel();
       // The view model is obtained before super.F so it exists as soon as the fragment is
       // created.
       super.F(savedInstanceState);
       viewModel.observerHelper.e(this, this);
   }

   @Override public void Q(View view, Bundle savedInstanceState) {
       TopBarFragment topBar = (TopBarFragment) t()
               .C("FragmentTopBar");
       topBar.setTitleRes(R.string.contactListFilterCustom);
       topBar.setActionListener(this, v());

       topBar.attachRecyclerView(recyclerView, v());
       recyclerView.setAdapter(adapter);
       // Reuses data loaded before the view was recreated instead of waiting for the next
       // dispatch.
       o.r_2 list = (o.r_2) getViewModel().observerHelper.d();
       if (list != null) {
           o.r_2 items = adapter.items;
           // Skips the diff when the adapter already shows this same list instance.
           if (list != items) {
               ItemDiffCallback diffCallback = adapter.diffCallback;
               diffCallback.oldItems = items;
               diffCallback.newItems = list;
               adapter.items = list;
               j0.t_2.a(diffCallback, false)
                       .a(adapter);
           }
       }
   }

    @Override public void onClick(View view) {
        // The menu only opens while B() is true.
        if (view.getId() == 2131362080 && B()) {
            o.r_2 entries = new o.r_2(3);
            // Make all groups visible
            MenuEntry entry = new MenuEntry(4, R.string.menuGroupsMakeVisible, null);
            entry.iconRes = R.drawable.ic_done_not_shadowed_24dp;
            entries.b(entry);
            // Add an account
            entry = new MenuEntry(0, R.string.contactGroupMSGroupAdd, null);
            entry.iconRes = R.drawable.ic_menu_add_account_sh_24dp;
            entries.b(entry);
            // Create a group
            entry = new MenuEntry(1, R.string.menuCreateGroup, null);
            entry.iconRes = R.drawable.ic_baseline_group_add_24;
            entries.b(entry);

            ItemPopup popup = new ItemPopup(this, view, entries, this);
            popup.show(0, 0);
        }
    }

    @Override public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        // Only a positive result for request 1 starts the background task.
        if (requestCode == 1 && resultCode == -1) {
            AppExecutors.executor.execute(new BundleTask(0, arguments));
        }
    }

    @Override public void onItemAction(MenuEntry entry) {
        long action = entry.id;
        if (action == 1) {
            b0.Q_2 fm = t();
            new AccountPickerDialog().e0(fm, "DlgFragmentCreateGroup");
        } else if (action == 0) {
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT_SETTINGS);
            // Sets the flags for the account settings screen, which is started from the
            // application context.
            intent.setFlags(0x10080000);
            AccountUtils.startActivitySafely(MyApp.instance, intent);
        } else if (action == 4) {
            o.r_2 items = adapter.items;
            GroupEntry entry2;
            // Each hidden entry is shown, its row redrawn, and the change recorded as a pending
            // toggle.
            for (int i = 0, count = items.b; i < count; ++i) {
                entry2 = (GroupEntry) items.a[i];
                if (!entry2.visible) {
                    entry2.visible = true;
                    adapter.b.c(i, 1, Collections.EMPTY_LIST);
                    adapter.host.getViewModel().toggleGroup(entry2);
                }
            }
        }
    }

    @Override public void m(Object data) {
        // Applies the loaded group list to the adapter
        o.r_2 list = (o.r_2) data;
        // A null load is shown as the shared empty list so the adapter never holds null.
        if (list == null)
            list = o.s_2.b;
        o.r_2 items = adapter.items;
        if (list != items) {
            ItemDiffCallback diffCallback = adapter.diffCallback;
            diffCallback.oldItems = items;
            diffCallback.newItems = list;
            adapter.items = list;
            j0.t_2.a(diffCallback, false)
                    .a(adapter);
        }
    }

    public GroupsViewModel getViewModel() {
        androidx.lifecycle.Z_2 store = f();
        androidx.lifecycle.Y_2 factory = r();
        e0.c_2 extras = a();
        // Uses the default key format so this returns the same instance as a standard
        // ViewModelProvider lookup for this class.
        E0.m_2 provider = new E0.m_2(store, factory, extras, 12);
        v2.d_2 modelClass = v2.n_2.a(GroupsViewModel.class);
        String qualifiedName = modelClass.b();
        // Classes without a qualified name cannot form a unique key.
        if (qualifiedName == null)
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        return (GroupsViewModel) provider
                .o(modelClass, "androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName));
    }
}
