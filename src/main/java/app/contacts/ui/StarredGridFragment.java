package app.contacts.ui;

import app.compat.AndroidCompat;
import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.ContactInfo;
import app.dialer.GroupCache;
import app.dialer.ItemListHolder;
import app.dialer.ReorderCallback;
import app.dialer.StarredListCache;
import app.selection.ui.ContactRecyclerView;
import app.selection.ui.ThemedActivity;
import b0.A_2;
import b0.y_2;
import j0.E_2;
import j0.f0_2;
import j0.q0_2;
import o.r_2;

import android.accounts.Account;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import E0.f_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid editor for the starred contacts of one group: chips are reordered by dragging, and the "+"
 * and "-" buttons change how many columns the grid shows. Changes are written back only when the
 * fragment pauses.
 */
public final class StarredGridFragment extends y_2 implements View.OnClickListener {
    public RecyclerView recyclerView;
    public TextView countView;

    public final ChipAdapter adapter = new ChipAdapter();
    public boolean pendingSave;
    public boolean pendingLayout;

    public StarredGridFragment() {
        super(R.layout.fragment_star_layout);
    }

    @Override
    public void I() {
        this.F = true;
        // Detaching the adapter lets the adapter, which outlives the view, drop its hold on the
        // destroyed RecyclerView.
        this.recyclerView.setAdapter(null);
        this.recyclerView = null;
        this.countView = null;
    }

    @Override
    public void P() {
        this.F = true;
        ChipAdapter adapter = this.adapter;
        Toast lastToast = adapter.lastToast;
        if (lastToast != null) {
            lastToast.cancel();
        }
        adapter.lastToast = null;
        // Saving happens only when a drag reorder has set pendingSave, so an untouched order
        // rewrites nothing.
        if (this.pendingSave) {
            this.pendingSave = false;
            GroupKey key = (GroupKey) f_2.C(this.W(), "GROUP", GroupKey.class);
            r_2 itemList = adapter.items;
            int count = itemList.b;
            long[] indices = new long[count];
            for (int index = 0; index < count; ++index) {
                indices[index] = ((ContactInfo) itemList.g(index)).id;
            }

            JSONObject settings = AppSettings.getStarredSortedIndexes();
            long groupId = key.groupId;
            Account account = key.account;
            boolean ungrouped = key.ungrouped;

            // The JSON key is the decimal string of the group hash, so the same hash must be used
            // here, in the cache lookup and in GroupCache.applySortOrder.
            String hashString = String.valueOf(GroupKey.computeHash(groupId, account, ungrouped));
            try {
                // An empty list removes the entry rather than storing an empty array, which leaves
                // the group with no custom order.
                if (count == 0) {
                    settings.remove(hashString);
                } else {
                    settings.put(hashString, new JSONArray(indices));
                }
            } catch (JSONException e) {
                throw sneakyThrow(e);
            }

            // Re-sort the cached starred list of this group by the new order
            Integer hash = GroupKey.computeHash(groupId, account, ungrouped);
            r_2 cached = (r_2) StarredListCache.lists.get(hash);
            if (cached != null) {
                ContactInfo first = (ContactInfo) (cached.i() ? null : cached.g(0));
                if (first instanceof ItemListHolder) {
                    ItemListHolder holder = (ItemListHolder) first;
                    r_2 reordered = new r_2(holder.items.b);
                    reordered.c(holder.items);
                    GroupCache.applySortOrder(key, reordered);
                    cached.k(0, new ItemListHolder(holder.header, reordered));
                }
            }

            SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
            editor.putString("STARRED_SORTED_INDEXES2", settings.toString());
            editor.apply();
        }

        if (this.pendingLayout) {
            this.pendingLayout = false;
            int lineCount = ((GridLayoutManager) this.recyclerView.getLayoutManager()).G;
            A_2 host = this.v;
            ThemedActivity activity = (ThemedActivity) (host != null ? host.c : null);

            // Large screens store the column count as shown. Other screens store it scaled by 1.7:
            // for example 4 columns gives a stored 7, and a stored 7 reads back as 7 / 1.7 ≈ 4,
            // which counts as unchanged.
            if (AccountUtils.isLargeScreen(activity)) {
                if (AppSettings.getStarredLine() == lineCount) {
                    return;
                }
            } else {
                int previous = f_2.L((double) AppSettings.getStarredLine() / 1.7);
                if (previous == lineCount) {
                    return;
                }
                lineCount = f_2.L((double) lineCount * 1.7);
            }

            AppSettings.starredLine = lineCount;
            SharedPreferences.Editor editor = AppSettings.getPreferences().edit();
            editor.putInt("StarredLine", lineCount);
            editor.apply();

            // Slot 2 of the activity's primary cache, if present, is a live starred list. It gets
            // the new column count at once and is then handed back to the cache.
            f0_2 cache = activity.getPrimaryCache();
            q0_2 holder = cache.b(2);
            if (holder != null) {
                ContactRecyclerView recycler = (ContactRecyclerView) holder.b;
                int layoutMode = AppSettings.getStarredLineForContext(recycler.getContext());
                recycler.gridLayoutManager.t1(layoutMode);
                cache.d(holder);
            }
        }
    }

