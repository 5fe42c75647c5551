/*
 * Drives the groups screen end to end under Robolectric. Two groups with one member each are
 * seeded, the screen is opened from the drawer, and one test then creates a group through its
 * dialog, deletes it through a row's menu and unchecks another group. Each step is checked both on
 * the screen rows and through titles(), which reads the provider's non-deleted group titles. The
 * steps depend on each other, since the delete targets the group the create step added.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import app.Seeds;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/** The drawer opens the groups to display; a group is created, deleted and hidden. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

  @Test
  public void createDeleteAndHideGroups() {
    Providers.register();
    // The device's sync adapters (Robolectric has none unless told).
    ShadowContentResolver.setSyncAdapterTypes(new SyncAdapterType[0]);
    // Clears any stored group choice before the screen opens, so the list's starting state does
    // not depend on what an earlier test stored.
    AppSettings.getPreferences().edit().remove("SaveLastGroupData2").commit();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    // Each contact goes into its own group, so hiding one group later should remove exactly one
    // name from the contacts list.
    Seeds.contact(resolver, "Alice", null, Seeds.group(resolver, "Friends"));
    Seeds.contact(resolver, "Carol", null, Seeds.group(resolver, "Work"));
    ActivityTabs activity = SettingsTest.openFromDrawer("Contacts to display");
    View groups = activity.findViewById(R.id.main);
    Seeds.until(() -> Seeds.find(groups, "Work") != null && Seeds.find(groups, "Friends") != null);
    // The fragment is looked up only after both seeded rows show, and its menu handler is then
    // called directly instead of through a tap on the top bar.
    GroupsFragment fragment = (GroupsFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentGroups");

    // Create (the top bar menu's entry 1): OK stays off while the name is empty.
    fragment.onItemAction(new MenuEntry(1, R.string.menuCreateGroup, null));
    // Runs the main-thread work the menu action posted, so the dialog exists before
    // getLatestDialog reads it.
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    assertFalse(ok.isEnabled());
    ((EditText) dialog.findViewById(R.id.group_name_input)).setText("Family");
    assertTrue(ok.isEnabled());
    ok.performClick();
    Seeds.until(() -> Seeds.find(groups, "Family") != null);
    // titles() sorts by title, so the new group comes first: "Family,Friends,Work".
    assertEquals("Family,Friends,Work", titles(resolver));

    // Delete (the row's long-press menu, entry 3) after confirming.
    View family = Seeds.find(groups, "Family");
    ((ItemViewHolder) fragment.recyclerView.getChildViewHolder(family)).onItemAction(new MenuEntry(3, R.string.menu_delete_group, null));
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Seeds.until(() -> Seeds.find(groups, "Family") == null);
    // titles() keeps only rows with DELETED=0, so the result is "Friends,Work" whether the
    // provider removes the row or only flags it as deleted.
    assertEquals("Friends,Work", titles(resolver));

    // Hide: unchecking Work is written when the screen closes, and its member leaves the list.
    Seeds.find(groups, "Work").performClick();
    // Back closes the groups screen, and the checks that follow read the main contacts view, not
    // the groups view.
    activity.getOnBackPressedDispatcher().onBackPressed();
    View list = activity.findViewById(R.id.obv_main);
    Seeds.until(() -> Seeds.find(list, "Carol") == null);
    assertTrue(Seeds.find(list, "Carol") == null && Seeds.find(list, "Alice") != null);
  }

  private static String titles(ContentResolver resolver) {
    List<String> out = new ArrayList<>();
    // Projects only the title column, filters out rows flagged as deleted and sorts by title;
    // try-with-resources closes the cursor even if reading it throws.
    try (Cursor cursor = resolver.query(Groups.CONTENT_URI, new String[] {Groups.TITLE}, Groups.DELETED + "=0", null, Groups.TITLE)) {
      while (cursor.moveToNext()) {
        out.add(cursor.getString(0));
      }
    }
    return String.join(",", out);
  }
}
