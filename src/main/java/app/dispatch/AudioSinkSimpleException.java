/*
 * Checked exception for audio sink failures, with or without a message.
 */
package app.dispatch;

public final class AudioSinkSimpleException extends Exception {
    public AudioSinkSimpleException(String message) {
        super(message);
    }

    public AudioSinkSimpleException() {
    }
}
