/*
 * Records the active call into an .m4a file through MediaRecorder, with the on/off flag in
 * recordingState and the live session in activeRecording. When no mode is saved, startRecording
 * first probes recording modes with throwaway test recordings, then prepareRecorder builds the
 * real session. That session writes through MediaStore, using a relative path from API 29 or an
 * absolute _data path below it. stopRecording tears the session down and deletes output that is
 * too small or too short. In a session, callback is the recorder, handlerHolder the output
 * descriptor, lock the MediaStore Uri and pendingTasks the file path; either of the last two may
 * be null.
 */
package app.call.notify;

import calls.CallManagerHolder;
import scheduling.ClearListTask;
import app.dialer.AccountUtils;
import app.dialer.AppSettings;
import app.dialer.DateTimeUtils;
import app.text.StringFormatter;
import reporting.ErrorReporter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Range;

import androidx.lifecycle.MutableLiveData;

import zendevex.zendevex.R;
import zendevex.zendevex.phone.InCallServiceImpl;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

public abstract class CallRecorder {
  public static final String relativeDirectory;
  public static final String recordingDirectory;
  public static final MutableLiveData recordingState;
  public static final RecordingErrorListener errorListener;
  public static final RecordingInfoListener infoListener;
  public static Executor executor;
  static {
    // Files go under Recordings/CallRecordings on API 31+ and Podcasts/CallRecordings below.
    // relativeDirectory feeds MediaStore's relative_path, and recordingDirectory is the absolute
    // path used before API 29.
    String dir;
    if (Build.VERSION.SDK_INT >= 31) dir = Environment.DIRECTORY_RECORDINGS;
    else dir = Environment.DIRECTORY_PODCASTS;
    relativeDirectory = dir + "/CallRecordings/";
    recordingDirectory = Environment.getExternalStoragePublicDirectory(dir).getPath() + "/CallRecordings/";
    recordingState = new MutableLiveData(false);
    errorListener = new RecordingErrorListener();
    infoListener = new RecordingInfoListener();
  }
  /**
   * Set by prepareRecorder and cleared by stopRecording and every cleanup path. It is volatile so
   * a read on another thread sees the latest session.
   */
  public static volatile TimeoutScheduler activeRecording;
  public static String createFileName() {
    MutableLiveData callState = InCallServiceImpl.callState;
    CallTracker selectedCall = CallManagerHolder.getPrimaryCall();
    CharSequence label;
    // With no primary call the name gets no caller suffix, giving rec_<date>.m4a instead of
    // rec_<date>_<label>.m4a.
    if (selectedCall == null) label = "";
    else label = stripInvalidFileNameChars(selectedCall.getDisplayName());
    // This is only a capacity hint: 21 with no label, otherwise the label length plus 22, for
    // example 25 for a three-character label. The builder still grows if the date text is longer.
    int reserveSize = label.length() == 0 ? 21 : label.length() + 22;
    StringBuilder fileName = new StringBuilder(reserveSize);
    fileName.append("rec_");
    fileName.append(DateTimeUtils.formatDateTime(System.currentTimeMillis()));
    if (label.length() > 0) {
      fileName.append('_');
      fileName.append(label);
    }
    fileName.append(".m4a");
    return fileName.toString();
  }
  public static boolean isRecording() {
    return (Boolean) recordingState.getValue();
  }
  public static void startRecording() {
    int finalMode = AppSettings.getRecordingCallMode();
    if (finalMode == -1) {
      // No mode saved yet: probe the candidate modes with a throwaway recording
      recordingState.postValue(true);
      finalMode = 0;
      // Tries mode 5, then mode 6, and saves the first mode whose test recording starts. If both
      // fail, mode 0 is saved and the flag is dropped, so later calls skip probing and return at
      // once.
      for (int mode = 5; mode < 7; ++mode) {
        if (prepareRecorder(mode, true)) {
          finalMode = mode;
          AppSettings.setRecordingCallMode(mode);
          break;
        }
        if (mode == 6) {
          finalMode = 0;
          AppSettings.setRecordingCallMode(0);
          recordingState.postValue(false);
          break;
        }
      }
    }
    // A saved mode of 0 means no mode worked, so nothing is attempted.
    if (finalMode == 0) return;
    boolean success = prepareRecorder(finalMode, false);
    if (success) return;
    recordingState.postValue(false);
    AccountUtils.showMessage(R.string.error_generic, null);
  }
  public static boolean prepareRecorder(int mode, boolean test) {
    // Creating a MediaRecorder is retried up to 10 times, 1 ms apart, and each failure is reported
    // with the remaining count. After the tenth failure recorder is null and false is returned.
    int attempt = 10;
    MediaRecorder recorder;
    do {
      try {
        if (Build.VERSION.SDK_INT >= 31) {
          MutableLiveData callState = InCallServiceImpl.callState;
          recorder = new MediaRecorder(CallManagerHolder.getContext());
        } else recorder = new MediaRecorder();
      } catch (Exception e) {
        ErrorReporter reporter = ErrorReporter.getInstance();
        String message = StringFormatter.concat(attempt, "getMediaRecorder() c=");
        Exception exception = new Exception(message);
        reporter.report(exception);
        SystemClock.sleep(1L);
        --attempt;
        if (attempt == 0) {
          recorder = null;
          break;
        }
        continue;
      }

      break;
    } while (true);

    if (recorder == null) return false;
    else {
      TimeoutScheduler recording;
      try {
        MutableLiveData callState = InCallServiceImpl.callState;
        Context context = CallManagerHolder.getContext();
        // A test run writes to a temp file in the cache directory and creates no MediaStore entry,
        // so cleanup only deletes that file.
        if (test) {
          String path = File.createTempFile("rec_", null, context.getCacheDir()).getPath();
          // Opens the temp file, which createTempFile has already made, read-write.
          ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_WRITE);
          recording = new TimeoutScheduler(fd, recorder, null, path);
        } else {
          String fileName = createFileName();
          ContentValues values = new ContentValues(2);
          values.put("_display_name", fileName);
          String path;
          // From API 29, MediaStore places the file by relative_path and path stays null. Below
          // that, the directory is created and the absolute path goes into _data; cleanup later
          // deletes that path as a file.
          if (Build.VERSION.SDK_INT >= 29) {
            values.put("relative_path", relativeDirectory);
            path = null;
          } else {
            String newDir = recordingDirectory;
            path = newDir + fileName;
            (new File(newDir)).mkdirs();
            values.put("_data", path);
          }

          ContentResolver resolver = context.getContentResolver();
          Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
          // An inserted entry whose descriptor cannot be opened is deleted again, so no empty
          // MediaStore row remains.
          if (uri != null) {
            ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "rw", null);
            if (fd != null) {
              recording = new TimeoutScheduler(fd, recorder, uri, path);
            } else {
              AccountUtils.deleteUri(uri, null, null);
              recording = null;
            }
          } else {
            recording = null;
          }
        }
      } catch (Exception e) {
        recording = null;
      }

