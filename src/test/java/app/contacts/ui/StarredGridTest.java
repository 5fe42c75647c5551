/*
 * Clears the stored and cached starred order, column count and last group, seeds three starred
 * contacts and one unstarred one, then opens the favourites grid. A ReorderCallback makes two
 * moves as a drag would, and add_line adds a column; after recreation the grid must keep both.
 * Back on the list, a contact starred from outside the app must join the starred row after the
 * dragged order. names reads the text of each bound ContactTextImageView in adapter order.
 */
package app.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.Seeds;
import app.dialer.AppSettings;
import app.dialer.ReorderCallback;
import app.ui.dialer.ContactTextImageView;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/**
 * The bottom bar's favourites show the starred grid; a drag and a column change outlive a
 * recreation, and the list's starred row follows the new order.
 */
@RunWith(RobolectricTestRunner.class)
public class StarredGridTest {

  @Test
  public void reorderAndColumnsAreKept() {
    Providers.register();
    // These keys are removed so no order, column count or group left by another test applies.
    AppSettings.getPreferences().edit().remove("SaveLastGroupData2").remove("STARRED_SORTED_INDEXES2").remove("StarredLine").commit();
    // The statics are reset along with the keys so the values are read again from the now-empty
    // preferences.
    AppSettings.starredSortedIndexes = null;
    AppSettings.starredLine = Integer.MIN_VALUE;
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    for (String name : new String[] {"Alice", "Bob", "Carol"}) {
      Seeds.contact(resolver, name, "555-01" + name.length());
    }
    ContentValues starred = new ContentValues();
    starred.put(RawContacts.STARRED, 1);
    // A null selection stars every raw contact present, which is only the three seeded so far.
    resolver.update(RawContacts.CONTENT_URI, starred, null, null);
    // Added after the update, so this contact stays unstarred.
    Seeds.contact(resolver, "Dave", "555-0104");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    ActivityController<ActivityTabs> controller = Robolectric.buildActivity(ActivityTabs.class).setup();
    controller.get().findViewById(R.id.contacts_favorites_button).performClick();
    // Lets the switch to the favourites fragment finish before its grid is looked up.
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView grid = controller.get().findViewById(R.id.recyclerViewCompat2);
    // names skips unbound holders, so wait until all three are bound.
    Seeds.until(() -> names(grid).size() == 3);
    assertEquals(List.of("Alice", "Bob", "Carol"), names(grid));
    // The starting span count is kept so the column change can be checked as +1.
    int columns = ((GridLayoutManager) grid.getLayoutManager()).getSpanCount();

    // Dragging Carol to the front passes Bob, then Alice (the moves ItemTouchHelper reports).
    StarredGridFragment fragment = (StarredGridFragment) controller.get().getSupportFragmentManager().findFragmentByTag("fragmentFavorites");
    // The callback is given the grid's fragment so the moves reach it.
    ReorderCallback drag = new ReorderCallback(1, fragment);
    // Move 2 to 1 puts the third name second, and idling rebinds the holders; move 1 to 0 then
    // puts it first, giving "Carol, Alice, Bob".
    drag.onMove(grid, grid.findViewHolderForAdapterPosition(2), grid.findViewHolderForAdapterPosition(1));
    shadowOf(Looper.getMainLooper()).idle();
    drag.onMove(grid, grid.findViewHolderForAdapterPosition(1), grid.findViewHolderForAdapterPosition(0));
    // add_line adds one column, and count_layout shows the new number.
    controller.get().findViewById(R.id.add_line).performClick();
    assertEquals(String.valueOf(columns + 1), ((TextView) controller.get().findViewById(R.id.count_layout)).getText().toString());

    // recreate destroys and rebuilds the activity, so the order and span count checked below have
    // to come from stored state.
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    RecyclerView recreated = controller.get().findViewById(R.id.recyclerViewCompat2);
    Seeds.until(() -> names(recreated).size() == 3);
    assertEquals(List.of("Carol", "Alice", "Bob"), names(recreated));
    assertEquals(columns + 1, ((GridLayoutManager) recreated.getLayoutManager()).getSpanCount());

    // Back on the list, its starred row keeps that order; a contact starred elsewhere joins it.
    controller.get().getOnBackPressedDispatcher().onBackPressed();
    // The STARRED=0 selection stars only the contact still unstarred.
    resolver.update(RawContacts.CONTENT_URI, starred, RawContacts.STARRED + "=0", null);
    ContactsFragment list = (ContactsFragment) controller.get().getSupportFragmentManager().findFragmentByTag("FragmentContactsNew");
    // Waits for the list's first child to be the starred row and for it to show all four contacts.
    Seeds.until(() -> list.listView.getChildAt(0) instanceof RecyclerView && names((RecyclerView) list.listView.getChildAt(0)).size() == 4);
    assertEquals(List.of("Carol", "Alice", "Bob", "Dave"), names((RecyclerView) list.listView.getChildAt(0)));
  }

  /**
   * Positions with no bound holder (off screen) are skipped, so the result can be shorter than the
   * item count, which is why callers wait for a size.
   */
  private static List<String> names(RecyclerView grid) {
    List<String> out = new ArrayList<>();
    for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
      RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
      if (holder != null) {
        out.add(((ContactTextImageView) holder.itemView).text);
      }
    }
    return out;
  }
}
