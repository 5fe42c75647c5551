/*
 * Lists contact groups and per-account entries as a checklist of visibility choices and writes the
 * user's choices back to the contacts provider. The nested view model loads the entries on a
 * background thread, reloads when the provider's groups change, and publishes the list through
 * liveData; the fragment observes that list and diffs each new one into the adapter. A row tap, a
 * menu action or a hide-group dialog result flips an entry's visible flag and records the entry
 * through toggleGroup. The recorded entries are carried across reloads in shouldDispatch and are
 * written back as one batch when the view model is cleared.
 */
package app.dialer;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;

import androidx.collection.ArraySet;
import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProvider.Factory;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;
import androidx.recyclerview.widget.DiffUtil;

import app.contacts.ui.CreateGroupDialog;
import app.contacts.ui.GroupEntry;
import app.contacts.ui.ItemDiffCallback;
import app.contacts.ui.TopBarFragment;
import app.selection.ui.DialogResultListener;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * Serves as the adapter's host, the popup menu's item listener, the dialog result listener and the
 * observer of the view model's list.
 */
public final class GroupsFragment extends BaseListFragment implements View.OnClickListener, DialogResultListener, Observer, OnItemActionListener {

    /**
     * Lives in the fragment's ViewModelStore, so the loaded list and the recorded choices survive
     * view recreation until the fragment is finally destroyed.
     */
    public static final class GroupsViewModel extends AsyncLoaderViewModel {
       /**
        * Registered in the constructor and unregistered in onCleared, so its registration lasts
        * exactly as long as the view model.
        */
       public final ContentChangeObserver observer;
       /**
        * Entries whose visibility differs from what the provider holds; null until the first
        * toggle, and emptied again if every change is undone.
        */
       public MutableObjectList groups;

       public GroupsViewModel() {
           super();
           observer = new ContentChangeObserver(this, handler);
           MyApp.instance.getContentResolver()
                   .registerContentObserver(ContactsContract.Groups.CONTENT_URI, true, observer);
           // Uses scheduleLoad rather than requestLoad, so loading starts at construction even
           // before anything observes liveData; minInterval is never set here, so the load runs at
           // once on the executor.
           scheduleLoad();
       }

       /**
        * super.onCleared runs first so no load is still pending, and the observer is removed
        * before writing so this view model's own batch cannot trigger a reload.
        */
       @Override public void onCleared() {
           super.onCleared();
           MyApp.instance.getContentResolver().unregisterContentObserver(observer);
           int groupsCount;
           // Nothing is written when no choice was recorded or when every recorded change was
           // undone.
           if (groups != null && (groupsCount = groups._size) != 0) {
               ArrayList<ContentProviderOperation> operations = new ArrayList<>(groupsCount);
               Object[] array = groups.content;
               for (int i = 0; i < groupsCount; ++i) {
                   GroupEntry entry = (GroupEntry) array[i];
                   // Account-level entries store visibility in the account's Settings row as
                   // ungrouped_visible, while group entries update group_visible on their Groups
                   // row, selected by _id.
                   if (entry.isAccountLevel()) { // ungrouped
                       Account account = entry.account;
                       // An account-level entry without an account has no Settings row to address,
                       // so it is skipped.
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
                               .withSelection("_id=" + entry.groupId, null)
                               .withValue("group_visible", entry.visible ? 1 : 0)
                               .build());
               }
               // All changes go out as a single batch to the contacts authority, so they are
               // applied together.
               AccountUtils.applyBatch("com.android.contacts", operations);
           }
       }

       /**
        * Runs before each new list is dispatched. Every recorded entry is matched by key against
        * the new list: with no match it is dropped, otherwise its visible flag is copied onto the
        * new entry, which replaces it. Example: recorded [A, B] and a new list holding only A2
        * with A2.sameKeyAs(A): B is removed at i = 1, then A2.visible = A.visible and the records
        * become [A2]. A null list drops every record.
        */
       @Override public boolean shouldDispatch(Object oldData, Object newData) {
           ObjectList list = (ObjectList) newData;
           if (groups != null)
               // Drop pending changes of groups that no longer exist and move the others to the new entries
               for (int i = groups._size - 1; i >= 0; --i) {
                   GroupEntry entry = (GroupEntry) groups.get(i);
                   int index = -1;
                   if (list != null) {
                       Object[] array = list.content;
                       for (int j = 0, count = list._size; j < count; ++j) {
                           GroupEntry otherEntry = (GroupEntry) array[j];
                           if (otherEntry.sameKeyAs(entry)) {
                               index = j;
                               break;
                           }
                       }
                   }
                   if (index == -1)
                       groups.removeAt(i);
                   else {
                       GroupEntry otherEntry = (GroupEntry) list.get(index);
                       otherEntry.visible = entry.visible;
                       // Replacing the record keeps later toggles, which compare by indexOf, and
                       // the final write aimed at the entry objects the adapter now shows.
                       groups.set(i, otherEntry);
                   }
               }
           return true;
       }