      if (recording == null) {
        recorder.release();
        return false;
      } else if (!isRecording()) {
        recorder.release();
        if (recording.lock != null) AccountUtils.deleteUri((Uri) recording.lock, null, null);

        if (recording.pendingTasks != null) (new File((String) recording.pendingTasks)).delete();

        try {
          ((ParcelFileDescriptor) recording.handlerHolder).close();
        } catch (IOException ignored) {
        }

        return true;
      } else {
        // Published before configuration begins, so stopRecording can reach the session as soon as
        // it exists.
        activeRecording = recording;
        boolean result;
        try {
          if (!test) {
            recorder.setOnErrorListener(errorListener);
            recorder.setOnInfoListener(infoListener);
          }

          AudioCodec codec = AccountUtils.getAudioCodec();
          if (codec == null) {
            ((MediaRecorder) recording.callback).reset();
            ((MediaRecorder) recording.callback).release();
            if (recording.lock != null) AccountUtils.deleteUri((Uri) recording.lock, null, null);

            if (recording.pendingTasks != null) (new File((String) recording.pendingTasks)).delete();

            try {
              ((ParcelFileDescriptor) recording.handlerHolder).close();
            } catch (IOException ignored) {
            }

            activeRecording = null;
            return false;
          }

          // Modes 1, 2 and 5 record from VOICE_CALL and every other mode from CAMCORDER, so probe
          // mode 6 uses CAMCORDER.
          if (mode != 5 && mode != 1 && mode != 2) recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
          else recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);

          // MediaRecorder requires source, then output format, then encoder, and the output file
          // before prepare and start. Calling these out of order throws IllegalStateException.
          recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
          recorder.setAudioEncoder(codec.encoder);
          Range<Integer> bitrateRange = codec.capabilities.getBitrateRange();
          // Clamps 24000 into the codec's bitrate range. A range of 32000 to 128000 gives 32000, a
          // range of 8000 to 16000 gives 16000, and any range containing 24000 keeps it.
          int bitrate = 24000;
          if (bitrateRange != null) {
            int lower = bitrateRange.getLower().intValue();
            int upper = bitrateRange.getUpper().intValue();
            if (bitrate < lower) bitrate = lower;
            else if (bitrate <= upper) bitrate = 24000;
            else bitrate = upper;
          }

          recorder.setAudioEncodingBitRate(bitrate);
          recorder.setAudioSamplingRate(codec.getSampleRate());
          int channels = 1;
          if (Build.VERSION.SDK_INT >= 31) channels = codec.capabilities.getMinInputChannelCount();

          recorder.setAudioChannels(channels);
          recorder.setOutputFile(((ParcelFileDescriptor) recording.handlerHolder).getFileDescriptor());
          recorder.prepare();
          recorder.start();
          result = true;
          // A probe only needs start() to succeed. It is torn down at once and returns true with
          // activeRecording cleared.
          if (test) {
            ((MediaRecorder) recording.callback).reset();
            ((MediaRecorder) recording.callback).release();
            if (recording.lock != null) AccountUtils.deleteUri((Uri) recording.lock, null, null);

            if (recording.pendingTasks != null) (new File((String) recording.pendingTasks)).delete();

            try {
              ((ParcelFileDescriptor) recording.handlerHolder).close();
            } catch (IOException ignored) {
            }

            activeRecording = null;
          }
        } catch (Exception e) {
          ((MediaRecorder) recording.callback).reset();
          ((MediaRecorder) recording.callback).release();
          if (recording.lock != null) AccountUtils.deleteUri((Uri) recording.lock, null, null);

          if (recording.pendingTasks != null) (new File((String) recording.pendingTasks)).delete();

          try {
            ((ParcelFileDescriptor) recording.handlerHolder).close();
          } catch (IOException ignored) {
          }

          // Any exception while configuring or starting undoes the session and returns false.
          // startRecording then tries the next mode or shows an error.
          activeRecording = null;
          result = false;
        }

