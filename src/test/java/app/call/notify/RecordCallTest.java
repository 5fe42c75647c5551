/*
 * Records an active outgoing call from TelephoneActivity's record button on a device set up so
 * recording is possible: the app is flagged as a system app and an AAC encoder is registered with
 * the shadow codec list. A refused microphone permission should give a toast and no MediaStore
 * entry. Once the permission is granted, taps alternately start and stop CallRecorder, whose
 * static activeRecording shows whether one is running. Ending the call stops the last recording,
 * and each recording appears as one MediaStore audio row named after the contact.
 */
package app.call.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaFormat;
import android.provider.MediaStore;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.ParcelableCall;
import android.view.View;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowToast;

import app.Seeds;
import app.call.Telecom;
import app.dialer.AppSettings;
import zendevex.zendevex.R;
import zendevex.zendevex.phone.TelephoneActivity;

/** The record button records the active call into MediaStore until a tap or the call's end stops it. */
@RunWith(RobolectricTestRunner.class)
public class RecordCallTest {

  @Test
  public void recordsCallOnlyWithMicrophonePermission() throws Exception {
    Telecom.contact("Alice Smith", "555-0101");
    Application app = RuntimeEnvironment.getApplication();
    // A device that lets the app record calls: installed as a system app, with an AAC encoder.
    app.getApplicationInfo().flags |= ApplicationInfo.FLAG_SYSTEM;
    // Set before the helper and screen start, so this value holds for the whole test.
    AppSettings.recordingCallMode = Integer.MIN_VALUE;
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("aac.encoder").setIsEncoder(true)
        .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
            .setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 16000, 1)).build())
        .build());
    Telecom telecom = new Telecom();
    ParcelableCall.ParcelableCallBuilder details =
        Telecom.details("call-1", Call.STATE_DIALING, "555-0101", Call.Details.DIRECTION_OUTGOING, null);
    Call call = telecom.add("call-1", details);
    // The call is made active with a connect time before the screen is built, so the record button
    // acts on a live call.
    telecom.update(call, details.setState(Call.STATE_ACTIVE).setConnectTimeMillis(System.currentTimeMillis()));
    TelephoneActivity screen = Robolectric.buildActivity(TelephoneActivity.class,
        shadowOf(app).getNextStartedActivity()).setup().get();
    View record = screen.findViewById(R.id.button_permission);

    // The microphone is refused: a message, no recording.
    record.performClick();
    PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
    // Denial is simulated by feeding back the captured request's own code and permissions with
    // PERMISSION_DENIED.
    screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    // Lets the pending work run so the toast exists before it is read.
    Telecom.idle();
    assertEquals(app.getString(0x7f110036), ShadowToast.getTextOfLatestToast());
    assertEquals(0, recordings(app.getContentResolver()).size());

    // Allowed: a tap records (here 2 s of audio from the recorder), the next one stops, and the
    // one after records again until the call ends.
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    ContentResolver resolver = app.getContentResolver();
    // Pass 1 starts the first recording. Pass 2 first taps to stop it, then taps again to start
    // the second. The call's end below stops that one.
    for (int file = 1; file <= 2; file++) {
      if (file == 2) {
        record.performClick();
        Seeds.until(() -> CallRecorder.activeRecording == null);
        assertFalse(record.isActivated());
      }
      record.performClick();
      Seeds.until(() -> CallRecorder.activeRecording != null);
      assertTrue(record.isActivated());
      // The MediaStore row exists as soon as a recording starts, and rows accumulate: 1 after pass
      // 1, 2 after pass 2.
      assertEquals(file, recordings(resolver).size());
      try (OutputStream audio = resolver.openOutputStream(
          ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, file), "wa")) {
        audio.write(new byte[6000]);
      }
      // Advances the main looper 2 seconds, so each recording runs that long before it is stopped.
      ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
    telecom.disconnect(call, details, DisconnectCause.LOCAL);
    // The disconnect, not a tap, is what stops the second recording.
    Seeds.until(() -> CallRecorder.activeRecording == null);
    assertFalse(record.isActivated());
    List<String> names = recordings(resolver);
    assertEquals(2, names.size());
    for (String name : names) {
      // Names are rec_, any text, then _Alice Smith.m4a, so the contact's name must be resolved
      // for both files.
      assertTrue(name, name.matches("rec_.*_Alice Smith\\.m4a"));
    }
    telecom.close();
  }

  /**
   * The display name of every row in external audio.
   */
  private static List<String> recordings(ContentResolver resolver) {
    List<String> names = new ArrayList<>();
    try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        new String[] {"_display_name"}, null, null, null)) {
      while (cursor.moveToNext()) {
        names.add(cursor.getString(0));
      }
    }
    return names;
  }
}
