/*
 * Base for playlists holding a base URI, a read-only tag list and the independent-segments flag;
 * subclasses implement copyWithStreamKeys to return a filtered copy.
 */
package app.playlist;

import java.util.Collections;
import java.util.List;

public abstract class Playlist {
    public final String baseUri;
    public final boolean hasIndependentSegments;
    public final List tags;

    public Playlist(String baseUri, List tags, boolean hasIndependentSegments) {
        this.baseUri = baseUri;
        this.tags = Collections.unmodifiableList(tags);
        this.hasIndependentSegments = hasIndependentSegments;
    }

    public abstract Object copyWithStreamKeys(List streamKeys);
}
