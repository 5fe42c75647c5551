/*
 * Searches contacts as a view model, driven by edits to the search field through the TextWatcher
 * callbacks. Each edit either clears the results or stores the trimmed query and asks for a load.
 * loadInBackground then queries the contacts provider by display name. At the same time, nickname
 * and phone-number searches run on the shared executor, each one switched on by a bit of the
 * search mask. The lists are merged into a SearchResult. A content observer is registered on the
 * contacts URI for the view model's lifetime.
 */
package app.search;

import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;

import app.dialer.AccountUtils;
import app.dialer.AppExecutors;
import app.dialer.AppSettings;
import app.dialer.AsyncLoaderViewModel;
import app.dialer.MatchedContact;
import app.dialer.ContactsObserver;
import app.dialer.NameMatchTask;
import app.dialer.PhoneMatchTask;
import app.dialer.ResultBuilder;

import androidx.collection.MutableObjectList;
import androidx.collection.ObjectList;
import androidx.collection.ObjectListKt;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;

import zendevex.zendevex.MyApp;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class ContactSearchLoader extends AsyncLoaderViewModel
    implements TextWatcher {

  /**
   * Holds the last trimmed, non-empty search text, or null while the field is blank.
   */
  public String query;
  public final ContactsObserver dataObserver;

  public ContactSearchLoader() {

    dataObserver = new ContactsObserver(this, handler, 5);

    final ContentResolver contentResolver = MyApp.instance
        .getContentResolver();
    final Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
    // Passing true for notifyForDescendants lets changes under any contact URI reach the observer,
    // not only changes to the root URI. onCleared removes the observer again.
    contentResolver.registerContentObserver(
      contentUri, /*notifyForDescendants=*/ true, dataObserver);
  }

@Override
  public final void afterTextChanged(Editable s) {
    // Trimming first makes whitespace-only input count as empty, so it never starts a search.
    final CharSequence trimmed = StringsKt.trim(s);
    if (trimmed.length() == 0) {
      // An empty field starts no load. The query is dropped and null is published, so observers
      // receive no result list.
      clearPending();
      query = null;
      liveData.setValue(null);
    } else {
      query = trimmed.toString();
      requestLoad();
    }
  }

  @Override
  public final void onCleared() {
    super.onCleared();
    // Unregisters the observer that the constructor registered, so it does not outlive this view
    // model.
    MyApp.instance
        .getContentResolver()
        .unregisterContentObserver(dataObserver);
  }

  @Override
  public final void beforeTextChanged(CharSequence s, int start, int count,
      int after) {}

  @Override
  public final void onTextChanged(CharSequence s, int start, int before,
      int count) {}

  @Override
  public final Object loadInBackground(CancellationSignal signal) throws InterruptedException, ExecutionException {
    // The field is read once into a local, so a later edit on the UI thread cannot change the
    // query partway through this load.
    final String currentQuery = query;
    if (currentQuery != null) {
      final int length = currentQuery.length();
      if (length != 0) {
        // Search mask bits: 4 widens the search to all groups and is also passed to the nickname
        // task, 2 enables nicknames, and 8 enables numbers. For example, mask 6 runs the nickname
        // task over all groups and skips the phone task.
        final boolean allGroups = AccountUtils.hasFlag(AppSettings.getSearchMask(), 4);
        final Future nicknameFuture;
        if (AccountUtils.hasFlag(AppSettings.getSearchMask(), 2)) {
          // The side searches are submitted before the main query, so they run alongside it. Their
          // get calls further down block until they finish.
          nicknameFuture = AppExecutors.executor
              .submit(new NameMatchTask(currentQuery, allGroups, signal));
        } else {
          nicknameFuture = null;
        }
        final Future phoneFuture;
        if (AccountUtils.hasFlag(AppSettings.getSearchMask(), 8)) {
          phoneFuture = AppExecutors.executor.submit(new PhoneMatchTask(0, currentQuery, signal));
        } else {
          phoneFuture = null;
        }

        final String selection;
        if (allGroups) {
          // With all groups enabled, the in_visible_group condition is dropped and only the
          // default-directory filter stays.
          selection = "in_default_directory=1 and display_name like ?";
        } else {
          selection = "in_visible_group=1 and in_default_directory=1 and display_name like ?";
        }

        // The query is bound as an argument wrapped in percent signs, which makes this a substring
        // match. For example, "ann" matches "Joanna".
        final String[] selectionArgs = {"%" + currentQuery + "%"};
        // Rows come back ordered by lower-cased name, then by _id. The cancellation signal lets
        // the provider abandon the query.
        final Cursor cursor = MyApp.instance
            .getContentResolver()
            .query(ContactsContract.Contacts.CONTENT_URI,
                AccountUtils.projection,
                selection,
                selectionArgs,
                "lower(display_name),_id",
                signal);
        ObjectList matches;
        if (cursor != null) {
          try {
            final int count = cursor.getCount();
            if (count == 0) {
              matches = ObjectListKt.emptyObjectList();
            } else {
              final ResultBuilder resultBuilder = new ResultBuilder(count);
              while (cursor.moveToNext()) {
                // Checking the signal on every row stops a superseded load early by throwing
                // OperationCanceledException.
                signal.throwIfCanceled();
                final String displayName = cursor.getString(1);
                // Each provider row is checked again with matchName. A null result skips the row.
                // Otherwise the array's third element becomes the ordering key passed to
                // ResultBuilder.
                final int[] matchRanges = AccountUtils.matchName(displayName, currentQuery);

                if (matchRanges != null) {
                  final long contactId = cursor.getLong(0);
                  final String lookupKey = cursor.getString(3);
                  // Column indices follow AccountUtils.projection as used here: 0 id, 1 display
                  // name, 2 starred, 3 lookup key, 4 photo id, 5 photo file id, 6 last updated.
                  final int photoId = cursor.getInt(4);
                  int hasPhotoFile = 0;
                  final int photoFileId;
                  if (photoId > 0) {
                    photoFileId = cursor.getInt(5);
                    if (photoFileId > 0) {
                      hasPhotoFile = 1;
                    }
                  }
                  final long lastUpdated = cursor.getLong(6);

                  final byte hasPhoto;
                  if (photoId > 0) {
                    hasPhoto = 1;
                  } else {
                    hasPhoto = 0;
                  }

                  // Photo state is 0 without a photo id, 1 with a photo id but no positive photo
                  // file id, and 2 when both are positive. For example, photoId 12 with file id 0
                  // gives 1.
                  final byte computedPhotoState;
                  if (hasPhoto == 0) {
                    computedPhotoState = 0;
                  } else if (hasPhotoFile != 0) {
                    computedPhotoState = 2;
                  } else {
                    computedPhotoState = 1;
                  }

                  final int starred = cursor.getInt(2);
                  final byte photoState = computedPhotoState;
                  final MatchedContact matchedContact = new MatchedContact(
                      contactId,
                      lookupKey,
                      displayName,
                      photoState,
                      lastUpdated,
                      starred,
                      displayName,
                      matchRanges);
                  resultBuilder.add(matchRanges[2], matchedContact);
                }
              }

              matches = resultBuilder.build();
            }
          } catch (Throwable e) {
            CloseableKt.closeFinally(cursor, e);
            throw e;
          }
          CloseableKt.closeFinally(cursor, null);
        } else {
          // A null cursor from the provider is treated as no name matches rather than as an error.
          matches = ObjectListKt.emptyObjectList();
        }

        ObjectList nicknameMatches = null;
        if (nicknameFuture != null) {
          // get waits for the task. A failure inside the task surfaces as ExecutionException,
          // which this method declares.
          nicknameMatches = (ObjectList)nicknameFuture.get();
        }
        if (nicknameMatches == null) {
          // A disabled or null-returning nickname search is normalized to an empty list, so the
          // size checks below never meet null.
          nicknameMatches = ObjectListKt.emptyObjectList();
        }

        ObjectList phoneMatches = null;
        if (phoneFuture != null) {
          phoneMatches = (ObjectList)phoneFuture.get();
        }
        if (phoneMatches == null) {
          phoneMatches = ObjectListKt.emptyObjectList();
        }

        int matchCount = matches._size;
        final int nicknameCount = nicknameMatches._size;
        final int totalSize = nicknameCount + phoneMatches._size + matchCount;

        // When only one list has entries, that list is reused without copying. Otherwise the lists
        // are concatenated as name matches, then phone, then nickname. For example, sizes 3, 0 and
        // 2 give a new five-item list: names first, then nicknames.
        if (totalSize == 0) {
          matches = ObjectListKt.emptyObjectList();
        } else if (matches.isEmpty() && nicknameMatches.isEmpty()) {
          matches = phoneMatches;
        } else if (matches.isEmpty() && phoneMatches.isEmpty()) {
          matches = nicknameMatches;
        } else if (nicknameMatches.isEmpty() && phoneMatches.isEmpty()) {
          // Only the contact matches are present; keep them as they are.
        } else {
          final MutableObjectList items = new MutableObjectList(totalSize);
          items.addAll(matches);
          items.addAll(phoneMatches);
          items.addAll(nicknameMatches);
          matches = items;
        }

        final SearchResult searchResult = new SearchResult(currentQuery, matches);
        return searchResult;
      }
    }

    // A null query yields null rather than an empty SearchResult.
    return null;
  }
}
