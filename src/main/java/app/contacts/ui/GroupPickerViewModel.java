/*
 * Holds the contact group chosen in the picker and the entry of the group the list currently
 * shows, scoped to an activity through create. When saving the last group is enabled, the
 * constructor restores the group id and its account from preferences, and otherwise starts from a
 * default GroupKey. The initial key goes into a GuardedLiveData together with a GroupGuard that
 * points back to this model. updateGroup publishes a new key only when it differs from the current
 * one, so observers are not re-run for the same group.
 */
package app.contacts.ui;

import common.GroupGuard;

import app.dialer.AppSettings;
import app.dialer.GuardedLiveData;

import android.accounts.Account;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class GroupPickerViewModel extends ViewModel {
    /**
     * Starts with the restored or default key and carries the GroupGuard set up in the
     * constructor.
     */
    public final GuardedLiveData selected;
    /** The entry (title, flags) of the group the contact list shows, once the list has loaded it. */
    public final MutableLiveData shown = new MutableLiveData();

    public GroupPickerViewModel() {
        GroupKey group;
        if (!AppSettings.isSaveLastGroup()) {
            group = new GroupKey();
        } else {
            // -2 means that no group has been saved yet
            long id = AppSettings.getPreferences().getLong("SaveLastGroupData2", -2L);
            // The stored -2 sentinel falls back to the same default key used when saving is off.
            if (id == -2L) {
                group = new GroupKey();
            } else {
                String accountName = AppSettings.getPreferences().getString("SaveLastGroupAccountName2", null);
                String accountType = AppSettings.getPreferences().getString("SaveLastGroupAccountType2", null);
                Account account;
                // An account is rebuilt only when both its name and type were saved; otherwise the
                // group keeps a null account.
                if (accountName != null && accountType != null) {
                    account = new Account(accountName, accountType);
                } else {
                    account = null;
                }
                group = new GroupKey(id, account);
            }
        }
        selected = new GuardedLiveData(group);
        GroupGuard guard = new GroupGuard();
        guard.owner = this;
        guard.group = group;
        selected.guard = guard;
    }

    public static GroupPickerViewModel create(FragmentActivity host) {
        ViewModelStore store = host.getViewModelStore();
        ViewModelProvider.Factory factory = host.getDefaultViewModelProviderFactory();
        CreationExtras extras = host.getDefaultViewModelCreationExtras();
        ViewModelProvider provider = new ViewModelProvider(store, factory, extras);
        KClass modelClass = Reflection.getOrCreateKotlinClass(GroupPickerViewModel.class);
        String canonicalName = modelClass.getQualifiedName();
        // getQualifiedName is null for local and anonymous classes, which cannot serve as a
        // provider key.
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // The key matches the default key ViewModelProvider uses for a class, so every caller
        // using this activity's store gets the same instance.
        return (GroupPickerViewModel) provider.get("androidx.lifecycle.ViewModelProvider.DefaultKey:".concat(canonicalName), modelClass);
    }

    public final void setShownGroup(GroupEntry group) {
        this.shown.setValue(group);
    }

    public final void updateGroup(GroupKey group) {
        GuardedLiveData liveData = this.selected;
        GroupKey current = (GroupKey) liveData.getValue();
        // Keys that compare equal through sameKeyAs leave the live data untouched, avoiding a
        // redundant notification.
        if (!group.sameKeyAs(current)) {
            liveData.setValue(group);
        }
    }
}
