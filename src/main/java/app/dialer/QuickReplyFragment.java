/*
 * Screen listing the quick-reply texts: rows are dragged to reorder and tapped to edit in a dialog
 * whose result comes back here. The list is saved to settings after each edit, or when the view is
 * destroyed after reorders.
 */
package app.dialer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.contacts.ui.TopBarFragment;
import app.selection.ui.DialogResultListener;

import zendevex.zendevex.R;

public final class QuickReplyFragment extends BaseListFragment implements DialogResultListener {

    public final QuickReplyAdapter adapter = new QuickReplyAdapter(this);
    public boolean dirty;

    public static final String ARG_POS = "ARG_POS";

    @Override
    public void onDialogResult(int requestCode, int resultCode, Bundle data) {
        // Request code 1 is what QuickReplyViewHolder puts in the dialog arguments.
        if (requestCode != 1) {
            return;
        }
        // Only RESULT_OK applies the edit; any other result leaves the slot unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Bundle bundle = data.getBundle("ARG_DATA");
        if (bundle == null) {
            return;
        }
        // The slot index travels inside the nested ARG_DATA bundle set when the dialog opened.
        int pos = bundle.getInt(ARG_POS);

        String text = data.getString("ARG_TEXT");

        QuickReplyAdapter adapter = this.adapter;

        adapter.messages[pos] = text;

        adapter.notifyItemRangeChanged(pos, 1, text);

        // Saving the whole array also stores any pending reorder, so the dirty flag can be
        // cleared.
        AppSettings.saveQuickReplySmsList(adapter.messages);
        dirty = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TopBarFragment topBar = (TopBarFragment) getParentFragmentManager().findFragmentByTag("FragmentTopBar");

        topBar.setTitleRes(R.string.quick_reply);
        topBar.setVisibilityState(1);
        topBar.bindRecyclerScroll(recyclerView, getViewLifecycleOwner());
        recyclerView.setAdapter(adapter);

        // Mode 0 makes the callback reorder this fragment's quick-reply array.
        new ItemTouchHelper(new ReorderCallback(0, this)).attachToRecyclerView(recyclerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Saves reorders that were not yet written out when the fragment's view goes away.
        if (dirty) {
            AppSettings.saveQuickReplySmsList(adapter.messages);
            dirty = false;
        }
    }
}
