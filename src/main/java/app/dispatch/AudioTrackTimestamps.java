/*
 * Holds timestamp polling state for one AudioTrack: a reusable AudioTimestamp and public fields
 * for position base, last position, system time and validity, which other code updates.
 */
package app.dispatch;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

public final class AudioTrackTimestamps {
    public final AudioTrack audioTrack;
    public long positionBase;
    public final AudioTimestamp timestamp;
    public long lastPosition;
    public long lastSystemTime;
    public boolean timestampValid;
    public long lastTimestamp;

    public AudioTrackTimestamps(AudioTrack audioTrack) {
        this.audioTrack = audioTrack;
        this.timestamp = new AudioTimestamp();
    }
}