    @Override
    public void Q(View view, Bundle savedInstanceState) {
        TopBarFragment topBar = (TopBarFragment) this.t().C("FragmentTopBar");
        topBar.setTitleRes(R.string.starred_layout);
        topBar.setVisibilityState(1);

        ChipAdapter adapter = this.adapter;
        // The rearrange hint is shown only on first creation, not after recreation. Any earlier
        // toast is cancelled first so hints do not stack.
        if (savedInstanceState == null) {
            Toast lastToast = adapter.lastToast;
            if (lastToast != null) {
                lastToast.cancel();
            }

            Toast toast = Toast.makeText(MyApp.b, R.string.manually_rearrange, Toast.LENGTH_LONG);
            toast.show();
            adapter.lastToast = toast;
        }

        Context context = view.getContext();
        int lineCount = AppSettings.getStarredLineForContext(context);
        GridLayoutManager layoutManager = new GridLayoutManager(lineCount);

        this.countView = view.findViewById(R.id.count_layout);
        this.countView.setText(String.valueOf(lineCount));

        View filledOvalRemove = view.findViewById(R.id.remove_line);
        filledOvalRemove.setOnClickListener(this);
        filledOvalRemove.setBackground(AndroidCompat.newRippleBackground());

        View filledOvalAdd = view.findViewById(R.id.add_line);
        filledOvalAdd.setOnClickListener(this);
        filledOvalAdd.setBackground(AndroidCompat.newRippleBackground());

        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewCompat2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        Resources resources = view.getResources();
        int sideMargin = resources.getDimensionPixelSize(R.dimen.fixed_layout_width);
        // The negative part of the fixed side margin is added back as horizontal margin on the
        // list.
        int actualMargin = resources.getDimensionPixelSize(R.dimen.fixed_layout_margin) - sideMargin;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        params.setMargins(actualMargin, 0, actualMargin, 0);

        this.recyclerView = recyclerView;
        ReorderCallback callback = new ReorderCallback(1, this);
        E_2 helper = new E_2(callback);
        helper.j(recyclerView);

        GroupKey key = (GroupKey) f_2.C(this.W(), "GROUP", GroupKey.class);
        long groupId = key.groupId;

        r_2 groupMembers;
        // A groupId of -1 means an account-level entry: either every starred contact (ungrouped)
        // or the starred contacts of one account.
        if (groupId == -1L) {
            if (key.ungrouped) {
                groupMembers = AccountUtils.queryAllStarred(true, true, null);
            } else {
                Account account = key.account;
                groupMembers = AccountUtils.queryStarredForAccount(account, true, true, null);
            }
        } else {
            groupMembers = AccountUtils.queryStarred(
                    "starred=1 and mimetype='vnd.android.cursor.item/group_membership' and data1=?",
                    new String[]{String.valueOf(groupId)},
                    null
            );
        }

        // An empty result leaves the adapter as it was, and reassigning the same list does not
        // trigger a refresh.
        if (groupMembers.b != 0) {
            GroupCache.applySortOrder(key, groupMembers);
            if (adapter.items != groupMembers) {
                adapter.items = groupMembers;
                adapter.h();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add_line) {
            // Allowed column range is 5 to 12 on large screens and 3 to 7 elsewhere. A press past
            // either end is ignored.
            int maxLine = AccountUtils.isLargeScreen(view.getContext()) ? 12 : 7;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int current = layoutManager.G + 1;
            if (current > maxLine) return;
            layoutManager.t1(current);
            countView.setText(String.valueOf(current));
            pendingLayout = true;
        } else if (id == R.id.remove_line) {
            int minLine = AccountUtils.isLargeScreen(view.getContext()) ? 5 : 3;
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            int current = layoutManager.G - 1;
            if (current < minLine) return;
            layoutManager.t1(current);
            countView.setText(String.valueOf(current));
            pendingLayout = true;
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
