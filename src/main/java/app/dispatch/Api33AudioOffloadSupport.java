/*
 * Asks the platform what level of playback offload it supports for a format and attributes, and
 * turns the answer into an AudioOffloadInfo. A level of zero returns the shared unsupported value.
 * Any other level gives a supported result that passes the caller's speed-change flag through.
 * Gapless support is added only for level 2 on SDK above 32.
 */
package app.dispatch;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import util.MediaUtil;

public abstract class Api33AudioOffloadSupport {
    public static AudioOffloadInfo getOffloadSupport(AudioFormat audioFormat, AudioAttributes audioAttributes, boolean speedChangeSupported) {
        int playbackOffloadSupport = AudioManager.getPlaybackOffloadSupport(audioFormat, audioAttributes);
        if (playbackOffloadSupport == 0) {
            return AudioOffloadInfo.UNSUPPORTED;
        }
        AudioOffloadInfoBuilder audioOffloadInfoBuilder = new AudioOffloadInfoBuilder();
        boolean gaplessSupported = false;
        // 2 means gapless offload is supported
        if (MediaUtil.SDK_INT > 32 && playbackOffloadSupport == 2) {
            gaplessSupported = true;
        }
        audioOffloadInfoBuilder.supported = true;
        audioOffloadInfoBuilder.gaplessSupported = gaplessSupported;
        audioOffloadInfoBuilder.speedChangeSupported = speedChangeSupported;
        return audioOffloadInfoBuilder.build();
    }
}
