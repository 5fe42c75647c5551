package provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the system providers that a phone holds (contacts, call log, blocked numbers):
 * an in-memory SQLite database that stores what is inserted, updated and deleted and answers
 * queries from it. Each subclass gives its schema and maps its URIs to a table to write and a
 * view to read. Registered by the tests and the start with Robolectric.setupContentProvider.
 */
public abstract class SqliteProvider extends ContentProvider {
  protected SQLiteDatabase db;

  /** What a URI reads and writes: a table, the view that reads it and a row id or null. */
  protected static final class Target {
    final String table;
    final String view;
    final String id;

    Target(String table, String view, String id) {
      this.table = table;
      this.view = view;
      this.id = id;
    }
  }

  protected abstract String[] schema();

  /** Maps a URI to its target; throws IllegalArgumentException for one the provider lacks. */
  protected abstract Target target(Uri uri);

  /** Fills values that the real provider computes on insert or update. */
  protected void complete(String table, ContentValues values) {}

  @Override
  public boolean onCreate() {
    // In memory, so rows last only as long as this provider; the device's providers keep them on
    // disk.
    db = SQLiteDatabase.create(null);
    for (String statement : schema()) {
      db.execSQL(statement);
    }
    return true;
  }

  protected static Target uriTarget(String table, String view, List<String> path, int idIndex) {
    return new Target(table, view, path.size() > idIndex ? path.get(idIndex) : null);
  }

  private static String where(Target target, String selection) {
    if (target.id == null) {
      return selection;
    }
    String byId = "_id=" + Long.parseLong(target.id);
    return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Target target = target(uri);
    Cursor cursor = db.query(target.view, projection, where(target, selection), selectionArgs,
        null, null, sortOrder, uri.getQueryParameter("limit"));
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Target target = target(uri);
    ContentValues row = new ContentValues(values);
    complete(target.table, row);
    long id = db.insertOrThrow(target.table, "_id", row);
    notifyChange(uri);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    Target target = target(uri);
    ContentValues row = new ContentValues(values);
    complete(target.table, row);
    int count = db.update(target.table, row, where(target, selection), selectionArgs);
    if (count > 0) {
      notifyChange(uri);
    }
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    Target target = target(uri);
    int count = db.delete(target.table, where(target, selection), selectionArgs);
    if (count > 0) {
      notifyChange(uri);
    }
    return count;
  }

  @Override
  public String getType(Uri uri) {
    // Always null here; the real providers return a MIME type for URIs they serve.
    return null;
  }

  protected void notifyChange(Uri uri) {
    getContext().getContentResolver().notifyChange(uri, null);
  }
}
