package app.call.notify;

import android.media.MediaRecorder;

import java.util.concurrent.Executor;
import app.text.StringFormatter;
import scheduling.ClearListTask;
import reporting.ErrorReporter;

public final class RecordingErrorListener implements MediaRecorder.OnErrorListener {
   @Override
   public final void onError(MediaRecorder recorder, int what, int extra) {
      if (CallRecorder.isRecording()) {
         // A dead media server reports the error and clears a list, but leaves the recording
         // running. An unknown error finishes silently, and any other code finishes and reports.
         if (what != MediaRecorder.MEDIA_ERROR_SERVER_DIED) {
            if (what == MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN) {
               CallRecorder.finishRecording();
            } else {
               CallRecorder.finishRecording();
               ErrorReporter.getInstance().report(new Exception(StringFormatter.format(what, extra, "Recording error ", " extra=")));
            }
         } else {
            Executor executor = CallRecorder.executor;
            if (executor != null) {
               executor.execute(new ClearListTask(9));
            }

            ErrorReporter.getInstance().report(new Exception(StringFormatter.format(what, extra, "Recording error ", " extra=")));
         }
      }
   }
}