       /**
        * Accounts are gathered from the Settings table plus the current account set, which is also
        * published to AccountHolder.accounts. Group entries come first; then each account that no
        * entry in the result refers to yet gets its own entry.
        */
       @Override public Object loadInBackground(CancellationSignal signal) {
           ArraySet allAccounts = AccountUtils.queryAccounts(ContactsContract.Settings.CONTENT_URI, signal);
           Set accounts = AccountUtils.getAccountSet();
           AccountHolder.accounts = accounts;
           allAccounts.addAll(accounts);

           MutableObjectList contactGroups = AccountUtils.buildGroupEntries(AccountUtils.queryGroups(false, signal), false);
           // Sized for the largest case, where every account needs an entry of its own.
           final MutableObjectList result = new MutableObjectList(contactGroups._size + allAccounts.size());
           result.addAll(contactGroups);

           Iterator iterator = allAccounts.iterator();
           while (iterator.hasNext()) {
                Account account = (Account) iterator.next();
                Object[] array = result.content;
                int index = -1;
                for (int i = 0, count = result._size; i < count; ++i)
                    if (Intrinsics.areEqual(((GroupEntry) array[i]).account, account)) {
                        index = i;
                        break;
                    }
               if (index == -1) {
                   GroupEntry entry = new GroupEntry(account, true);
                   // Entries with flag 16 (local accounts) go first, all others at the end.
                   if (AccountUtils.hasFlag(entry.flags, 16))
                       result.add(0, entry);
                   else
                       result.add(entry);
               }
           }
           return result;
       }

       /**
        * Acts as a toggle on the records: a second toggle of the same entry removes it, since its
        * visibility is then back to the stored value. Creating the list reads the size of
        * liveData's current value, so a list must already be loaded.
        */
       public void toggleGroup(GroupEntry entry) {
           if (groups == null)
               groups = new MutableObjectList(((ObjectList) liveData.getValue())._size);
           MutableObjectList list = groups;
           int index = list.indexOf(entry);
           if (index >= 0)
               list.removeAt(index);
           else
               groups.add(entry);
       }
   }

   /**
    * Built with this fragment as host; it outlives each view and is reattached in onViewCreated.
    */
   public final ChoiceListAdapter adapter = new ChoiceListAdapter(this);

   @Override public void onCreate(Bundle savedInstanceState) {
       final GroupsViewModel viewModel = getViewModel();
       // The view model is obtained before super.onCreate so it exists as soon as the fragment is
       // created.
       super.onCreate(savedInstanceState);
       // Observes with the fragment as lifecycle owner, not the view's, so the adapter, which
       // outlives the view, keeps receiving lists.
       viewModel.liveData.observe(this, this);
   }

   @Override public void onViewCreated(View view, Bundle savedInstanceState) {
       // The top bar is found by tag in the parent fragment manager, so it has to be added there
       // before this view is created.
       TopBarFragment topBar = (TopBarFragment) getParentFragmentManager()
               .findFragmentByTag("FragmentTopBar");
       topBar.setTitleRes(R.string.contactListFilterCustom);
       topBar.bindClickListener(this, getViewLifecycleOwner());

       topBar.bindRecyclerScroll(recyclerView, getViewLifecycleOwner());
       recyclerView.setAdapter(adapter);
       // Applies the current list at once, so a recreated view shows rows without waiting for the
       // next dispatch; unlike onChanged, a null value is left alone.
       ObjectList list = (ObjectList) getViewModel().liveData.getValue();
       if (list != null) {
           ObjectList items = adapter.items;
           // The same list object is skipped, since diffing it against itself would find nothing.
           if (list != items) {
               ItemDiffCallback diffCallback = adapter.diffCallback;
               diffCallback.oldItems = items;
               diffCallback.newItems = list;
               adapter.items = list;
               DiffUtil.calculateDiff(diffCallback, false)
                       .dispatchUpdatesTo(adapter);
           }
       }
   }

