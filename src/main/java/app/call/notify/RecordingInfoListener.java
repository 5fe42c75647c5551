package app.call.notify;

import android.media.MediaRecorder;

import app.text.StringFormatter;
import reporting.ErrorReporter;

public final class RecordingInfoListener implements MediaRecorder.OnInfoListener {
   @Override
   public final void onInfo(MediaRecorder recorder, int what, int extra) {
      // Info events are ignored unless a recording is active. An unknown event and 268436456 are
      // dropped without a report, and the duration and file size limits and the start of the next
      // output file are reported with a distinct message.
      if (CallRecorder.isRecording()) {
         if (what != MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {
            if (what != 268436456) {
               switch(what) {
               case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
               case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
               case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_APPROACHING:
               case MediaRecorder.MEDIA_RECORDER_INFO_NEXT_OUTPUT_FILE_STARTED:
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
