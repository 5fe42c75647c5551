/*
 * Edits the starred-contacts grid for the group passed as the GROUP argument. onViewCreated loads
 * that group's starred contacts, applies the saved order, and wires up the column buttons and the
 * drag helper. The adapter, pendingSave and pendingLayout outlive the view. onStop then saves the
 * adapter's order as a JSON array under the group hash, refreshes the cached starred list, and
 * stores a changed column count, rescaled on smaller screens.
 */
package app.contacts.ui;

import compat.AndroidCompat;
import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.ContactInfo;
import app.dialer.ContactSection;
import app.dialer.StarredOrder;
import app.dialer.ReorderCallback;
import app.dialer.StarredListCache;
import app.dialer.ThemeColors;
import app.selection.ui.ContactRecyclerView;
import app.selection.ui.ThemedActivity;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.MutableObjectList;
import androidx.core.os.BundleCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import kotlin.math.MathKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.widget.decor.ColorPairDrawable;

/**
 * Grid editor for the starred contacts of one group: chips are reordered by dragging, and the "+"
 * and "-" buttons change how many columns the grid shows. Changes are written back only when the
 * fragment stops.
 */
public final class StarredGridFragment extends Fragment implements View.OnClickListener {
    /**
     * Both views are nulled in onDestroyView. onStop runs before that, so recyclerView is still
     * set when onStop reads the span count.
     */
    public RecyclerView recyclerView;
    public TextView countView;

    /**
     * Created with the fragment rather than the view, so its items and last toast survive view
     * recreation.
     */
    public final ChipAdapter adapter = new ChipAdapter();
    /**
     * pendingSave and pendingLayout are consumed and reset in onStop. pendingLayout is set by the
     * plus and minus buttons.
     */
    public boolean pendingSave;
    public boolean pendingLayout;

