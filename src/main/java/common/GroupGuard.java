package common;

import android.content.SharedPreferences;

import app.contacts.ui.GroupKey;
import app.contacts.ui.GroupPickerViewModel;
import app.dialer.AppSettings;
import app.dialer.ChangeListener;
import app.dialer.GuardedLiveData;

/**
 * Guard of the picked group: every pick is published, and when "save last group" is on it is
 * also stored, so the next start opens on it (GroupPickerViewModel reads it back). group is the
 * group last stored; "all contacts" is stored as no group.
 */
public final class GroupGuard implements ChangeListener {
    public GroupPickerViewModel owner;
    public GroupKey group;

    @Override
    public void onActive() {
    }

    @Override
    public void onInactive() {
    }

    @Override
    public boolean shouldDispatch(Object current, Object value) {
        // Every value is dispatched, even one equal to the current, so observers see each pick.
        return true;
    }

    @Override
    public void onDispatched(GuardedLiveData liveData) {
        GroupKey picked = (GroupKey) liveData.getValue();
        // Repeating the group last stored writes nothing. With the setting off, group is not
        // updated either.
        if (picked == null || picked.sameKeyAs(group) || !AppSettings.isSaveLastGroup()) {
            return;
        }
        group = picked;
        SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
        if (picked.ungrouped) {
            editor.remove("SaveLastGroupData2");
        } else {
            editor.putLong("SaveLastGroupData2", picked.groupId);
        }
        // Both account keys are written or removed together, so a stored group never pairs with an
        // account left over from before.
        if (picked.account != null) {
            editor.putString("SaveLastGroupAccountName2", picked.account.name);
            editor.putString("SaveLastGroupAccountType2", picked.account.type);
        } else {
            editor.remove("SaveLastGroupAccountName2").remove("SaveLastGroupAccountType2");
        }
        editor.apply();
    }
}
