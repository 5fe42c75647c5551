/*
 * Shows a call list in a RecyclerView built in code rather than inflated. The CallListAdapter is
 * created once in the constructor, so it outlives each view. Each onCreateView attaches the
 * adapter and sends InCallServiceImpl.callState changes to a CallObserver built with this
 * fragment.
 */
package app.call.notify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.os.Bundle;

import androidx.collection.ObjectListKt;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialer.AccountUtils;
import zendevex.zendevex.R;
import zendevex.zendevex.phone.InCallServiceImpl;

public final class ListFragment extends Fragment
{
    /**
     * Created once per fragment with stable ids, so the RecyclerView can match items across
     * updates.
     */
    public final CallListAdapter adapter;
    public RecyclerView recyclerView;
    
    public ListFragment()
    {
        CallListAdapter callListAdapter = new CallListAdapter();
        callListAdapter.setHasStableIds(true);
        // Starts with an empty list, so the adapter has valid items before the first call-state
        // update.
        callListAdapter.items = ObjectListKt.emptyObjectList();
        this.adapter = callListAdapter;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
        
        Context context = parent.getContext();
        
        recyclerView = new RecyclerView(context, null);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A generated id lets the RecyclerView save and restore its own state, which views without
        // an id skip.
        recyclerView.setId(View.generateViewId());
        
        final int itemSpacing = context.getResources().getDimensionPixelSize(R.dimen.call_user_spacing);
        
        // Landscape gets side padding only. Portrait lays items out bottom-up and pads top and
        // bottom with twice the spacing; for example, a spacing of 8 px gives 16 px.
        if(AccountUtils.isLandscape(context))
        {
            recyclerView.setPadding(itemSpacing, 0, itemSpacing, 0);
        }else{
            layoutManager.setReverseLayout(true);
            recyclerView.setPadding(itemSpacing, itemSpacing * 2, itemSpacing, itemSpacing * 2);
        }
        
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        
        // Observed with the view lifecycle owner, so the observer is removed with the view and
        // added again on each onCreateView.
        InCallServiceImpl.callState.observe(getViewLifecycleOwner(), new CallObserver(2, this));
        return recyclerView;
    }
    
    @Override
    public void onDestroyView()
    {
        // The adapter is owned by the fragment and reused, so it is detached from the old
        // RecyclerView before that view is dropped.
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }
    
}
