/*
 * Builds one contact directly in the contacts provider, with a name, two phones, an email, a
 * birthday, an IM account and a note, adds two incoming calls, then opens the contact's card from
 * the list. A single test checks the card's rows and labels, a call from a phone row, starring
 * from the menu and the call history reached from the menu. It then opens cards through the
 * separate card activity: the same contact in night mode, a contact with only a note, and a lookup
 * that matches nothing. The helpers insert data rows and read row texts, view positions and the
 * starred flag.
 */
package contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telecom.TelecomManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import app.Seeds;
import app.calllog.CallLogFragment;
import app.dialer.AppSettings;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contactCard.ActivityContact;
import zendevex.zendevex.contacts.ActivityTabs;

/** Job 8: a tap on a contact opens its card: data rows with labels, call from a row, star from the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactCardTest {

  @Test
  public void cardRowsCallAndStar() {
    Providers.register();
    // The app keeps its preferences object across tests: forget a group another test picked.
    AppSettings.getPreferences().edit().remove("SaveLastGroupData2").commit();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    // Null account type and name make a raw contact that belongs to no account; the same values
    // are reused later for the nameless contact.
    ContentValues local = new ContentValues();
    local.putNull(RawContacts.ACCOUNT_TYPE);
    local.putNull(RawContacts.ACCOUNT_NAME);
    // parseId takes the new raw contact's id from the returned URI, and every data() call links
    // its row to that id.
    long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, local));
    data(resolver, raw, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Ann Lee", null);
    data(resolver, raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-0111", Phone.TYPE_MOBILE);
    data(resolver, raw, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "555-0112", Phone.TYPE_WORK);
    data(resolver, raw, Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "ann@example.com", Email.TYPE_HOME);
    data(resolver, raw, Event.CONTENT_ITEM_TYPE, Event.START_DATE, "1990-05-17", Event.TYPE_BIRTHDAY);
    // A home IM account: its label names the protocol (Skype), not the type's code read as one.
    long im = data(resolver, raw, Im.CONTENT_ITEM_TYPE, Im.DATA, "ann.lee", Im.TYPE_HOME);
    ContentValues skype = new ContentValues();
    skype.put(Im.PROTOCOL, Im.PROTOCOL_SKYPE);
    resolver.update(ContentUris.withAppendedId(Data.CONTENT_URI, im), skype, null, null);
    data(resolver, raw, Note.CONTENT_ITEM_TYPE, Note.NOTE, "Met at the fair", null);
    // The first number has the same digits as the work phone without its dash; the second only
    // starts with them, and the call history check later expects only the first.
    for (String number : new String[] {"5550112", "5550112999"}) {
      ContentValues call = new ContentValues();
      call.put(Calls.NUMBER, number);
      call.put(Calls.DATE, System.currentTimeMillis());
      call.put(Calls.TYPE, Calls.INCOMING_TYPE);
      resolver.insert(Calls.CONTENT_URI, call);
    }
    // CALL_PHONE is granted along with the contacts permissions, for the call placed from a phone
    // row.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE);
    ActivityTabs activity = Robolectric.buildActivity(ActivityTabs.class).setup().get();

    // A tap on the contact in the list opens its card.
    View list = activity.findViewById(R.id.obv_main);
    Seeds.until(() -> Seeds.find(list, "Ann Lee") != null);
    ((View) Seeds.find(list, "Ann Lee").getParent()).performClick();
    View card = activity.findViewById(R.id.center_frame);
    // Twelve texts means all six rows show both a value and a label, so the order check runs only
    // once the card has finished binding.
    Seeds.until(() -> texts(card).size() == 12);
    // Each row gives its value and then its label; the event's stored date is shown in a formatted
    // form.
    assertEquals(List.of("555-0111", "Mobile", "555-0112", "Work", "ann@example.com", "Home", "ann.lee", "Skype",
        "May 17, 1990", "Birthday", "Met at the fair", "Note"), texts(card));

    // The phone row's call button places the call through telecom.
    ((View) Seeds.find(card, "555-0111").getParent().getParent()).findViewById(R.id.icon1).performClick();
    TelecomManager telecom = activity.getSystemService(TelecomManager.class);
    Seeds.until(() -> shadowOf(telecom).getLastOutgoingCall() != null);
    // The telecom shadow records the placed call, and its address is a tel: URI built from the
    // number as shown.
    assertEquals("tel:555-0111", shadowOf(telecom).getLastOutgoingCall().address.toString());

    // The top bar opens the card's menu; its star entry stars the contact.
    activity.findViewById(R.id.topbar).performClick();
    ContactDetailFragment fragment = (ContactDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("fragmentContact");
    // The star entry is found by its string resource in the open popup's list.
    Seeds.until(() -> Seeds.find(fragment.activePopup.recyclerView, activity.getString(R.string.menu_star)) != null);
    Seeds.find(fragment.activePopup.recyclerView, activity.getString(R.string.menu_star)).performClick();
    // starred() reads the contacts table, so the check shows that the write reached the provider
    // and not only the screen.
    Seeds.until(() -> starred(resolver) == 1);
    assertEquals(1, starred(resolver));

    // The menu's call history opens the contact's calls (not a longer number's) over the card;
    // back gives the card its title and its menu again.
    activity.findViewById(R.id.topbar).performClick();
    Seeds.until(() -> Seeds.find(fragment.activePopup.recyclerView, activity.getString(R.string.toolbar_my_calls)) != null);
    Seeds.find(fragment.activePopup.recyclerView, activity.getString(R.string.toolbar_my_calls)).performClick();
    Seeds.until(() -> activity.getSupportFragmentManager().findFragmentByTag("FragmentCallLog3") != null);
    CallLogFragment calls = (CallLogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentCallLog3");
    // Exactly one row shows that the call from the longer number is left out.
    Seeds.until(() -> calls.recyclerView != null && calls.recyclerView.getChildCount() == 1);
    // The single loaded entry is expected to be the call whose number has no extra digits.
    assertEquals("5550112", calls.adapter.loader.getItem(0).number);
    activity.getOnBackPressedDispatcher().onBackPressed();
    Seeds.until(() -> activity.getSupportFragmentManager().findFragmentByTag("FragmentCallLog3") == null);
    assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.textViewEmojiAnim)).getText().toString());
    activity.findViewById(R.id.topbar).performClick();
    assertTrue(fragment.activePopup != null);

    // From a launcher shortcut, at night, the card's call history opens in the card's own activity too.
    RuntimeEnvironment.setQualifiers("night");
    // The shortcut activity is built after the night qualifier is set, so its resources are the
    // night ones; it gets the first card's lookup key as its "lookup" extra, so both cards show
    // the same contact.
    ActivityContact shortcut = Robolectric.buildActivity(ActivityContact.class,
        new Intent(Intent.ACTION_MAIN).putExtra("lookup", fragment.getContact().lookupKey)).setup().get();
    // Waits for two fragments, which the lookups below find as the card in center_frame and the
    // top bar.
    Seeds.until(() -> shortcut.getSupportFragmentManager().getFragments().size() == 2);
    ContactDetailFragment shortcutCard = (ContactDetailFragment) shortcut.getSupportFragmentManager().findFragmentById(R.id.center_frame);
    Seeds.until(() -> shortcutCard.getContact() != null);
    // Its first row lies below the top bar, which is stacked over the card.
    Seeds.until(() -> Seeds.find(shortcutCard.requireView(), "555-0111") != null);
    View bar = shortcut.getSupportFragmentManager().findFragmentByTag("FragmentTopBar").requireView();
    // Compares window y positions: the row's top must be at or below the bar's bottom, its top
    // plus its height. For example, a bar at 0 with height 56 needs the row at 56 or lower.
    assertTrue(top(Seeds.find(shortcutCard.requireView(), "555-0111")) >= top(bar) + bar.getHeight());
    // Its rows are light text on the night background.
    Bitmap drawn = Bitmap.createBitmap(shortcutCard.recyclerView.getWidth(), shortcutCard.recyclerView.getHeight(), Bitmap.Config.ARGB_8888);
    shortcutCard.recyclerView.draw(new Canvas(drawn));
    // Luminance runs from 0 for black to 1 for white; the text must be more than 0.5 brighter than
    // the drawn list's bottom-right pixel, which is taken as the background.
    float text = Color.luminance(((TextView) Seeds.find(shortcutCard.requireView(), "555-0111")).getCurrentTextColor());
    assertTrue(text - Color.luminance(drawn.getPixel(drawn.getWidth() - 1, drawn.getHeight() - 1)) > 0.5f);
    shortcut.findViewById(R.id.topbar).performClick();
    Seeds.until(() -> Seeds.find(shortcutCard.activePopup.recyclerView, activity.getString(R.string.toolbar_my_calls)) != null);
    Seeds.find(shortcutCard.activePopup.recyclerView, activity.getString(R.string.toolbar_my_calls)).performClick();
    Seeds.until(() -> shortcut.getSupportFragmentManager().findFragmentByTag("FragmentCallLog3") != null);
    // isAdded confirms that the call history fragment is attached inside the shortcut activity
    // itself.
    assertTrue(shortcut.getSupportFragmentManager().findFragmentByTag("FragmentCallLog3").isAdded());
    shortcut.getOnBackPressedDispatcher().onBackPressed();
    Seeds.until(() -> shortcut.getSupportFragmentManager().findFragmentByTag("FragmentCallLog3") == null);
    shortcut.findViewById(R.id.topbar).performClick();
    assertTrue(shortcutCard.activePopup != null);

    // A contact with no name, only a note: its card opens and shows the note.
    long nameless = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, local));
    // A raw contact with no name row, only a note; its card is opened with "r" followed by its raw
    // id as the lookup extra.
    data(resolver, nameless, Note.CONTENT_ITEM_TYPE, Note.NOTE, "Gate code 42", null);
    ActivityContact noName = Robolectric.buildActivity(ActivityContact.class,
        new Intent(Intent.ACTION_MAIN).putExtra("lookup", "r" + nameless)).setup().get();
    Seeds.until(() -> noName.getSupportFragmentManager().findFragmentById(R.id.center_frame) != null);
    View noNameCard = noName.getSupportFragmentManager().findFragmentById(R.id.center_frame).requireView();
    Seeds.until(() -> Seeds.find(noNameCard, "Gate code 42") != null);
    assertTrue(Seeds.find(noNameCard, "Gate code 42").isShown());

    // A contact link that leads nowhere: the card says so and closes.
    Intent open = new Intent(Intent.ACTION_VIEW, Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, "nobody"));
    ActivityContact unknown = Robolectric.buildActivity(ActivityContact.class, open).setup().get();
    Seeds.until(() -> ShadowToast.getLatestToast() != null);
    // The toast is compared with the app's generic error string, and the activity must already be
    // finishing.
    assertEquals(activity.getString(R.string.error_generic), ShadowToast.getTextOfLatestToast());
    assertTrue(unknown.isFinishing());
  }

  /**
   * Returns the y coordinate, index 1 of the pair that getLocationInWindow fills.
   */
  private static int top(View view) {
    int[] at = new int[2];
    view.getLocationInWindow(at);
    return at[1];
  }

  /**
   * Reads the STARRED column of the first contact row, with no filter; when this runs, only one
   * contact exists, so the result is that contact's flag, 0 or 1.
   */
  private static int starred(ContentResolver resolver) {
    try (Cursor cursor = resolver.query(Contacts.CONTENT_URI, new String[] {Contacts.STARRED}, null, null, null)) {
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
  }

  /**
   * Inserts one data row for the raw contact, with the value in the given column and the type in
   * DATA2, which serves as the type column for each kind used here. A null type leaves DATA2 null,
   * as for the name and the note. Returns the new row's id.
   */
  private static long data(ContentResolver resolver, long raw, String mimetype, String column, String value, Integer type) {
    ContentValues values = new ContentValues();
    values.put(Data.RAW_CONTACT_ID, raw);
    values.put(Data.MIMETYPE, mimetype);
    values.put(column, value);
    values.put(Data.DATA2, type);
    return ContentUris.parseId(resolver.insert(Data.CONTENT_URI, values));
  }

  /** The card's row texts (value, then label when shown), top to bottom. */
  private static List<String> texts(View view) {
    List<String> out = new ArrayList<>();
    // Only shown text1 and text2 views count, so a label hidden for a row is left out.
    if ((view.getId() == R.id.text1 || view.getId() == R.id.text2) && view.isShown()) {
      out.add(((TextView) view).getText().toString());
    }
    // Recurses through children in index order, so for a vertical list the texts come out top to
    // bottom.
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      out.addAll(texts(((ViewGroup) view).getChildAt(i)));
    }
    return out;
  }
}
