/*
 * Seeds two groups and three contacts, then checks the tabs screen's contact list. The names must
 * show sorted. The fast-scroll index view must be bound to the list fragment, and stay bound after
 * a stop and restart. The fragment's source must publish one section letter per initial. A group
 * chosen in the drawer must filter the list, and deleting that group must empty it. The names and
 * texts helpers collect visible contact_name TextViews from the view tree and wait for an expected
 * count, because loading is asynchronous.
 */
package app.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.Seeds;
import app.dialer.AccountUtils;
import app.dialer.MenuEntry;
import common.IndexData;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.views.RecyclerViewIndex;

/** The contacts list from the provider, its A-Z index, and a group picked in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

  @Test
  public void listIndexAndGroupFilter() {
    Providers.register();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    // Seeds.group returns the group's row id, which the contacts below are linked to.
    long friends = Seeds.group(resolver, "Friends");
    long work = Seeds.group(resolver, "Work");
    // The contacts are inserted out of alphabetical order, so the first assertion shows the list
    // sorts them.
    Seeds.contact(resolver, "Carol Young", "555-0103", work);
    Seeds.contact(resolver, "Alice Smith", "555-0101", friends);
    Seeds.contact(resolver, "Bob Jones", "555-0102", friends);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    ActivityController<ActivityTabs> app = Robolectric.buildActivity(ActivityTabs.class).setup();
    ActivityTabs activity = app.get();
    View list = activity.findViewById(R.id.obv_main);
    // names waits until exactly three names are visible before reading them.
    assertEquals(List.of("Alice Smith", "Bob Jones", "Carol Young"), names(list, 3));

    // The A-Z strip reads its sections from the fragment (as it does once the list scrolls).
    ContactsFragment fragment = (ContactsFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentContactsNew");
    // baseFragment is where the index view reads its sections; assertSame demands the very same
    // fragment instance.
    assertSame(fragment, ((RecyclerViewIndex) list.findViewById(R.id.list)).baseFragment);
    // A trip to the background leaves the index working.
    app.pause().stop().restart().start().resume();
    assertSame(fragment, ((RecyclerViewIndex) list.findViewById(R.id.list)).baseFragment);
    // The empty observeForever gives the LiveData an active observer; the wait below then polls
    // getValue until a value is set.
    fragment.getSource().liveData.observeForever(data -> { });
    Seeds.until(() -> fragment.getSource().liveData.getValue() != null);
    // One section per initial letter: the three initials A, B and C.
    assertEquals("[A, B, C]", ((IndexData) fragment.getSource().liveData.getValue()).sections.toString());

    // The drawer lists the groups; choosing one shows only its members.
    activity.findViewById(R.id.menu_hamburger).performClick();
    View drawer = activity.findViewById(R.id.fragment_drawer2);
    // The drawer fills its group list asynchronously.
    Seeds.until(() -> Seeds.find(drawer, "Friends") != null);
    Seeds.find(drawer, "Friends").performClick();
    // Only the two members of the chosen group remain.
    assertEquals(List.of("Alice Smith", "Bob Jones"), names(list, 2));

    // Deleting the shown group (the list menu's entry 1, after confirming) leaves none of its members on it.
    new ContactsMenuActions(list, fragment, AccountUtils.selectedContacts(fragment.adapter.selectedIds), fragment.adapter.group, fragment)
        .onItemAction(new MenuEntry(1L, R.string.menu_delete_group, null));
    // Lets the confirmation dialog show before it is fetched.
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // A count of 0 waits until no visible names are left.
    assertEquals(List.of(), names(list, 0));
  }



  /**
   * The wait relies on Seeds.until; once the count matches, the same walk is repeated to return
   * the texts.
   */
  private static List<String> names(View list, int count) {
    Seeds.until(() -> texts(list, R.id.contact_name).size() == count);
    return texts(list, R.id.contact_name);
  }

  /**
   * Depth-first over the tree; isShown also requires every ancestor to be visible.
   */
  private static List<String> texts(View view, int id) {
    List<String> out = new ArrayList<>();
    if (view.getId() == id && view instanceof TextView && view.isShown()) {
      out.add(((TextView) view).getText().toString());
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        out.addAll(texts(((ViewGroup) view).getChildAt(i), id));
      }
    }
    return out;
  }
}
