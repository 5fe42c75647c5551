/*
 * Exercises multi-selection on the main tabs screen's contact list. Long presses add rows to the
 * fragment adapter's selectedIds. A ContactsMenuActions built from that selection stars or deletes
 * contacts, and the back press clears the selection. Each step is checked on screen (the title's
 * count, the size of the starred row, the rows left) and in the provider, read back through
 * column. List updates arrive asynchronously, so every change is waited for with Seeds.until
 * before it is asserted.
 */
package app.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.Seeds;
import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.MenuEntry;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/** Job 4: long-press two of three contacts, star them from the menu (then a third: the starred row grows), then delete one after confirming. */
@RunWith(RobolectricTestRunner.class)
public class ContactSelectionTest {

  @Test
  public void selectStarAndDelete() {
    // Registered first so the seeded contacts and the screen share one provider.
    Providers.register();
    // The app keeps its preferences object across tests: forget a group another test picked.
    AppSettings.getPreferences().edit().remove("SaveLastGroupData2").commit();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    for (String name : new String[] {"Alice", "Bob", "Carol"}) {
      // The number is built from the name's length, so "Bob" gets 555-013 and both five-letter
      // names get 555-015; the test never reads these numbers.
      Seeds.contact(resolver, name, "555-01" + name.length());
    }
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    // setup() runs the activity to resumed, and its contacts fragment starts loading.
    ActivityTabs activity = Robolectric.buildActivity(ActivityTabs.class).setup().get();
    // rows walks this whole subtree, so any nested list inside it is searched too.
    View list = activity.findViewById(R.id.obv_main);
    Seeds.until(() -> rows(list).size() == 3);
    rows(list).get(0).performLongClick();
    rows(list).get(1).performLongClick();
    TextView title = activity.findViewById(R.id.textViewEmojiAnim);
    // After two long presses the title shows the selection count as text.
    assertEquals("2", title.getText().toString());

    // Found by the tag the activity uses, so the test can reach the adapter and list directly.
    ContactsFragment fragment = (ContactsFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentContactsNew");
    // The menu's actions as showPopupMenu wires them (without opening its PopupWindow).
    menu(fragment, title).onItemAction(new MenuEntry(8L, R.string.menu_star, null));
    // Starred state is read from the provider, sorted by name, so "Alice,Bob" means exactly the
    // two selected contacts and not the third.
    Seeds.until(() -> "Alice,Bob".equals(column(resolver, Contacts.STARRED + "=1")));
    assertEquals("Alice,Bob", column(resolver, Contacts.STARRED + "=1"));

    // Back clears the selection; then one contact is selected and deleted after confirming.
    activity.getOnBackPressedDispatcher().onBackPressed();
    // The back press has to empty selectedIds before the third contact is selected alone.
    Seeds.until(() -> fragment.adapter.selectedIds.size() == 0);
    assertEquals(0, fragment.adapter.selectedIds.size());
    // Rows are counted again only once all three are shown after leaving selection mode.
    Seeds.until(() -> rows(list).size() == 3);

    // Starring one more from the menu grows the starred row at the top of the list.
    rows(list).get(2).performLongClick();
    // Only the third contact is selected now, so only it gets starred.
    menu(fragment, title).onItemAction(new MenuEntry(8L, R.string.menu_star, null));
    // Back leaves selection mode so the list can redraw with the starred row at its top.
    activity.getOnBackPressedDispatcher().onBackPressed();
    // Polls, because the starred row rebinds asynchronously; 3 means all three contacts are now
    // starred.
    Seeds.until(() -> starredRow(fragment) == 3);
    assertEquals(3, starredRow(fragment));
    // The rows are read again because starring changed the layout.
    rows(list).get(1).performLongClick();
    // Entry 6 is the delete action; it asks for confirmation before deleting anything.
    menu(fragment, title).onItemAction(new MenuEntry(6L, R.string.menu_delete, null));
    // Runs the pending main-looper work so the confirmation dialog exists before it is fetched.
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // A null selection returns every contact, so "Alice,Carol" shows only the selected contact was
    // deleted.
    Seeds.until(() -> "Alice,Carol".equals(column(resolver, null)));
    assertEquals("Alice,Carol", column(resolver, null));
    Seeds.until(() -> rows(list).size() == 2);
    assertEquals(2, rows(list).size());
    // The selection is empty again after the delete finishes.
    assertEquals(0, fragment.adapter.selectedIds.size());
  }

  /**
   * Built anew on each call so it carries the selection present at that moment; call it only after
   * the long presses.
   */
  private static ContactsMenuActions menu(ContactsFragment fragment, View anchor) {
    return new ContactsMenuActions(anchor, fragment, AccountUtils.selectedContacts(fragment.adapter.selectedIds), fragment.adapter.group, fragment);
  }

  /** How many contacts the starred row (the list's first row) shows. */
  private static int starredRow(ContactsFragment fragment) {
    // Only the first child of the list is checked, as that is where the starred row sits.
    View row = fragment.listView.getChildAt(0);
    // Returns 0 when that child is not a nested RecyclerView, so a wait for a positive count keeps
    // polling until the row appears.
    return row instanceof RecyclerView ? ((RecyclerView) row).getAdapter().getItemCount() : 0;
  }

  /**
   * A null selection lists every contact; the names come back sorted and comma-joined, or as ""
   * when there are none.
   */
  private static String column(ContentResolver resolver, String selection) {
    List<String> names = new ArrayList<>();
    try (Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[] {Contacts.DISPLAY_NAME}, selection, null, Contacts.DISPLAY_NAME)) {
      while (cursor.moveToNext()) {
        names.add(cursor.getString(0));
      }
    }
    return String.join(",", names);
  }


  /** The shown contact rows (the rows holding a contact name). */
  private static List<View> rows(View view) {
    // Depth-first, so the indices follow the tree order of the rows; findViewById also searches
    // descendants, so the direct-parent check keeps ancestors of a row from counting.
    List<View> out = new ArrayList<>();
    View name = view.findViewById(R.id.contact_name);
    // isShown needs the name and all of its ancestors to be visible, so hidden rows are left out.
    if (view instanceof ViewGroup && name != null && name.isShown() && name.getParent() == view) {
      out.add(view);
    }
    // The loop re-checks ViewGroup, so leaf views end the recursion.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      out.addAll(rows(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }
}
