/*
 * Callback that receives a channel item and an EPG program together.
 */
package app.ui;

import app.iptv.EpgProgram;

public interface ChannelCallback {
    void onResult(StreamItem matchedChannel, EpgProgram matchedProgram);
}
