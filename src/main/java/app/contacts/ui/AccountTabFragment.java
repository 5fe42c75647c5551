package app.contacts.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The drawer's list of contact groups (GroupsLoader); the group the contact list shows is marked,
 * and a tap on another one shows that one (ItemViewHolder2).
 */
public final class AccountTabFragment extends Fragment implements Observer {
    public GroupPickerViewModel accountViewModel;
    public final ContactListAdapter2 adapter = new ContactListAdapter2(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        new ViewModelProvider(this).get(GroupsLoader.class).observerHelper.observe(getViewLifecycleOwner(), this);
        if (accountViewModel == null) {
            accountViewModel = GroupPickerViewModel.create(requireActivity());
        }
        accountViewModel.selected.observe(getViewLifecycleOwner(), group -> {
            adapter.selectedAccount = (GroupKey) group;
            adapter.notifyDataSetChanged();
        });
    }

    /** A new group list: shown through its diff when it has one. */
    @Override
    public void onChanged(Object value) {
        GroupLoadResult result = (GroupLoadResult) value;
        adapter.items = result.contacts;
        if (result.group != null) {
            result.group.dispatchUpdatesTo(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
