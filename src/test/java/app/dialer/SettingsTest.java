/*
 * Covers two settings reached through the drawer. Auto-redial is checked in the stored preference,
 * through AppSettings and in the row's subtitle. The quick-reply list is edited through dialogs
 * and reordered through the reorder callback, then read back from preferences and from the chooser
 * shown over a ringing call. openFromDrawer and drawer are package-level helpers that GroupsTest
 * also uses to reach its screen.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.role.RoleManager;
import android.os.Looper;
import android.telecom.Call;
import android.telecom.TelecomManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.Seeds;
import app.call.Telecom;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.phone.ChooseQuickSms;

/** The drawer's settings turn auto-redial on and edit, reorder and blank the quick replies. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

  @Test
  public void autoRedialAndQuickReplies() {
    Providers.register();
    // A static field keeps its value across tests in the same JVM, so it is cleared together with
    // the stored preference.
    AppSettings.autoRedial = null;
    AppSettings.getPreferences().edit().remove("AutoRedial").remove("SaveLastGroupData2")
        .putString("QuickReplySmsList", "[\"Can't talk now\",\"Call you later\",\"Driving\"]").commit();
    ActivityTabs activity = openFromDrawer("Settings");

    // Auto-redial: its row offers On/Off; On is stored and read back by the call code.
    activity.findViewById(R.id.redial_rows_row).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(AppSettings.getPreferences().getBoolean("AutoRedial", false));
    assertTrue(AppSettings.isAutoRedial());
    assertEquals("On", ((TextView) activity.findViewById(R.id.auto_redial_sub_text)).getText().toString());

    // Quick replies: the second becomes "On my way" and is dragged first; a blanked one shows the label.
    activity.findViewById(R.id.quick_sms_row).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    QuickReplyFragment replies = (QuickReplyFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentSettingsQuickSms");
    RecyclerView list = replies.recyclerView;
    edit(list, 1, "On my way");
    // Calls onMove directly with the holder at position 1 dragged onto position 0, which turns the
    // list into "On my way", "Can't talk now", "Driving".
    new ReorderCallback(0, replies).onMove(list, list.findViewHolderForAdapterPosition(1), list.findViewHolderForAdapterPosition(0));
    shadowOf(Looper.getMainLooper()).idle();
    // Blanks the third entry; the row is then expected to show the placeholder label instead of
    // empty text.
    edit(list, 2, "");
    assertEquals("Quick reply", ((TextView) list.findViewHolderForAdapterPosition(2).itemView).getText().toString());
    activity.getOnBackPressedDispatcher().onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    // The saved JSON is expected to hold the new order, the blanked entry as an empty string and a
    // null fourth entry.
    assertEquals("[\"On my way\",\"Can't talk now\",\"\",null]", AppSettings.getPreferences().getString("QuickReplySmsList", null));

    // Over a ringing call, the quick-reply chooser offers the non-blank replies in that order.
    new Telecom().add("call-1", Telecom.details("call-1", Call.STATE_RINGING, "5550100", Call.Details.DIRECTION_INCOMING, null));
    ViewGroup chooser = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(ChooseQuickSms.class).setup().get()
        .findViewById(android.R.id.content)).getChildAt(0);
    List<String> offered = new ArrayList<>();
    // Child 0 of the chooser's root is skipped; the children from index 1 on are read as the
    // offered replies, and the blank entry is expected to be left out.
    for (int i = 1; i < chooser.getChildCount(); i++) {
      offered.add(((TextView) chooser.getChildAt(i)).getText().toString());
    }
    assertEquals(List.of("On my way", "Can't talk now"), offered);
  }

  /** Starts the app as the default dialer with the contacts permissions, and taps a drawer entry. */
  static ActivityTabs openFromDrawer(String entry) {
    // Grants the contacts permissions, the dialer role and default-dialer status before the
    // activity is built, so its startup already sees them.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(RoleManager.class)).addHeldRole(RoleManager.ROLE_DIALER);
    shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelecomManager.class)).setDefaultDialerPackage("zendevex.zendevex");
    ActivityTabs activity = Robolectric.buildActivity(ActivityTabs.class).setup().get();
    drawer(activity, entry);
    return activity;
  }

  /** Opens the drawer with the top bar's menu button and taps one of its entries. */
  static void drawer(ActivityTabs activity, String entry) {
    activity.findViewById(R.id.menu_hamburger).performClick();
    // Idles after each tap, so the drawer's views exist before the entry is looked up, and the
    // chosen screen exists before the caller looks for it.
    shadowOf(Looper.getMainLooper()).idle();
    Seeds.find(activity.findViewById(R.id.fragment_drawer2), entry).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void edit(RecyclerView list, int position, String text) {
    // The row's tap opens the editor dialog; the text is typed into alert_editor_input and the
    // positive button is pressed, and the final idle lets the list rebind.
    list.findViewHolderForAdapterPosition(position).itemView.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.alert_editor_input)).setText(text);
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
