/*
 * Asks AudioManager's yes/no offload check about a format and attributes. On no it returns the
 * shared unsupported value. Otherwise it returns a supported result with the caller's speed-change
 * flag, without setting the gapless flag.
 */
package app.dispatch;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

public abstract class LegacyAudioOffloadSupport {
    public static AudioOffloadInfo getOffloadSupport(AudioFormat audioFormat, AudioAttributes audioAttributes, boolean speedChangeSupported) {
        if (!AudioManager.isOffloadedPlaybackSupported(audioFormat, audioAttributes)) {
            return AudioOffloadInfo.UNSUPPORTED;
        }
        AudioOffloadInfoBuilder audioOffloadInfoBuilder = new AudioOffloadInfoBuilder();
        audioOffloadInfoBuilder.supported = true;
        audioOffloadInfoBuilder.speedChangeSupported = speedChangeSupported;
        return audioOffloadInfoBuilder.build();
    }
}
