/*
 * Drives ActivityChooseContact through three intents, using a provider that the test fills through
 * ContentResolver inserts. A PICK intent returns the chosen contact's URI. An INSERT_OR_EDIT
 * intent with a "phone" extra adds that number to the chosen contact. An intent carrying a
 * GroupKey hides the group's current members, and the rows long-pressed there join the group. The
 * contact and data helpers write raw contacts and Data rows, start builds the picker and waits for
 * an expected row count, and names reads the results back as one sorted, comma-joined string so
 * each check compares a single value.
 */
package app.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.Seeds;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityChooseContact;

/** Job 9: other apps pick a contact, add a number to one; the group screen adds non-members to a group. */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {

  @Test
  public void pickAddNumberAndAddToGroup() {
    // Registered before the resolver is first used, since every insert and query below goes
    // through it.
    Providers.register();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Account account = new Account("me@example.com", "com.example");
    ContentValues group = new ContentValues();
    group.put(Groups.TITLE, "Friends");
    group.put(Groups.ACCOUNT_NAME, account.name);
    group.put(Groups.ACCOUNT_TYPE, account.type);
    // The group id is parsed from the end of the returned URI, then stored as text in DATA1 of
    // GroupMembership rows, which is the form the final membership query matches.
    long friends = ContentUris.parseId(resolver.insert(Groups.CONTENT_URI, group));
    long alice = contact(resolver, account, "Alice Smith");
    // Only the first contact is made a member, so the exclude mode below should list two of the
    // three contacts.
    data(resolver, alice, GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(friends));
    contact(resolver, account, "Bob Jones");
    contact(resolver, account, "Carol Young");
    // Granted before any activity is built, because the picker reads and writes contacts through
    // the provider.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);

    // PICK: the chosen contact goes back to the caller.
    ActivityChooseContact picker = start(new Intent(Intent.ACTION_PICK).setType(Contacts.CONTENT_TYPE), 3);
    ((View) Seeds.find(picker.findViewById(R.id.list), "Bob Jones").getParent()).performClick();
    // The result code and intent are read from the activity's Robolectric shadow, as the picker
    // set them.
    assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    // names queries the returned URI with no selection, so the string equals one name only if the
    // URI resolves to just the clicked contact.
    assertEquals("Bob Jones", names(resolver, shadowOf(picker).getResultIntent().getData(), null, null));
    // The picker has to close itself once it has returned the result.
    assertTrue(picker.isFinishing());

    // INSERT_OR_EDIT: the number is added to the chosen contact.
    picker = start(new Intent(Intent.ACTION_INSERT_OR_EDIT).setType(Contacts.CONTENT_ITEM_TYPE).putExtra("phone", "5550100"), 3);
    ((View) Seeds.find(picker.findViewById(R.id.list), "Carol Young").getParent()).performClick();
    // Only phone rows carrying this exact number match; DISPLAY_NAME resolves to the owning
    // contact, so a single name shows the number went to the clicked contact alone.
    assertEquals("Carol Young", names(resolver, Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + Phone.NUMBER + "=?",
        new String[] {Phone.CONTENT_ITEM_TYPE, "5550100"}));

    // From the group's menu: only non-members are listed; the two chosen join the group.
    picker = start(new Intent().putExtra("GROUP_ITEM_EXCLUDE", new GroupKey(friends, account)).putExtra("FLAGS", 1), 2);
    // start waited for 2 rows here rather than 3, because the GroupKey extra leaves out the
    // existing member.
    View list = picker.findViewById(R.id.list);
    // A null from Seeds.find means no view in the list shows the member's name.
    assertEquals(null, Seeds.find(list, "Alice Smith"));
    ((View) Seeds.find(list, "Bob Jones").getParent()).performLongClick();
    ((View) Seeds.find(list, "Carol Young").getParent()).performLongClick();
    // The long presses only select rows; the click on count_digit is the step this test uses to
    // commit the two selected rows.
    picker.findViewById(R.id.count_digit).performClick();
    // Selection arguments for a membership query: the MIME type plus the group id as text in
    // DATA1, the same form data() wrote for the first member.
    String[] members = {GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(friends)};
    // The expected string is sorted and comma-joined like names' output: the first member plus the
    // two added.
    String all = "Alice Smith,Bob Jones,Carol Young";
    // The write can land after the click returns, so the query is polled before the same query is
    // asserted.
    Seeds.until(() -> all.equals(names(resolver, Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + Data.DATA1 + "=?", members)));
    assertEquals(all, names(resolver, Data.CONTENT_URI, Data.MIMETYPE + "=? AND " + Data.DATA1 + "=?", members));
  }

  /**
   * rows is a count of the RecyclerView's child views (bound rows), not of adapter items, so it
   * has to match what actually fits on screen.
   */
  private static ActivityChooseContact start(Intent intent, int rows) {
    // setup() moves the activity through create, start and resume with the given intent as its
    // launch intent.
    ActivityChooseContact picker = Robolectric.buildActivity(ActivityChooseContact.class, intent).setup().get();
    View list = picker.findViewById(R.id.list);
    // The list is waited on because rows are bound asynchronously after the activity resumes.
    Seeds.until(() -> ((RecyclerView) list).getChildCount() == rows);
    return picker;
  }

  /**
   * Returns the raw contact id, which data() and the membership row key on; the display name comes
   * only from the StructuredName row written next.
   */
  private static long contact(ContentResolver resolver, Account account, String name) {
    ContentValues values = new ContentValues();
    values.put(RawContacts.ACCOUNT_NAME, account.name);
    values.put(RawContacts.ACCOUNT_TYPE, account.type);
    // parseId reads the trailing id of the inserted row's URI.
    long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
    data(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, name);
    return raw;
  }

  /**
   * Writes one Data row with only RAW_CONTACT_ID, MIMETYPE and DATA1 set: DATA1 holds the display
   * name for StructuredName and the group id for GroupMembership.
   */
  private static void data(ContentResolver resolver, long raw, String mimetype, String value) {
    ContentValues values = new ContentValues();
    values.put(Data.RAW_CONTACT_ID, raw);
    values.put(Data.MIMETYPE, mimetype);
    values.put(Data.DATA1, value);
    resolver.insert(Data.CONTENT_URI, values);
  }

  /**
   * Sorts by DISPLAY_NAME and joins with commas, so three matches give "A,B,C" and no match gives
   * an empty string.
   */
  private static String names(ContentResolver resolver, Uri uri, String selection, String[] args) {
    List<String> names = new ArrayList<>();
    // try-with-resources closes the cursor even when an assertion reads it mid-way.
    try (Cursor cursor = resolver.query(uri, new String[] {Contacts.DISPLAY_NAME}, selection, args, Contacts.DISPLAY_NAME)) {
      while (cursor.moveToNext()) {
        names.add(cursor.getString(0));
      }
    }
    return String.join(",", names);
  }
}
