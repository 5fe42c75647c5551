package provider;

import android.content.ContentValues;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's blocked-number provider (authority com.android.blockednumber):
 * serves blocked and blocked/#, storing original_number and the e164_number it derives.
 */
public class BlockedNumberProvider extends SqliteProvider {
  @Override
  protected String[] schema() {
    return new String[] {
      "CREATE TABLE blocked(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + " original_number TEXT NOT NULL, e164_number TEXT)",
    };
  }

  @Override
  protected Target target(Uri uri) {
    List<String> path = uri.getPathSegments();
    if (path.isEmpty() || !path.get(0).equals("blocked")) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return uriTarget("blocked", "blocked", path, 1);
  }

  @Override
  protected void complete(String table, ContentValues values) {
    String number = values.getAsString("original_number");
    if (number != null && !values.containsKey("e164_number")) {
      values.put("e164_number",
          PhoneNumberUtils.formatNumberToE164(number, Locale.getDefault().getCountry()));
    }
  }
}
