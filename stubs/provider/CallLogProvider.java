package provider;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Stand-in for the device's call-log provider (authority call_log): serves calls and calls/#
 * with the columns of CallLog.Calls, filling normalized_number and last_modified as the real one
 * does.
 */
public class CallLogProvider extends SqliteProvider {
  @Override
  protected String[] schema() {
    return new String[] {
      "CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT,"
          + " presentation INTEGER DEFAULT 1, post_dial_digits TEXT DEFAULT '', via_number TEXT"
          + " DEFAULT '', date INTEGER, duration INTEGER DEFAULT 0, data_usage INTEGER,"
          + " type INTEGER, features INTEGER DEFAULT 0, subscription_component_name TEXT,"
          + " subscription_id TEXT, phone_account_address TEXT, phone_account_hidden INTEGER"
          + " DEFAULT 0, sub_id INTEGER DEFAULT -1, new INTEGER DEFAULT 1, name TEXT,"
          + " numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT,"
          + " is_read INTEGER DEFAULT 0, geocoded_location TEXT, lookup_uri TEXT,"
          + " matched_number TEXT, normalized_number TEXT, photo_id INTEGER DEFAULT 0,"
          + " photo_uri TEXT, formatted_number TEXT, transcription TEXT, last_modified INTEGER,"
          + " add_for_all_users INTEGER DEFAULT 1, block_reason INTEGER DEFAULT 0,"
          + " call_screening_component_name TEXT, call_screening_app_name TEXT,"
          + " priority INTEGER DEFAULT 0, subject TEXT, location TEXT, missed_reason INTEGER"
          + " DEFAULT 0, composer_photo_uri TEXT, is_call_log_phone_account_migration_pending"
          + " INTEGER DEFAULT 0)",
    };
  }

  @Override
  protected Target target(Uri uri) {
    List<String> path = uri.getPathSegments();
    if (path.isEmpty() || !path.get(0).equals("calls")) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return uriTarget("calls", "calls", path, 1);
  }

  @Override
  protected void complete(String table, ContentValues values) {
    if (values.containsKey("number") && !values.containsKey("normalized_number")) {
      values.put("normalized_number", PhoneNumberUtils.normalizeNumber(values.getAsString("number")));
    }
    values.put("last_modified", System.currentTimeMillis());
  }

  @Override
  protected void notifyChange(Uri uri) {
    super.notifyChange(CallLog.Calls.CONTENT_URI);
    super.notifyChange(CallLog.CONTENT_URI);
  }
}
