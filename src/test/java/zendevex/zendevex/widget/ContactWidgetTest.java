package zendevex.zendevex.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.work.testing.TestDriver;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.Seeds;
import app.dialer.AppExecutors;
import provider.Providers;
import zendevex.zendevex.R;
import zendevex.zendevex.contacts.ActivityChooseContact;

/** Configures a 2x2 widget for a contact, redraws it after a change, clears it on delete. */
@RunWith(RobolectricTestRunner.class)
public class ContactWidgetTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void start() {
    Providers.register();
    Seeds.testWorkManager(app);
    shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
        Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
  }

  @Test
  public void configureRedrawAndDelete() throws Exception {
    ContentResolver resolver = app.getContentResolver();
    Seeds.contact(resolver, "Wendy Widget", "+14155550131");
    AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    // Creating the widget delivers onUpdate, which starts the first draw on the executor.
    int id = shadowOf(widgets).createWidget(Widget2x2.class, R.layout.widget_contact);
    // Robolectric applies a widget's views on the thread that updates it, so two draws of one widget
    // must not overlap: the first one (onUpdate) ends before the options change asks for another
    ((ForkJoinPool) AppExecutors.executor).awaitQuiescence(10, TimeUnit.SECONDS);
    Bundle size = new Bundle();
    for (String option : new String[] {AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH,
        AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT}) {
      // Min and max are both 110 in each direction, so whichever bound the widget reads gives the
      // same size.
      size.putInt(option, 110);
    }
    widgets.updateAppWidgetOptions(id, size);
    // the first draws (no contact yet) end before the configuration starts: the update broadcasts
    // are delivered on the main looper, and their draws then run on the executor
    shadowOf(Looper.getMainLooper()).idle();
    ((ForkJoinPool) AppExecutors.executor).awaitQuiescence(10, TimeUnit.SECONDS);

    // The launcher opens the configuration; its lookup row opens the contact picker.
    Activity configure = Robolectric.buildActivity(ActivityWidget.class,
        new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    configure.findViewById(R.id.form_row_widget_lookup).performClick();
    // The picker is built from the exact intent the configuration started, so its result goes back
    // to that screen.
    Intent pick = shadowOf(configure).getNextStartedActivityForResult().intent;
    Activity picker = Robolectric.buildActivity(ActivityChooseContact.class, pick).setup().get();
    View list = picker.findViewById(android.R.id.content);
    // Contacts load off the main thread; wait until the row is in the list.
    Seeds.until(() -> Seeds.find(list, "Wendy Widget") != null);
    // the list's loads end first: a row rebound meanwhile would not take the tap
    ((ForkJoinPool) AppExecutors.executor).awaitQuiescence(10, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
    ((View) Seeds.find(list, "Wendy Widget").getParent()).performClick();
    SharedPreferences settings = app.getSharedPreferences("widget_config", 0);
    // The chosen contact is stored as "lookup" plus the widget id; the redraw that follows is
    // asynchronous.
    Seeds.until(() -> settings.contains("lookup" + id));
    assertTrue(settings.contains("lookup" + id));
    Seeds.until(() -> "Wendy Widget".equals(widgetName(widgets, id)));
    assertEquals("Wendy Widget", widgetName(widgets, id));
    // Kept only for the failure message at the end.
    String lookup = settings.getString("lookup" + id, null);
    // The top bar's back button, tapped where it is drawn (the form lies below the bar), closes it.
    View back = configure.findViewById(R.id.menu_hamburger);
    int[] at = new int[2];
    back.getLocationInWindow(at);
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      // Dispatched through the decor view at the button's centre, so the window's hit testing
      // decides which view takes the tap.
      configure.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + back.getWidth() / 2, at[1] + back.getHeight() / 2, 0));
    }
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(configure.isFinishing());
    // The launcher keeps a configured widget only when it gets RESULT_OK carrying the same widget
    // id.
    assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
    assertEquals(id, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

    // The periodic refresh starts with the first widget and redraws a renamed contact.
    ContentValues name = new ContentValues();
    name.put(StructuredName.DISPLAY_NAME, "Wendy Renamed");
    // Renames every name row; the only contact is Wendy's.
    resolver.update(Data.CONTENT_URI, name, Data.MIMETYPE + "=?", new String[] {StructuredName.CONTENT_ITEM_TYPE});
    // ACTION_APPWIDGET_ENABLED, sent when the first widget of the provider appears, is what queues
    // the periodic refresh.
    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(app, Widget2x2.class)));
    Seeds.until(() -> Seeds.enqueued(app, "WorkUpdateWidgets") != null);
    TestDriver driver = WorkManagerTestInitHelper.getTestDriver(app);
    driver.setAllConstraintsMet(Seeds.enqueued(app, "WorkUpdateWidgets").getId());
    // The assertion follows with no wait, so the refresh must have finished by the time
    // setPeriodDelayMet returns.
    driver.setPeriodDelayMet(Seeds.enqueued(app, "WorkUpdateWidgets").getId());
    assertEquals("Wendy Renamed", widgetName(widgets, id));

    app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(new ComponentName(app, Widget2x2.class))
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
    // Deleting the widget must remove its stored lookup key; the removal runs off this thread.
    Seeds.until(() -> !settings.contains("lookup" + id));
    assertFalse(lookup + " kept", settings.contains("lookup" + id));
  }

  /** A widget stored with the custom shape and slider values above its 28 keeps them when another style is picked. */
  @Test
  public void styleChangeKeepsSliderValues() {
    int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget2x2.class, R.layout.widget_contact);
    // Stored before the configuration opens, so the form starts from these saved values.
    app.getSharedPreferences("widget_config", 0).edit().putString("AvatarRoundWidget" + id, "4,40,40,40,40,0").commit();
    Activity configure = Robolectric.buildActivity(ActivityWidget.class,
        new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
    configure.findViewById(R.id.type_row).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // "Rounded corners"
    ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
    shadowOf(Looper.getMainLooper()).idle();
    // The slider values survive the style switch instead of falling back to that style's defaults.
    assertEquals(40, ((SeekBar) configure.findViewById(R.id.first_seek_bar)).getProgress());
    assertEquals("40", ((TextView) configure.findViewById(R.id.fourth_value_text)).getText().toString());
  }

  private static String widgetName(AppWidgetManager widgets, int id) {
    // The widget's views as last applied through AppWidgetManager.
    return ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_name)).getText().toString();
  }
}
