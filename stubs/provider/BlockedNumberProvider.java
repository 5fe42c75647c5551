package provider;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the device's blocked-number provider (authority com.android.blockednumber):
 * serves blocked and blocked/#, storing original_number and the e164_number it derives, and
 * answers BlockedNumberContract.isBlocked (call method is_blocked) from those rows.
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

  /**
   * is_blocked: the number is blocked when a row holds it as its original_number or, put in E.164
   * form, as its e164_number; the answer is the boolean "blocked" (false for an empty number).
   */
  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    // Any caller is answered here; the device's provider serves only the system, the default
    // dialer or the default SMS app.
    if (!BlockedNumberContract.METHOD_IS_BLOCKED.equals(method)) {
      return super.call(method, arg, extras);
    }
    Bundle result = new Bundle();
    if (!TextUtils.isEmpty(arg)) {
      String e164 = PhoneNumberUtils.formatNumberToE164(arg, Locale.getDefault().getCountry());
      result.putBoolean(BlockedNumberContract.RES_NUMBER_IS_BLOCKED, DatabaseUtils.queryNumEntries(db,
          "blocked", "original_number=? OR e164_number=?", new String[] {arg, e164 == null ? "" : e164}) > 0);
    }
    return result;
  }
}
