package app.dialer;

import android.media.AudioManager;
import android.media.ToneGenerator;

import app.call.notify.DialpadFragment2;

/**
 * Plays the dial pad's key tones on the DTMF stream while a key is held.
 */
public final class KeyPressHandler {
    public final DialpadFragment2 fragment;
    public ToneGenerator toneGenerator;

    public KeyPressHandler(DialpadFragment2 fragment) {
        this.fragment = fragment;
    }

    /**
     * Starts the tone of a key: 0-9 the digits, 10 '*', 11 '#' (the ToneGenerator DTMF tones have
     * these numbers); -1 stops the tone.
     */
    public void press(int key) {
        if (toneGenerator == null) {
            // Created lazily on the first key, at volume 80 of 100 on the DTMF stream, then
            // reused.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
        }
        if (key == -1) {
            // -1 lets the same call handle both key down and key up.
            toneGenerator.stopTone();
        } else {
            toneGenerator.startTone(key);
        }
    }
}
