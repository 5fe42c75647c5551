package app.call.notify;

import android.media.MediaRecorder;

import app.text.StringFormatter;
import reporting.ErrorReporter;

public final class RecordingInfoListener implements MediaRecorder.OnInfoListener {
   @Override
   public final void onInfo(MediaRecorder recorder, int what, int extra) {
      // Info events are ignored unless a recording is active. Code 1 and 268436456 are dropped
      // without a report, and codes 800 to 803 are reported with a distinct message.
      if (CallRecorder.isRecording()) {
         if (what != 1) {
            if (what != 268436456) {
               switch(what) {
               case 800:
               case 801:
               case 802:
               case 803:
                  ErrorReporter.getInstance().report(new Exception(StringFormatter.format(what, extra, "Recording info не должно произойти ", " extra=")));
                  return;
               default:
                  ErrorReporter.getInstance().report(new Exception(StringFormatter.format(what, extra, "Recording info ", " extra=")));
               }
            }
         }
      }
   }
}
