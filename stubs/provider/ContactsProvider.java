package provider;

import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts). Each raw contact
 * makes one contact whose id is the raw contact's, its lookup key "r" + id and its display name
 * the first name, nickname, organisation, email or phone among its data rows. Serves contacts,
 * contacts/#, contacts/lookup/KEY[/#], contacts/as_vcard/KEY, contacts/as_multi_vcard/KEYS,
 * raw_contacts[/#], data[/#], groups[/#], settings and photo_dimensions.
 */
public class ContactsProvider extends SqliteProvider {
  private static final String NAME_SOURCES =
      "'vnd.android.cursor.item/name','vnd.android.cursor.item/nickname',"
          + "'vnd.android.cursor.item/organization','vnd.android.cursor.item/email_v2',"
          + "'vnd.android.cursor.item/phone_v2'";

  private static final String[] URIS = {
    "contacts", "raw_contacts", "data", "groups", "settings", ""
  };

  @Override
  protected String[] schema() {
    String dataColumns = "";
    for (int i = 1; i <= 15; i++) {
      dataColumns += ", data" + i + (i == 15 ? " BLOB" : " TEXT");
    }
    // Unlike the device's provider, which joins raw contacts into aggregate contacts with ids of
    // their own, each raw contact here is its own contact with the same id. display_name_alt and
    // both sort keys just copy display_name. display_name_source is always 40 (a structured name),
    // even when a nickname, organisation, email or phone row supplied the name. photo_uri and
    // photo_thumb_uri are always NULL.
    return new String[] {
      "CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
          + " account_type TEXT, data_set TEXT, deleted INTEGER DEFAULT 0,"
          + " starred INTEGER DEFAULT 0, pinned INTEGER DEFAULT 0,"
          + " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER,"
          + " custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0, sourceid TEXT,"
          + " contact_last_updated_timestamp INTEGER, version INTEGER DEFAULT 1)",
      "CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
          + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
          + " data_version INTEGER DEFAULT 0, min_match TEXT" + dataColumns + ")",
      "CREATE TABLE groups(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, title_res INTEGER,"
          + " res_package TEXT, notes TEXT, system_id TEXT, sourceid TEXT, account_name TEXT,"
          + " account_type TEXT, data_set TEXT, group_visible INTEGER DEFAULT 0,"
          + " deleted INTEGER DEFAULT 0, should_sync INTEGER DEFAULT 1,"
          + " auto_add INTEGER DEFAULT 0, favorites INTEGER DEFAULT 0,"
          + " group_is_read_only INTEGER DEFAULT 0)",
      // Deleting a group deletes its memberships too, as the device's provider does.
      "CREATE TRIGGER group_members AFTER DELETE ON groups BEGIN DELETE FROM data"
          + " WHERE mimetype = 'vnd.android.cursor.item/group_membership' AND data1 = old._id; END",
      "CREATE TABLE settings(account_name TEXT, account_type TEXT, data_set TEXT,"
          + " ungrouped_visible INTEGER DEFAULT 1, should_sync INTEGER DEFAULT 1,"
          + " UNIQUE(account_name, account_type, data_set) ON CONFLICT REPLACE)",
      "CREATE VIEW view_raw_contacts AS SELECT *, _id AS contact_id,"
          + " (SELECT data1 FROM data d WHERE d.raw_contact_id = r._id AND data1 <> ''"
          + " AND mimetype IN (" + NAME_SOURCES + ") ORDER BY CASE mimetype"
          + " WHEN 'vnd.android.cursor.item/name' THEN 0"
          + " WHEN 'vnd.android.cursor.item/nickname' THEN 1"
          + " WHEN 'vnd.android.cursor.item/organization' THEN 2"
          + " WHEN 'vnd.android.cursor.item/email_v2' THEN 3 ELSE 4 END, _id LIMIT 1)"
          + " AS display_name"
          + " FROM raw_contacts r",
      "CREATE VIEW view_contacts AS SELECT _id, _id AS name_raw_contact_id, 'r' || _id AS lookup,"
          + " display_name, display_name AS display_name_alt, display_name AS sort_key,"
          + " display_name AS sort_key_alt, starred, pinned, times_contacted, last_time_contacted,"
          + " custom_ringtone, send_to_voicemail, contact_last_updated_timestamp,"
          + " (SELECT min(_id) FROM data WHERE raw_contact_id = r._id"
          + " AND mimetype = 'vnd.android.cursor.item/photo' AND data15 IS NOT NULL) AS photo_id,"
          + " NULL AS photo_file_id, NULL AS photo_uri, NULL AS photo_thumb_uri,"
          + " EXISTS(SELECT 1 FROM data WHERE raw_contact_id = r._id"
          + " AND mimetype = 'vnd.android.cursor.item/phone_v2') AS has_phone_number,"
          + " (EXISTS(SELECT 1 FROM data m JOIN groups g ON g._id = m.data1"
          + " WHERE m.raw_contact_id = r._id AND g.group_visible = 1"
          + " AND m.mimetype = 'vnd.android.cursor.item/group_membership')"
          + " OR (NOT EXISTS(SELECT 1 FROM data m WHERE m.raw_contact_id = r._id"
          + " AND m.mimetype = 'vnd.android.cursor.item/group_membership')"
          + " AND coalesce((SELECT ungrouped_visible FROM settings s"
          + " WHERE s.account_name IS r.account_name AND s.account_type IS r.account_type), 1)))"
          + " AS in_visible_group, 1 AS in_default_directory, 0 AS is_user_profile,"
          + " 40 AS display_name_source, NULL AS contact_presence, NULL AS contact_status"
          + " FROM view_raw_contacts r WHERE deleted = 0",
      "CREATE VIEW view_data AS SELECT d.*, d._id AS data_id, c._id AS contact_id, c.lookup,"
          + " c.display_name, c.display_name_alt, c.sort_key, c.starred, c.pinned, c.photo_id,"
          + " c.photo_file_id, c.photo_uri, c.photo_thumb_uri, c.in_visible_group,"
          + " c.in_default_directory, c.times_contacted, c.last_time_contacted,"
          + " c.custom_ringtone, c.send_to_voicemail, c.has_phone_number, c.is_user_profile,"
          + " c.display_name_source, r.account_name, r.account_type, r.data_set,"
          + " coalesce(r.account_type, '') || coalesce('/' || r.data_set, '')"
          + " AS account_type_and_data_set"
          + " FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id"
          + " JOIN view_contacts c ON c._id = r._id",
      "CREATE VIEW view_groups AS SELECT *, (SELECT count(*) FROM data m"
          + " WHERE m.mimetype = 'vnd.android.cursor.item/group_membership'"
          + " AND m.data1 = g._id) AS summ_count FROM groups g WHERE deleted = 0",
      "CREATE VIEW view_display_photo AS SELECT 720 AS display_max_dim, 96 AS thumbnail_max_dim",
    };
  }

  @Override
  protected Target target(Uri uri) {
    List<String> path = uri.getPathSegments();
    String first = path.isEmpty() ? "" : path.get(0);
    switch (first) {
      case "contacts":
        if (path.size() > 2 && path.get(1).equals("lookup")) {
          // a key that is not one of ours ("r" + id) matches no contact
          return new Target("raw_contacts", "view_contacts", path.size() > 3 ? path.get(3)
              : path.get(2).matches("r[0-9]+") ? path.get(2).substring(1) : "-1");
        }
        // Deleting through contacts/# here removes the raw contact row at once, and raw_contacts/#
        // below does the same. The device's provider instead only marks the raw contact deleted
        // when an ordinary app deletes it.
        return uriTarget("raw_contacts", "view_contacts", path, 1);
      case "raw_contacts":
        return uriTarget("raw_contacts", "view_raw_contacts", path, 1);
      case "data":
        return uriTarget("data", "view_data", path, 1);
      case "groups":
        return uriTarget("groups", "view_groups", path, 1);
      case "settings":
        return uriTarget("settings", "settings", path, 1);
      case "photo_dimensions":
        return new Target(null, "view_display_photo", null);
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
  }

  @Override
  protected void complete(String table, ContentValues values) {
    if (table.equals("data") && values.containsKey("data1")
        && "vnd.android.cursor.item/phone_v2".equals(values.getAsString("mimetype"))) {
      String number = values.getAsString("data1");
      values.put("min_match", PhoneNumberUtils.toCallerIDMinMatch(number));
      if (!values.containsKey("data4")) {
        values.put("data4", PhoneNumberUtils.normalizeNumber(number));
      }
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    if (uri.getPathSegments().get(0).equals("settings")) {
      // Settings rows are keyed by account: an insert replaces the account's row.
      db.insertOrThrow("settings", null, values);
      notifyChange(uri);
      return uri;
    }
    return super.insert(uri, values);
  }

  @Override
  protected void notifyChange(Uri uri) {
    // The real provider notifies its whole authority, which reaches every observer below it.
    for (String path : URIS) {
      super.notifyChange(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, path));
    }
  }

  /** Writes the vCard of the contacts behind a vCard URI (one lookup key, or several joined by ':'). */
  @Override
  public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
    List<String> path = uri.getPathSegments();
    if (path.size() != 3 || !path.get(1).startsWith("as_")) {
      throw new FileNotFoundException(uri.toString());
    }
    StringBuilder vcard = new StringBuilder();
    for (String key : path.get(2).split(":")) {
      try (Cursor data = db.query("view_data", new String[] {"display_name", "mimetype", "data1"},
          "lookup = ?", new String[] {key}, null, null, "_id")) {
        if (!data.moveToFirst()) {
          throw new FileNotFoundException(uri.toString());
        }
        // Each card carries only FN, TEL and EMAIL lines, whereas the device's provider also
        // exports structured names, addresses and the contact's other data.
        vcard.append("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:").append(data.getString(0)).append("\r\n");
        do {
          String kind = data.getString(1).substring("vnd.android.cursor.item/".length());
          String field = kind.equals("phone_v2") ? "TEL" : kind.equals("email_v2") ? "EMAIL" : null;
          if (field != null) {
            vcard.append(field).append(':').append(data.getString(2)).append("\r\n");
          }
        } while (data.moveToNext());
        vcard.append("END:VCARD\r\n");
      }
    }
    try {
      File file = File.createTempFile("vcard", ".vcf", getContext().getCacheDir());
      try (FileWriter writer = new FileWriter(file)) {
        writer.write(vcard.toString());
      }
      return new AssetFileDescriptor(
          ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0,
          AssetFileDescriptor.UNKNOWN_LENGTH);
    } catch (IOException e) {
      throw new FileNotFoundException(e.getMessage());
    }
  }
}
