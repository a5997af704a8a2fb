/*
 * Checked exception for a failed AudioTrack write. It keeps the error code, the track format and a
 * recoverable flag, and its message is built from the code.
 */
package app.dispatch;

import media.TrackFormat;
import textutil.StringUtils;

public final class AudioTrackWriteException extends Exception {
    public final boolean recoverable;
    public final int errorCode;
    public final TrackFormat format;

    public AudioTrackWriteException(int errorCode, TrackFormat format, boolean recoverable) {
        super(StringUtils.concat(errorCode, "AudioTrack write failed: "));
        this.recoverable = recoverable;
        this.errorCode = errorCode;
        this.format = format;
    }
}
