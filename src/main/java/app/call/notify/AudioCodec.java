package app.call.notify;

import android.media.MediaCodecInfo;

/**
 * The audio encoder the call recorder uses: the MediaRecorder encoder constant and what the codec
 * supports.
 */
public final class AudioCodec {
    public final int encoder;
    public final MediaCodecInfo.AudioCapabilities capabilities;

    public AudioCodec(int encoder, MediaCodecInfo.AudioCapabilities capabilities) {
        this.encoder = encoder;
        this.capabilities = capabilities;
    }

    /** The lowest of the usual rates from 16 kHz up that the codec takes; speech needs no more. */
    public int getSampleRate() {
        // Listed in ascending order, so the first supported rate is the lowest.
        int[] rates = {16000, 22050, 24000, 32000, 44100, 48000};
        for (int rate : rates) {
            if (capabilities.isSampleRateSupported(rate)) {
                return rate;
            }
        }
        // Fallback when the codec reports none of the listed rates; this value is not checked
        // against the capabilities.
        return 44100;
    }
}