        return result;
      }
    }
  }
  public static void stopRecording() {
    // The volatile field is read once into a local. A null value means there is nothing to stop.
    TimeoutScheduler recording = activeRecording;
    if (recording == null) return; else {
      ((MediaRecorder) recording.callback).reset();
      ((MediaRecorder) recording.callback).release();
      long statSize = ((ParcelFileDescriptor) recording.handlerHolder).getStatSize();
      // Output under 5200 bytes is always deleted. Larger output, or output of unknown size (-1),
      // is kept unless under 1.1 s has passed since timeoutMillis. For example, 10000 bytes after
      // 800 ms is deleted, while 10000 bytes after 3 s is kept.
      if (statSize >= 5200L || statSize == -1L) {
        // Recordings shorter than 1.1 s are discarded
        if (SystemClock.uptimeMillis() - recording.timeoutMillis < 1100L) {
          if (recording.lock != null) AccountUtils.deleteUri((Uri) recording.lock, null, null);

          if (recording.pendingTasks != null) (new File((String) recording.pendingTasks)).delete();
        }

        try { ((ParcelFileDescriptor) recording.handlerHolder).close(); }
        catch (IOException ignored) { }
      } else {
        if (recording.lock != null) AccountUtils.deleteUri((Uri) recording.lock, null, null);

        if (recording.pendingTasks != null) (new File((String) recording.pendingTasks)).delete();

        try { ((ParcelFileDescriptor) recording.handlerHolder).close(); }
        catch (IOException ignored) { }
      }

      activeRecording = null;
    }
  }
  /**
   * Clears the recording flag through setValue rather than postValue, then queues a ClearListTask
   * on the executor.
   */
  public static void finishRecording() {
    // Returns early when the flag is already false, so the task is never queued twice. setValue
    // must run on the main thread, and executor must be non-null here.
    if (!isRecording()) return;
    recordingState.setValue(false);
    executor.execute(new ClearListTask(10));
  }
  private static CharSequence stripInvalidFileNameChars(String label) {
    // Keeps characters above code 31 except eleven listed codes, DEL (127) among them. An empty or
    // fully stripped label gives an empty result, so createFileName adds no suffix.
    int len = label.length();
    StringBuilder cleaned = new StringBuilder(len);
    for (int i = 0; i < len; ++i) {
      char c = label.charAt(i);
      if (c > 31 && c != 34 && c != 42 && c != 47 && c != 58 && c != 60
              && c != 62 && c != 63 && c != 92 && c != 124 && c != 37 && c != 127) {
        cleaned.append(c);
      }
    }
    return cleaned;
  }
}
