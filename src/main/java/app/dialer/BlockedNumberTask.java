/*
 * Runs one of four phone-number jobs from a single Runnable, chosen by the action code given at
 * construction: add a number to the system blocked-number list, remove it from that list, mark its
 * call-log entries read through CallLogReader, or delete its call-log rows. The two blocked-list
 * actions normalize the argument first and can report the outcome through
 * AccountUtils.showMessage. The two call-log actions use the raw argument and show nothing.
 */
package app.dialer;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BlockedNumberContract;
import android.provider.CallLog;

import zendevex.zendevex.MyApp;
import zendevex.zendevex.R;

import kotlin.jvm.internal.Intrinsics;

import reporting.ErrorReporter;

import java.util.concurrent.ConcurrentHashMap;

public final class BlockedNumberTask implements Runnable {
   /**
    * Selects the job in run(): 0 blocks, 1 unblocks, 2 marks calls read, and any other value
    * deletes call-log rows.
    */
   public final int action;
   public final String argument;

   public BlockedNumberTask(int action, String argument) {
      this.action = action;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // Set by the action 0 scan to the index of the first '*' or '#' in the normalized number, or
      // to -1 when the scan reaches the end without one.
      int position = 0;
      switch (this.action) {
         case 0: {
            String number = AccountUtils.normalizeNumber(this.argument);
            // Numbers shorter than three characters skip the scan and get the error message.
            if (number.length() >= 3) {
               int length = number.length();

               while (true) {
                  if (position >= length) {
                     position = -1;
                     break;
                  }

                  char ch = number.charAt(position);
                  if (ch == '*' || ch == '#') {
                     break;
                  }

                  ++position;
               }

               // only numbers without service codes can be blocked
               if (position <= -1) {
                  // Reached only when the scan found no '*' or '#'; a code such as "*21#" stops
                  // the scan at index 0 and ends on the error message instead.
                  ContentValues values = new ContentValues(1);
                  values.put("original_number", number);
                  MyApp.instance.getContentResolver().insert(BlockedNumberContract.BlockedNumbers.CONTENT_URI, values);
                  AccountUtils.showMessage(R.string.sms_sent, null);
                  return;
               }
            }

            AccountUtils.showMessage(R.string.error_generic, null);
            return;
         }
         case 1: {
            String number = AccountUtils.normalizeNumber(this.argument);
            String[] projection = new String[]{"original_number", "_id"};
            // The LIKE pattern only narrows the candidates; each row is normalized again and
            // compared exactly below, so a differently formatted stored number can still match.
            String pattern = AccountUtils.buildLikePattern(number);
            Cursor cursor = null;

            try {
               cursor = MyApp.instance.getContentResolver().query(BlockedNumberContract.BlockedNumbers.CONTENT_URI, projection,
                     "original_number like ?", new String[]{pattern}, null);
               if (cursor == null) {
                  AccountUtils.showMessage(R.string.error_generic, null);
                  return;
               }

               while (cursor.moveToNext()) {
                  if (Intrinsics.areEqual(AccountUtils.normalizeNumber(cursor.getString(0)), number)) {
                     long id = cursor.getLong(1);
                     // Only the first exact match is deleted before the loop breaks. A deleteUri
                     // result of -1 shows nothing, 0 shows the error, and a positive count shows
                     // the success message.
                     int deleted = AccountUtils.deleteUri(ContentUris.withAppendedId(BlockedNumberContract.BlockedNumbers.CONTENT_URI, id), null, null);
                     if (deleted != -1) {
                        AccountUtils.showMessage(deleted <= 0 ? R.string.error_generic : R.string.sms_sent, null);
                     }

                     break;
                  }
               }
            } catch (Exception e) {
               // Query and delete failures are reported, not rethrown, and the finally block still
               // closes the cursor.
               ErrorReporter.get().report(e);
            } finally {
               if (cursor != null) {
                  cursor.close();
               }
            }

            return;
         }
         case 2: {
            // Unlike actions 0 and 1, the argument is passed on without normalization.
            String number = this.argument;

            try {
               CallLogReader.markReadForNumber(number);
            } catch (Exception e) {
               // failures are ignored
            }

            return;
         }
         default: {
            // reading the field makes sure CallLogReader is initialized
            ConcurrentHashMap cache = CallLogReader.cache;
            String number = this.argument;
            // An empty argument deletes rows whose number column is empty. Otherwise a row matches
            // when either number or formatted_number equals the argument exactly.
            if (number.length() == 0) {
               AccountUtils.deleteUri(CallLog.Calls.CONTENT_URI, "number=''", null);
            } else {
               AccountUtils.deleteUri(CallLog.Calls.CONTENT_URI, "number=? or formatted_number=?", new String[]{number, number});
            }

            return;
         }
      }
   }
}
