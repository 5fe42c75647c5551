/*
 * Builds the drawer as a vertical layout: a list of contact groups on top, then five fixed rows.
 * GroupsLoader's LiveData fills the list through onChanged, and the activity-wide
 * GroupPickerViewModel marks the selected group. Tapping a row closes the drawer first. Three rows
 * then replace R.id.main with a screen, and two open an avatar form.
 */
package app.contacts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialer.AccountUtils;
import app.dialer.AvatarSettingsFragment;
import app.dialer.GroupsFragment;
import app.dialer.MainSettingsFragment;
import app.dialer.MimetypeFragment;
import compat.AndroidCompat;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.views.themed.TextViewThemed;

/**
 * The drawer's list of contact groups (GroupsLoader); the group the contact list shows is marked,
 * and a tap on another one shows that one (TextRowHolder). Below them, the entries of the screens
 * that open over the lists into R.id.main: the groups to display, the contact data kinds shown, the
 * avatar forms of the call screen and of my photo, and the settings.
 */
public final class AccountTabFragment extends Fragment implements Observer {
    public GroupPickerViewModel groupViewModel;
    public final GroupListAdapter adapter = new GroupListAdapter(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        LinearLayout layout = new LinearLayout(inflater.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // A height of 0 with weight 1 makes the list take whatever height the five rows leave,
        // which keeps the rows pinned at the bottom.
        layout.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        layout.addView(entry(layout, R.string.contactListFilterCustom, () -> open(new GroupsFragment(), "FragmentGroups")));
        layout.addView(entry(layout, R.string.mimetype_title, () -> open(new MimetypeFragment(), "FragmentMimetypes")));
        layout.addView(entry(layout, R.string.call_avatar_settings, () -> AvatarSettingsFragment.showAvatarForm(getParentFragmentManager(), 0, true)));
        layout.addView(entry(layout, R.string.my_photo_settings, () -> AvatarSettingsFragment.showAvatarForm(getParentFragmentManager(), 1, true)));
        layout.addView(entry(layout, R.string.settings, () -> open(new MainSettingsFragment(), "FragmentSettings")));
        return layout;
    }

    private View entry(ViewGroup parent, int titleRes, Runnable open) {
        TextViewThemed row = new TextViewThemed(parent.getContext());
        int padding = AccountUtils.dpToPx(16f);
        row.setPadding(padding, padding, padding, padding);
        row.setText(titleRes);
        row.setBackground(AndroidCompat.selectableBackground());
        row.setOnClickListener(v -> {
            ((ActivityTabs) requireActivity()).closeDrawer(true);
            open.run();
        });
        return row;
    }

    private void open(Fragment screen, String tag) {
        // The tag is both the fragment tag and the back stack name, so the screen can be found or
        // popped by either. commitAllowingStateLoss does not throw after state is saved, but such
        // a transaction can be lost on restore.
        getParentFragmentManager().beginTransaction()
                .setReorderingAllowed(true)
                .replace(R.id.main, screen, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The loader is scoped to this fragment, so it outlives view recreation. The observer uses
        // the view's lifecycle, so it is removed when the view is destroyed.
        new ViewModelProvider(this).get(GroupsLoader.class).liveData.observe(getViewLifecycleOwner(), this);
        if (groupViewModel == null) {
            groupViewModel = GroupPickerViewModel.create(requireActivity());
        }
        // The whole list is rebound because neither the old nor the new marked position is
        // tracked.
        groupViewModel.selected.observe(getViewLifecycleOwner(), group -> {
            adapter.selectedGroup = (GroupKey) group;
            adapter.notifyDataSetChanged();
        });
    }

    /** A new group list: shown through its diff when it has one. */
    @Override
    public void onChanged(Object value) {
        GroupLoadResult result = (GroupLoadResult) value;
        // The items are replaced before the diff is dispatched, so the adapter already holds the
        // new list when the update callbacks run.
        adapter.items = result.groups;
        if (result.diff != null) {
            result.diff.dispatchUpdatesTo(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
