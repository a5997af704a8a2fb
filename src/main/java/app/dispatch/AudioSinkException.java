/*
 * Checked exception that keeps the TrackFormat involved when an audio sink fails. It wraps either
 * an UnhandledFormatException as its cause or a plain message.
 */
package app.dispatch;

import media.TrackFormat;
import processor.UnhandledFormatException;

public final class AudioSinkException extends Exception {
    public final TrackFormat format;

    public AudioSinkException(UnhandledFormatException unhandledFormatException, TrackFormat format) {
        super(unhandledFormatException);
        this.format = format;
    }

    public AudioSinkException(String message, TrackFormat format) {
        super(message);
        this.format = format;
    }
}
