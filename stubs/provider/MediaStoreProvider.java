package provider;

import android.content.ContentUris;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the device's media provider (authority media), for audio files only: serves
 * external/audio/media and external/audio/media/# with the columns the app writes, and opens each
 * entry's file (kept in the app's files folder) for reading and writing.
 */
public class MediaStoreProvider extends SqliteProvider {
  @Override
  protected String[] schema() {
    return new String[] {
      "CREATE TABLE audio(_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
          + " relative_path TEXT, _data TEXT, date_added INTEGER)",
    };
  }

  @Override
  protected Target target(Uri uri) {
    List<String> path = uri.getPathSegments();
    if (path.size() < 3 || !path.subList(1, 3).equals(List.of("audio", "media"))) {
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return uriTarget("audio", "audio", path, 3);
  }

  @Override
  public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
    // Opens the file even when no row has this id, while the real media provider throws
    // FileNotFoundException.
    File file = new File(getContext().getFilesDir(), "media-" + ContentUris.parseId(uri));
    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
  }
}
