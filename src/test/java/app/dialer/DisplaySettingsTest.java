/*
 * Runs in native graphics mode so drawing gives real pixels. Seeds one contact with a phone, an
 * email and two rows of a custom MIME type that a registered viewer activity resolves. The test
 * then sets the call avatar's shape through the settings screen and checks a corner pixel and the
 * stored string. It checks that leaving "My photo" unchanged saves nothing. It hides Email and
 * Event across a background trip, then checks the stored set and that the contact's card lacks the
 * email. forget runs at the start and after the test to reset the cached statics and stored keys.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.SeekBar;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.Seeds;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/** The drawer's avatar form makes the call avatar square; hiding emails takes them off the card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplaySettingsTest {
  /**
   * A custom MIME type that is given an ACTION_VIEW handler below.
   */
  private static final String PROFILE = "vnd.android.cursor.item/vnd.com.example.profile";

  @Test
  public void avatarShapeAndDataKinds() {
    Providers.register();
    // Also called at the start, so the test begins from defaults whatever ran before it.
    forget();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Seeds.contact(resolver, "Ann Lee", "555-0111");
    // Only one raw contact exists, so the first row is the seeded contact.
    try (android.database.Cursor raw = resolver.query(RawContacts.CONTENT_URI, new String[] {RawContacts._ID}, null, null, null)) {
      raw.moveToFirst();
      ContentValues email = new ContentValues();
      email.put(Data.RAW_CONTACT_ID, raw.getLong(0));
      email.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
      email.put(Email.ADDRESS, "ann@example.com");
      resolver.insert(Data.CONTENT_URI, email);
      // two rows of a kind that an app views: it is listed once
      for (String handle : new String[] {"ann", "ann.lee"}) {
        ContentValues profile = new ContentValues();
        profile.put(Data.RAW_CONTACT_ID, raw.getLong(0));
        profile.put(Data.MIMETYPE, PROFILE);
        profile.put(Data.DATA1, handle);
        resolver.insert(Data.CONTENT_URI, profile);
      }
    }
    // A fake activity that the package manager resolves for viewing rows of the custom type.
    ResolveInfo viewer = new ResolveInfo();
    viewer.activityInfo = new ActivityInfo();
    viewer.activityInfo.packageName = "com.example";
    viewer.activityInfo.name = "com.example.Profile";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setDataAndType(Data.CONTENT_URI, PROFILE), viewer);

    // Call screen avatar: "Rounded corners" with every corner at 0 draws a square (a filled corner).
    ActivityTabs activity = SettingsTest.openFromDrawer("Call screen avatar");
    View avatar = activity.findViewById(R.id.main).findViewById(R.id.avatar);
    // Waits for layout, because cornerAlpha builds a bitmap of the view's size, which cannot be
    // zero.
    Seeds.until(() -> avatar.getWidth() > 0);
    // With the default shape the pixel at (1,1) is transparent.
    assertEquals(0, cornerAlpha(avatar));
    activity.findViewById(R.id.type_row).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
    shadowOf(Looper.getMainLooper()).idle();
    // Sets all four corner seek bars to 0.
    for (int id : new int[] {R.id.first_seek_bar, R.id.second_seek_bar, R.id.third_seek_bar, R.id.fourth_seek_bar}) {
      ((SeekBar) activity.findViewById(id)).setProgress(0);
    }
    // With every corner at 0 the pixel at (1,1) is drawn opaque enough to be non-zero.
    assertNotEquals(0, cornerAlpha(avatar));
    activity.getOnBackPressedDispatcher().onBackPressed();
    // The shape is saved on leaving the screen, so poll for the key.
    Seeds.until(() -> AppSettings.getPreferences().contains("AvatarRoundList3"));
    assertEquals("1,0,0,0,0,0", AppSettings.getPreferences().getString("AvatarRoundList3", null));

    // My photo, left unchanged, saves nothing.
    SettingsTest.drawer(activity, "My photo");
    activity.getOnBackPressedDispatcher().onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    // An unchanged screen leaves the key absent rather than writing a default.
    assertNull(AppSettings.getPreferences().getString("AvatarRoundStarred3", null));

    // Data kinds: unchecking Email hides the email row of the contact's card; Event, unchecked
    // after the app was left (home) and shown again, is saved too.
    ActivityController<ActivityTabs> tabs = Robolectric.buildActivity(ActivityTabs.class).setup();
    // A new activity is used for the data kinds screen.
    activity = tabs.get();
    SettingsTest.drawer(activity, "Contact data shown");
    View kinds = activity.findViewById(R.id.main);
    // The adapter is reached through the fragment's tag so its item count can be checked.
    MimetypeAdapter shown = ((MimetypeFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentMimetypes")).adapter;
    // Waits for the Email row and more than ten kinds; the exact count, 11, includes the custom
    // kind listed once despite its two rows.
    Seeds.until(() -> Seeds.find(kinds, "Email") != null && shown.getItemCount() > 10);
    assertEquals(11, shown.getItemCount());
    Seeds.find(kinds, "Email").performClick();
    // A background trip between the two clicks, so both must survive it.
    tabs.pause().stop().restart().start().resume();
    Seeds.find(kinds, "Event").performClick();
    activity.getOnBackPressedDispatcher().onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    // The stored set holds the MIME types of the hidden kinds.
    assertEquals(Set.of(Email.CONTENT_ITEM_TYPE, Event.CONTENT_ITEM_TYPE),
        new HashSet<>(AppSettings.getPreferences().getStringSet("mimetype_hide", null)));
    View list = activity.findViewById(R.id.obv_main);
    Seeds.until(() -> Seeds.find(list, "Ann Lee") != null);
    ((View) Seeds.find(list, "Ann Lee").getParent()).performClick();
    View card = activity.findViewById(R.id.center_frame);
    // The phone row shows, and the email finding no view proves the kind is hidden.
    Seeds.until(() -> Seeds.find(card, "555-0111") != null);
    assertTrue(Seeds.find(card, "555-0111").isShown() && Seeds.find(card, "ann@example.com") == null);
  }

  /** Other tests read the data kinds and avatars from the same cached settings. */
  @After
  public void forget() {
    // The statics are cleared so other tests read the settings again.
    AppSettings.mimeTypesHidden = null;
    AppSettings.avatarRoundList = null;
    AppSettings.avatarRoundStarred = null;
    AppSettings.getPreferences().edit().remove("mimetype_hide").remove("AvatarRoundList3")
        .remove("AvatarRoundStarred3").remove("SaveLastGroupData2").commit();
  }

  /**
   * Draws the avatar into an ARGB_8888 bitmap of its own size and returns the alpha at (1,1), a
   * pixel just inside the top-left corner; this needs the native graphics mode set on the class.
   */
  private static int cornerAlpha(View avatar) {
    Bitmap bitmap = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
    avatar.draw(new Canvas(bitmap));
    return Color.alpha(bitmap.getPixel(1, 1));
  }
}
