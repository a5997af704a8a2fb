/*
 * Reorders or drops channels of 16-bit audio by copying chosen input channels into each output
 * frame. onConfigure checks pendingChannels against the input format and returns a new format only
 * when the map changes the layout. onFlush then makes that map the active one, and queueInput
 * applies it. onReset clears both maps.
 */
package app.dispatch;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import processor.BaseAudioProcessor;
import processor.SinkAudioFormat;
import processor.UnhandledFormatException;

public final class ChannelMappingAudioProcessor extends BaseAudioProcessor {
    public int[] pendingChannels;
    public int[] activeChannels;

    @Override
    public final void queueInput(ByteBuffer byteBuffer) {
        int[] channels = this.activeChannels;
        channels.getClass();
        int position = byteBuffer.position();
        int limit = byteBuffer.limit();
        // Output size is frame count times output frame size. For example, 400 input bytes of
        // stereo at 4 bytes per frame, mapped to one channel, give 100 frames of 2 bytes, which is
        // 200 bytes.
        ByteBuffer output = obtainOutputBuffer(((limit - position) / this.inputFormat.bytesPerFrame) * this.outputFormat.bytesPerFrame);
        while (position < limit) {
            // Copy the selected 16-bit samples of each input frame in mapping order
            for (int i : channels) {
                // Channel i of a frame sits 2*i bytes past the frame start, because each sample is
                // read as a short.
                output.putShort(byteBuffer.getShort((i * 2) + position));
            }
            position += this.inputFormat.bytesPerFrame;
        }
        ((Buffer) byteBuffer).position(limit);
        ((Buffer) output).flip();
    }

    @Override
    public final SinkAudioFormat onConfigure(SinkAudioFormat sinkAudioFormat) throws UnhandledFormatException {
        int[] pendingChannels = this.pendingChannels;
        if (pendingChannels == null) {
            return SinkAudioFormat.NOT_SET;
        }
        if (sinkAudioFormat.encoding != 2) {
            throw new UnhandledFormatException(sinkAudioFormat);
        }
        // A map is active if it changes the channel count or moves any channel. For example, {1,0}
        // on stereo swaps the channels, while {0,1} on stereo is an identity and returns NOT_SET.
        boolean active = pendingChannels.length != sinkAudioFormat.channelCount;
        int i = 0;
        while (i < pendingChannels.length) {
            int channel = pendingChannels[i];
            if (channel >= sinkAudioFormat.channelCount) {
                throw new UnhandledFormatException(sinkAudioFormat);
            }
            active |= channel != i;
            i++;
        }
        return active ? new SinkAudioFormat(sinkAudioFormat.sampleRate, pendingChannels.length, 2) : SinkAudioFormat.NOT_SET;
    }

    @Override
    public final void onFlush() {
        // A map set through pendingChannels takes effect only at the next flush, so queueInput
        // never switches layout partway through a buffer.
        this.activeChannels = this.pendingChannels;
    }

    @Override
    public final void onReset() {
        this.activeChannels = null;
        this.pendingChannels = null;
    }
}
