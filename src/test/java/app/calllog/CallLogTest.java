package app.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.Seeds;
import app.dialer.AppSettings;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityTabs;
import zendevex.zendevex.views.themed.PhoneItemView;

/**
 * The bottom bar's call-log button lists the calls by day; one selected call is deleted; a time span is filtered out;
 * "Last year" alone shows a call from abroad with its region's flag, not an older one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallLogTest {

  @Test
  public void listDeleteAndFilter() {
    Providers.register();
    // The app keeps the filter in a static and in its preferences across tests: start from all spans.
    AppSettings.callLogFilterType = Integer.MIN_VALUE;
    AppSettings.getPreferences().edit().remove("CallLogFilterType").commit();
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    Calendar today = Calendar.getInstance();
    today.set(Calendar.HOUR_OF_DAY, 0);
    today.set(Calendar.MINUTE, 0);
    long midnight = today.getTimeInMillis();
    long now = System.currentTimeMillis();
    long day = 86_400_000L;
    call(resolver, "5550101", midnight + (now - midnight) / 2, Calls.INCOMING_TYPE);
    call(resolver, "5550101", midnight + (now - midnight) / 4, Calls.MISSED_TYPE);
    call(resolver, "5550101", midnight - 3 * day, Calls.OUTGOING_TYPE);
    call(resolver, "5550202", midnight - 10 * day, Calls.MISSED_TYPE);
    call(resolver, "5550202", midnight - 40 * day, Calls.INCOMING_TYPE);
    Seeds.contact(resolver, "Ann Lee", "5550101");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CALL_LOG,
        Manifest.permission.WRITE_CALL_LOG);
    ActivityController<ActivityTabs> app = Robolectric.buildActivity(ActivityTabs.class).setup();
    ActivityTabs activity = app.get();

    activity.findViewById(R.id.contacts_call_log_button).performClick();
    Seeds.until(() -> activity.findViewById(R.id.list_view) != null && rows(activity) == 5);
    CallLogFragment fragment = (CallLogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentCallLog3");
    RecyclerView list = fragment.recyclerView;
    assertEquals(5, rows(activity));
    // A day header above the first call of each later day (the first day's header is drawn over the list top).
    List<Boolean> headers = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      headers.add(list.getLayoutManager().getTopDecorationHeight(list.getChildAt(i)) > 0);
    }
    assertEquals(List.of(false, false, true, true, true), headers);

    // The user leaves the app and comes back; then long-presses the oldest call and deletes it
    // from the top bar's menu after confirming.
    app.pause().stop().restart().start().resume();
    list.getChildAt(4).performLongClick();
    assertEquals("1", ((TextView) activity.findViewById(R.id.textViewEmojiAnim)).getText().toString());
    menu(activity, "Delete selected calls");
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    Seeds.until(() -> rows(activity) == 4);
    assertEquals(4, rows(activity));
    assertEquals(4, count(resolver));
    assertEquals(0, fragment.adapter.selectedIds.size());

    // With nothing selected the menu's "today" span is switched off: only the older calls stay.
    menu(activity, "Today");
    // The reloaded calls' rows look their contact up again.
    Seeds.until(() -> rows(activity) == 2 && fragment.adapter.loader.getItem(0).resolved);
    assertEquals(2, rows(activity));
    assertEquals("5550101", fragment.adapter.loader.getItem(0).number);

    // One contact's three calls open over the log from a selected call's menu; back gives the log its
    // title and menu again ("today" switched on again shows all four calls).
    list.getChildAt(0).performLongClick();
    menu(activity, "Call history");
    TextView title = activity.findViewById(R.id.textViewEmojiAnim);
    assertEquals("Ann Lee", title.getText().toString());
    CallLogFragment history = (CallLogFragment) activity.getSupportFragmentManager().findFragmentByTag("FragmentCallLog3");
    Seeds.until(() -> history.recyclerView.getChildCount() == 3);
    assertEquals(3, history.recyclerView.getChildCount());
    activity.getOnBackPressedDispatcher().onBackPressed();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Call history", title.getText().toString());
    menu(activity, "Today");
    Seeds.until(() -> rows(activity) == 4);
    assertEquals(4, rows(activity));

    // Calls of 200 and 500 days ago, one from abroad: "Last year" alone shows the first, its row with
    // the region's flag beside the number.
    call(resolver, "+493012345678", midnight - 200 * day, Calls.INCOMING_TYPE);
    call(resolver, "5550202", midnight - 500 * day, Calls.INCOMING_TYPE);
    for (String span : List.of("Today", "Last week", "Last month", "Last quarter")) {
      menu(activity, span);
    }
    Seeds.until(() -> rows(activity) == 1 && flag(activity).length() > 0);
    assertEquals(1, rows(activity));
    assertEquals("\uD83C\uDDE9\uD83C\uDDEA", flag(activity));
  }

  /** The region label drawn beside the first row's number. */
  private static String flag(ActivityTabs activity) {
    return ((PhoneItemView) ((RecyclerView) activity.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.phone_item)).locationLabel;
  }

  /** Opens the top bar's menu and taps the row with the label. */
  private static void menu(ActivityTabs activity, String label) {
    activity.findViewById(R.id.topbar).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    ArrayList<View> rows = new ArrayList<>();
    shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewsWithText(rows, label, View.FIND_VIEWS_WITH_TEXT);
    rows.get(0).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void call(ContentResolver resolver, String number, long date, int type) {
    ContentValues values = new ContentValues();
    values.put(Calls.NUMBER, number);
    values.put(Calls.DATE, date);
    values.put(Calls.TYPE, type);
    values.put(Calls.DURATION, type == Calls.MISSED_TYPE ? 0 : 30);
    resolver.insert(Calls.CONTENT_URI, values);
  }

  private static int count(ContentResolver resolver) {
    try (Cursor cursor = resolver.query(Calls.CONTENT_URI, null, null, null, null)) {
      return cursor.getCount();
    }
  }

  private static int rows(ActivityTabs activity) {
    RecyclerView list = activity.findViewById(R.id.list_view);
    return list == null ? 0 : list.getChildCount();
  }
}
