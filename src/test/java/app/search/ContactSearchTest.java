package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.dialer.ContactInfo;
import app.dialer.MenuEntry;
import app.Seeds;
import contacts.ui.ContactDetailFragment;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/** Job 5: the search button opens the search screen; typing finds contacts by name and by number. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

  @Test
  public void searchByNameAndNumber() {
    Providers.register();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Seeds.contact(resolver, "Alice Smith", "555-0101");
    Seeds.contact(resolver, "Bob Jones", "555-0102");
    Seeds.contact(resolver, "Carol Young", "555-0199");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    // Twenty extra contacts, Dan 10 to Dan 29, have the numbers 555-7710 to 555-7729 and make the
    // list long enough to scroll.
    for (int i = 10; i < 30; i++) {
      Seeds.contact(resolver, "Dan " + i, "555-77" + i);
    }
    ActivityController<ActivityTabs> app = Robolectric.buildActivity(ActivityTabs.class).setup();
    ActivityTabs activity = app.get();

    // After a return from the background, scrolling the contacts down still slides the bottom bar away.
    Seeds.until(() -> Seeds.find(activity.findViewById(R.id.list), "Dan 29") != null);
    // The activity goes to the background and comes back before the scroll, so the bar's scroll
    // behaviour has to survive a restart.
    app.pause().stop().restart().start().resume();
    ((RecyclerView) activity.findViewById(R.id.list)).scrollBy(0, 40);
    // A positive translationY means the bar has slid down, out of view.
    assertTrue(activity.findViewById(R.id.bottom_bar).getTranslationY() > 0);
    ((RecyclerView) activity.findViewById(R.id.list)).scrollBy(0, -40);

    // The contacts screen's bottom bar opens the search.
    activity.findViewById(R.id.search_start_button).performClick();
    idle(5);
    View search = activity.findViewById(R.id.search_fragment_root);
    EditText input = search.findViewById(R.id.search_input);

    input.setText("bob");
    assertEquals(List.of("Bob Jones"), results(search, List.of("Bob Jones")));
    // Numbers are searched once the option is on (off by default), as its menu entry turns it on.
    SearchFragment fragment = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentSearch");
    // The entry carries its current state, FALSE, and choosing it turns number search on.
    fragment.onItemAction(new MenuEntry(3L, R.string.search_option_numbers, Boolean.FALSE));
    input.setText("0199");
    // The row shows the matched number; the contact behind it is its owner.
    assertEquals(List.of("555-0199"), results(search, List.of("555-0199")));
    assertEquals("Carol Young", ((ContactInfo) fragment.adapter.contacts.get(0)).displayName);
    input.setText("");
    // An empty query leaves no result rows.
    assertEquals(List.of(), results(search, List.of()));

    // Tapping a result opens that contact's card over the search.
    input.setText("bob");
    results(search, List.of("Bob Jones"));
    ((View) Seeds.find(search, "Bob Jones").getParent()).performClick();
    idle(50);
    ContactDetailFragment card = (ContactDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentContact");
    assertTrue(card.isResumed() && card.getView().isShown());
    Seeds.until(() -> card.getContact() != null);
    assertEquals("Bob Jones", card.getContact().displayName);

    // Back closes the card and the search: the contacts screen has the top bar again, with its own
    // (blank, all contacts) title, and the bar's tap opens its menu.
    activity.getOnBackPressedDispatcher().onBackPressed();
    idle(50);
    TextView title = activity.findViewById(R.id.textViewEmojiAnim);
    assertTrue(title.isShown());
    // A blank title stands for all contacts, with no group chosen.
    assertEquals("", title.getText().toString());
    activity.findViewById(R.id.topbar).performClick();
    assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
  }



  /** The search runs on background threads: lets it run until the rows are the expected ones (or time runs out). */
  private static List<String> results(View view, List<String> expected) {
    // This loop runs at most 300 rounds of 10 ms, about 3 s of both looper time and wall time. On
    // timeout it returns whatever rows are there, and the caller's assertion fails.
    for (int i = 0; i < 300 && !texts(view).equals(expected); i++) {
      idle(10);
    }
    // One more idle lets late updates land, so a list that matched only briefly is still caught.
    idle(50);
    return texts(view);
  }

  private static void idle(int millis) {
    // Background threads need real time, and work posted to the main thread needs the shadow clock
    // moved, so both are advanced.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // An interrupt ends the test as a failure.
      throw new AssertionError(e);
    }
  }

  private static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    // Only contact_name text views that are shown count, so hidden rows are not read.
    if (view.getId() == R.id.contact_name && view instanceof TextView && view.isShown()) {
      out.add(((TextView) view).getText().toString());
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }
}
