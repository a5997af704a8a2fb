/*
 * Gives the latest playlist snapshot and resolves a media playlist from a multivariant one.
 */
package app.playlist;

import M.PlaylistSnapshot;

public interface PlaylistTracker {
    PlaylistSnapshot getLatestSnapshot();

    PlaylistSnapshot resolveMediaPlaylist(MultivariantPlaylist multivariantPlaylist, PlaylistParams params);
}