    @Override public void onClick(View view) {
        // The menu only opens while the fragment is added.
        if (view.getId() == R.id.topbar && isAdded()) {
            // Menu ids 4, 0 and 1 are the action codes that onItemAction switches on.
            MutableObjectList entries = new MutableObjectList(3);
            // Make all groups visible
            MenuEntry entry = new MenuEntry(4, R.string.menuGroupsMakeVisible, null);
            entry.iconRes = R.drawable.ic_done_not_shadowed_24dp;
            entries.add(entry);
            // Add an account
            entry = new MenuEntry(0, R.string.contactGroupMSGroupAdd, null);
            entry.iconRes = R.drawable.ic_menu_add_account_sh_24dp;
            entries.add(entry);
            // Create a group
            entry = new MenuEntry(1, R.string.menuCreateGroup, null);
            entry.iconRes = R.drawable.ic_baseline_group_add_24;
            entries.add(entry);

            ThemedPopupController popup = new ThemedPopupController(this, view, entries, this);
            popup.showPopup(0, 0);
        }
    }

    @Override public void onDialogResult(int requestCode, int resultCode, Bundle arguments) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Request code 1 is the create-group dialog; its arguments go to a runnable on the
            // background executor.
            AppExecutors.executor.execute(new ArgsRunnable(0, arguments));
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // Hiding a group unchecks its row, as a tap on a checked row would.
            long groupId = arguments.getBundle("ARG_DATA").getLong("ARG_GROUP_ID");
            ObjectList items = adapter.items;
            // No break after a match: every visible non-account entry with that group id is
            // unchecked.
            for (int i = 0, count = items._size; i < count; ++i) {
                GroupEntry entry = (GroupEntry) items.content[i];
                if (!entry.isAccountLevel() && entry.groupId == groupId && entry.visible) {
                    entry.visible = false;
                    adapter.notifyItemRangeChanged(i, 1, Collections.EMPTY_LIST);
                    // If the entry was recorded as shown earlier, this removes the record again,
                    // since hiding restores the stored state.
                    getViewModel().toggleGroup(entry);
                }
            }
        }
    }

    @Override public void onItemAction(MenuEntry entry) {
        long action = entry.id;
        // 1 opens the create-group dialog, 0 opens the system add-account screen in a new task,
        // and 4 makes all hidden entries visible.
        if (action == 1) {
            FragmentManager fm = getParentFragmentManager();
            new CreateGroupDialog().show(fm, "DlgFragmentCreateGroup");
        } else if (action == 0) {
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            AccountUtils.startActivitySafely(MyApp.instance, intent);
        } else if (action == 4) {
            ObjectList items = adapter.items;
            GroupEntry group;
            for (int i = 0, count = items._size; i < count; ++i) {
                group = (GroupEntry) items.content[i];
                // Only hidden entries are toggled, so entries that are already visible keep their
                // records unchanged.
                if (!group.visible) {
                    group.visible = true;
                    adapter.notifyItemRangeChanged(i, 1, Collections.EMPTY_LIST);
                    adapter.host.getViewModel().toggleGroup(group);
                }
            }
        }
    }

    @Override public void onChanged(Object data) {
        // Applies the loaded group list to the adapter
        ObjectList list = (ObjectList) data;
        // A null value becomes an empty list, so the diff removes every row.
        if (list == null)
            list = ObjectListKt.emptyObjectList();
        ObjectList items = adapter.items;
        if (list != items) {
            ItemDiffCallback diffCallback = adapter.diffCallback;
            diffCallback.oldItems = items;
            diffCallback.newItems = list;
            adapter.items = list;
            DiffUtil.calculateDiff(diffCallback, false)
                    .dispatchUpdatesTo(adapter);
        }
    }

    /**
     * Builds a provider on each call, but against the fragment's own store and under the key
     * ViewModelProvider.get(Class) uses by default, so every call returns the same instance,
     * created with the default factory the first time.
     */
    public GroupsViewModel getViewModel() {
        ViewModelStore store = getViewModelStore();
        Factory factory = getDefaultViewModelProviderFactory();
        CreationExtras extras = getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(GroupsViewModel.class);
        String qualifiedName = modelClass.getQualifiedName();
        // The qualified name is required to form the key; a local or anonymous class would have
        // none.
        if (qualifiedName == null)
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        return (GroupsViewModel) provider
                .get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(qualifiedName), modelClass);
    }
}
