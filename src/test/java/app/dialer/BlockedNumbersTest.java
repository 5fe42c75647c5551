/*
 * Opens Settings from the drawer, goes to blocked numbers, and adds a number through the dialog
 * behind the top bar's popup. It checks the new number both in the list row and in the
 * BlockedNumbers provider, then unblocks it with the row's action and checks both are empty again.
 * The main looper is idled after each click that opens UI, because the popup and dialog are shown
 * from posted work.
 */
package app.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.Seeds;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;

/** Settings -> blocked numbers: add 555 0199 (not an empty entry), then unblock it. */
@RunWith(RobolectricTestRunner.class)
public class BlockedNumbersTest {

  @Test
  public void addAndUnblock() {
    Providers.register();
    // Removes a group chosen by an earlier test, since the app keeps its preferences across tests.
    AppSettings.getPreferences().edit().remove("SaveLastGroupData2").commit();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    ActivityTabs activity = SettingsTest.openFromDrawer("Settings");
    activity.findViewById(R.id.blocked_numbers_row).performClick();
    // Lets the blocked numbers screen come up before its top bar is clicked.
    shadowOf(Looper.getMainLooper()).idle();

    // The top bar's menu offers "Add a number"; its dialog keeps OK off for an empty entry.
    activity.findViewById(R.id.topbar).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The popup entry is found by its shown text inside the latest popup window.
    Seeds.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Add a number").performClick();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    EditText input = dialog.findViewById(R.id.alert_editor_input);
    Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    // The OK state is checked after a change to empty text, then after a real number is typed.
    input.setText("");
    assertFalse(ok.isEnabled());
    input.setText("555 0199");
    assertTrue(ok.isEnabled());
    ok.performClick();
    RecyclerView list = activity.findViewById(R.id.slist);
    Seeds.until(() -> list.getChildCount() == 1);
    // replaceAll("\\D", "") strips non-digits, so "555 0199" shown with any formatting compares as
    // "5550199".
    assertEquals("5550199", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString().replaceAll("\\D", ""));
    // The provider's original-number column holds "5550199", without the typed space.
    assertEquals(List.of("5550199"), blocked(resolver));

    // The row's action_layout is the unblock control.
    list.getChildAt(0).findViewById(R.id.action_layout).performClick();
    Seeds.until(() -> list.getChildCount() == 0);
    assertEquals(0, list.getChildCount());
    assertEquals(List.of(), blocked(resolver));
  }

  /**
   * Reads every original number in provider order; no selection and no sort.
   */
  private static List<String> blocked(ContentResolver resolver) {
    List<String> out = new ArrayList<>();
    try (Cursor cursor = resolver.query(BlockedNumbers.CONTENT_URI, new String[] {BlockedNumbers.COLUMN_ORIGINAL_NUMBER}, null, null, null)) {
      while (cursor.moveToNext()) {
        out.add(cursor.getString(0));
      }
    }
    return out;
  }
}