    public StarredGridFragment() {
        super(R.layout.fragment_star_layout);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets the old RecyclerView drop its reference, since the adapter
        // outlives the view.
        this.recyclerView.setAdapter(null);
        this.recyclerView = null;
        this.countView = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        ChipAdapter adapter = this.adapter;
        // The hint toast is cancelled on leaving so it does not stay over the next screen.
        Toast lastToast = adapter.lastToast;
        if (lastToast != null) {
            lastToast.cancel();
        }
        adapter.lastToast = null;
        if (this.pendingSave) {
            this.pendingSave = false;
            GroupKey key = BundleCompat.getParcelable(this.requireArguments(), "GROUP", GroupKey.class);
            MutableObjectList itemList = adapter.items;
            // ids follow the adapter's current order, which dragging may have changed; index 0 is
            // the first chip.
            int count = itemList._size;
            long[] ids = new long[count];
            for (int index = 0; index < count; ++index) {
                ids[index] = ((ContactInfo) itemList.get(index)).id;
            }

            JSONObject settings = AppSettings.getStarredSortedIndexes();
            long groupId = key.groupId;
            Account account = key.account;
            boolean ungrouped = key.ungrouped;

            // The JSON key is the decimal string of the group hash, so the same hash must be used
            // here, in the cache lookup and in StarredOrder.applySortOrder.
            String hashString = String.valueOf(GroupKey.computeHash(groupId, account, ungrouped));
            try {
                // An empty grid removes the group's entry instead of storing an empty array.
                if (count == 0) {
                    settings.remove(hashString);
                } else {
                    settings.put(hashString, new JSONArray(ids));
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }

            // Re-sort the cached starred list of this group by the new order
            Integer hash = GroupKey.computeHash(groupId, account, ungrouped);
            // The cache is keyed by the same hash, boxed as an Integer. A missing entry means
            // nothing is cached and nothing is re-sorted.
            MutableObjectList cached = StarredListCache.lists.get(hash);
            if (cached != null) {
                ContactInfo first = (ContactInfo) (cached.isEmpty() ? null : cached.get(0));
                // Only a list whose first element is a ContactSection is updated. Its items are
                // copied into a new list, sorted, and wrapped in a new section at index 0, so the
                // old section's list stays unchanged.
                if (first instanceof ContactSection) {
                    ContactSection section = (ContactSection) first;
                    MutableObjectList reordered = new MutableObjectList(section.items._size);
                    reordered.addAll(section.items);
                    StarredOrder.applySortOrder(key, reordered);
                    cached.set(0, new ContactSection(section.key, reordered));
                }
            }

            // The whole settings object is written back under STARRED_SORTED_INDEXES2, and apply()
            // saves it asynchronously.
            SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
            editor.putString("STARRED_SORTED_INDEXES2", settings.toString());
            editor.apply();
        }

        if (this.pendingLayout) {
            this.pendingLayout = false;
            // The span count is read from the live layout manager, which onClick may have changed.
            int lineCount = ((GridLayoutManager) this.recyclerView.getLayoutManager()).getSpanCount();
            ThemedActivity activity = (ThemedActivity) this.getActivity();

            // On large screens the stored value is the column count itself, and an unchanged count
            // returns early with nothing written. On other screens the count is stored scaled by
            // 1.7. Example: a stored 7 shows round(7 / 1.7) = 4 columns, and picking 5 stores
            // round(8.5) = 9, which reads back as round(9 / 1.7) = 5.
            if (AccountUtils.isLargeScreen(activity)) {
                if (AppSettings.getStarredLine() == lineCount) {
                    return;
                }
            } else {
                int previous = MathKt.roundToInt((double) AppSettings.getStarredLine() / 1.7);
                if (previous == lineCount) {
                    return;
                }
                lineCount = MathKt.roundToInt((double) lineCount * 1.7);
            }

            AppSettings.starredLine = lineCount;
            SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
            editor.putInt("StarredLine", lineCount);
            editor.apply();

            RecyclerView.RecycledViewPool cache = activity.getListViewPool();
            // Takes one pooled view of type 2 from the shared pool, sets its span count for its
            // own context, and puts it back. Other pooled or attached views of that type are not
            // touched here.
            RecyclerView.ViewHolder holder = cache.getRecycledView(2);
            if (holder != null) {
                ContactRecyclerView recycler = (ContactRecyclerView) holder.itemView;
                int spanCount = AppSettings.getStarredLineForContext(recycler.getContext());
                recycler.layoutManager.setSpanCount(spanCount);
                cache.putRecycledView(holder);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setBackground(new ColorPairDrawable(ThemeColors.dayBackgroundColor, ThemeColors.nightBackgroundColor));
        TopBarFragment topBar = (TopBarFragment) this.getParentFragmentManager().findFragmentByTag("FragmentTopBar");
        // The shared top bar is found by the tag that TopBarFragment.show uses. State 1 keeps the
        // bar visible but hides its clickable topbar view.
        topBar.setTitleRes(R.string.starred_layout);
        topBar.setVisibilityState(1);

        ChipAdapter adapter = this.adapter;
        // The hint is shown only on a fresh start, not after recreation with saved state, and any
        // earlier toast is cancelled first.
        if (savedInstanceState == null) {
            Toast lastToast = adapter.lastToast;
            if (lastToast != null) {
                lastToast.cancel();
            }

            Toast toast = Toast.makeText(MyApp.instance, R.string.manually_rearrange, Toast.LENGTH_LONG);
            toast.show();
            adapter.lastToast = toast;
        }

        Context context = view.getContext();
        // The grid opens with the stored count converted for this context, and the label shows
        // that same number.
        int lineCount = AppSettings.getStarredLineForContext(context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, lineCount);

        this.countView = view.findViewById(R.id.count_layout);
        this.countView.setText(String.valueOf(lineCount));

        View removeLineButton = view.findViewById(R.id.remove_line);
        removeLineButton.setOnClickListener(this);
        removeLineButton.setBackground(AndroidCompat.selectableBackground());

        View addLineButton = view.findViewById(R.id.add_line);
        addLineButton.setOnClickListener(this);
        addLineButton.setBackground(AndroidCompat.selectableBackground());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewCompat2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        Resources resources = view.getResources();
        int sideMargin = resources.getDimensionPixelSize(R.dimen.fixed_layout_width);
        int actualMargin = resources.getDimensionPixelSize(R.dimen.fixed_layout_margin) - sideMargin;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        params.setMargins(actualMargin, 0, actualMargin, 0);

        this.recyclerView = recyclerView;
        ReorderCallback callback = new ReorderCallback(1, this);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        GroupKey key = BundleCompat.getParcelable(this.requireArguments(), "GROUP", GroupKey.class);
        long groupId = key.groupId;

        MutableObjectList groupMembers;
        // An id of -1 with ungrouped set picks all starred contacts, and -1 with an account picks
        // that account's starred contacts. Any other id queries starred group-membership data rows
        // whose data1 equals the id.
        if (groupId == -1L) {
            if (key.ungrouped) {
                groupMembers = AccountUtils.queryAllStarred(true, true, null);
            } else {
                Account account = key.account;
                groupMembers = AccountUtils.queryStarredForAccount(account, true, true, null);
            }
        } else {
            groupMembers = AccountUtils.queryDataContacts(
                    "starred=1 and mimetype='vnd.android.cursor.item/group_membership' and data1=?",
                    new String[]{String.valueOf(groupId)},
                    null
            );
        }

        // An empty result leaves the adapter's current items in place. Otherwise the saved order
        // is applied before display, and the identity check avoids a needless full refresh.
        if (groupMembers._size != 0) {
            StarredOrder.applySortOrder(key, groupMembers);
            if (adapter.items != groupMembers) {
                adapter.items = groupMembers;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_line) {
            // The column count stays within 3 to 7, or 5 to 12 on large screens. A press past a
            // bound does nothing and leaves pendingLayout as it was.
            int maxLine = AccountUtils.isLargeScreen(view.getContext()) ? 12 : 7;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int current = layoutManager.getSpanCount() + 1;
            if (current > maxLine) return;
            layoutManager.setSpanCount(current);
            countView.setText(String.valueOf(current));
            pendingLayout = true;
        } else if (id == R.id.remove_line) {
            int minLine = AccountUtils.isLargeScreen(view.getContext()) ? 5 : 3;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int current = layoutManager.getSpanCount() - 1;
            if (current < minLine) return;
            layoutManager.setSpanCount(current);
            countView.setText(String.valueOf(current));
            pendingLayout = true;
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown as it is.
        // Callers write throw before the call only so the compiler treats the branch as ending.
        throw (T) thrown;
    }
}
