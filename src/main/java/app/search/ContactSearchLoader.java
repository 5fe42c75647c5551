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

  public String query;
  public final ContactsObserver dataObserver;

  public ContactSearchLoader() {

    dataObserver = new ContactsObserver(this, handler, 5);

    final ContentResolver contentResolver = MyApp.instance
        .getContentResolver();
    final Uri contentUri = ContactsContract.Contacts.CONTENT_URI;
    final ContactsObserver contactsObserver = dataObserver;
    // Watches descendant URIs too; unregistered in onCleared so the resolver does not keep this
    // model alive.
    contentResolver.registerContentObserver(
      contentUri, /*notifyForDescendants=*/ true, contactsObserver);
  }

@Override
  public final void afterTextChanged(Editable s) {
    final CharSequence trimmed = StringsKt.trim(s);
    // Blank or whitespace-only input cancels pending work and clears the result instead of
    // querying.
    if (trimmed.length() == 0) {
      clearPending();
      query = null;
      observerHelper.setValue(null);
    } else {
      query = trimmed.toString();
      requestLoad();
    }
  }

  @Override
  public final void onCleared() {
    super.onCleared();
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
    final String str2 = query;
    if (str2 != null) {
      final int length = str2.length();
      if (length != 0) {
        // Bit 4 widens the query past visible groups and is passed to the name task; bit 2 enables
        // that task, bit 8 the phone task.
        final boolean nameSearch = AccountUtils.hasFlag(AppSettings.getSearchMask(), 4);
        final Future nameFuture;
        if (AccountUtils.hasFlag(AppSettings.getSearchMask(), 2)) {
          // Side searches run in parallel with the cursor query and are joined after the cursor is
          // closed.
          nameFuture = AppExecutors.executor
              .submit(new NameMatchTask(str2, nameSearch, signal));
        } else {
          nameFuture = null;
        }
        final Future phoneFuture;
        if (AccountUtils.hasFlag(AppSettings.getSearchMask(), 8)) {
          phoneFuture = AppExecutors.executor.submit(new PhoneMatchTask(0, str2, signal));
        } else {
          phoneFuture = null;
        }

        final String selection;
        if (nameSearch) {
          selection = "in_default_directory=1 and display_name like ?";
        } else {
          selection = "in_visible_group=1 and in_default_directory=1 and display_name like ?";
        }

        // The query is a bound argument, so quotes in it cannot change the SQL; % and _ still act
        // as wildcards.
        final String[] selectionArgs = {"%" + str2 + "%"};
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
                // Checked per row so a cancelled search stops mid-cursor.
                signal.throwIfCanceled();
                final String str4 = cursor.getString(1);
                final int[] matchRanges = AccountUtils.matchName(str4, str2);

                // Rows the database matched but matchRanges rejects are dropped.
                if (matchRanges != null) {
                  final long longValue = cursor.getLong(0);
                  final String str5 = cursor.getString(3);
                  final int int4 = cursor.getInt(4);
                  int n3 = 0;
                  final int n22;
                  // Result level is 0 when column 4 is not positive, 2 when both columns 4 and 5
                  // are positive, else 1.
                  if (int4 > 0) {
                    n22 = cursor.getInt(5);
                    if (n22 > 0) {
                      n3 = 1;
                    }
                  }
                  final long long7 = cursor.getLong(6);

                  final byte occurrenceCount;
                  if (int4 > 0) {
                    occurrenceCount = 1;
                  } else {
                    occurrenceCount = 0;
                  }

                  final byte nonEmptyCount;
                  if (occurrenceCount == 0) {
                    nonEmptyCount = 0;
                  } else if (n3 != 0) {
                    nonEmptyCount = 2;
                  } else {
                    nonEmptyCount = 1;
                  }

                  final int int5 = cursor.getInt(2);
                  final byte nonEmpty = nonEmptyCount;
                  final MatchedContact contactMatch = new MatchedContact(
                      longValue,
                      str5,
                      str4,
                      nonEmpty,
                      long7,
                      int5,
                      str4,
                      matchRanges);
                  // The third match range value is the key the builder groups results by.
                  resultBuilder.add(matchRanges[2], contactMatch);
                }
              }

              matches = resultBuilder.build();
            }
          } catch (Throwable e) {
            // The cursor is closed on failure as well, with any close error added to the thrown
            // one.
            CloseableKt.closeFinally(cursor, e);
            throw e;
          }
          CloseableKt.closeFinally(cursor, null);
        } else {
          matches = ObjectListKt.emptyObjectList();
        }

        ObjectList nameMatches = null;
        if (nameFuture != null) {
          // get() blocks until the task finishes and rethrows its failure as ExecutionException.
          nameMatches = (ObjectList)nameFuture.get();
        }
        if (nameMatches == null) {
          nameMatches = ObjectListKt.emptyObjectList();
        }

        ObjectList phoneMatches = null;
        if (phoneFuture != null) {
          phoneMatches = (ObjectList)phoneFuture.get();
        }
        if (phoneMatches == null) {
          phoneMatches = ObjectListKt.emptyObjectList();
        }

        int n5 = matches._size;
        final int n7 = nameMatches._size;
        final int totalSize = n7 + phoneMatches._size + n5;

        // A single non-empty list is reused as is; a copy is made only when two or more lists have
        // items.
        if (totalSize == 0) {
          matches = ObjectListKt.emptyObjectList();
        } else if (matches.isEmpty() && nameMatches.isEmpty()) {
          matches = phoneMatches;
        } else if (matches.isEmpty() && phoneMatches.isEmpty()) {
          matches = nameMatches;
        } else if (nameMatches.isEmpty() && phoneMatches.isEmpty()) {
          // Only the contact matches are present; keep them as they are.
        } else {
          // Order is cursor matches, then phone, then name; for sizes 3, 2 and 1 the list holds 6
          // items.
          final MutableObjectList items = new MutableObjectList(totalSize);
          items.addAll(matches);
          items.addAll(phoneMatches);
          items.addAll(nameMatches);
          matches = items;
        }

        final SearchResult searchResult = new SearchResult(str2, matches);
        return searchResult;
      }
    }

    // A null or empty query gives no result.
    return null;
  }
}
