/*
 * Checked exception for a failed AudioTrack creation. Its message joins the error code, sample
 * rate, channel config, buffer size and format, and adds a suffix when the failure is recoverable.
 */
package app.dispatch;

import media.TrackFormat;

public final class AudioTrackInitException extends Exception {
    public final int errorCode;
    public final boolean recoverable;

    public AudioTrackInitException(int errorCode, int sampleRate, int channelConfig, int bufferSize, TrackFormat format, boolean recoverable, RuntimeException cause) {
        super(new StringBuilder("AudioTrack init failed ").append(errorCode).append(" Config(").append(sampleRate).append(", ").append(channelConfig).append(", ").append(bufferSize).append(") ").append(format).append(recoverable ? " (recoverable)" : "").toString(), cause);
        this.errorCode = errorCode;
        this.recoverable = recoverable;
    }
}
