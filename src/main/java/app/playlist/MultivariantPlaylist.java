/*
 * Holds a parsed multivariant playlist: its variants, audio and subtitle renditions, closed
 * captions, a format, metadata and media tags, with the lists and map kept as read-only views. The
 * constructor also builds urls, the distinct URIs of the variants first and then of the video,
 * audio, subtitle and caption entries, in first-seen order. copyWithStreamKeys produces a reduced
 * copy that keeps only the variants, audios and subtitles chosen by stream keys, with the video
 * and caption lists emptied, so the copy's urls cover just the kept entries.
 */
package app.playlist;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import s.MediaFormat;
import s.StreamKey;

public final class MultivariantPlaylist extends Playlist {
    /**
     * Shared empty instance: every list and map is empty, the base URI is "", the format is null
     * and the independent-segments flag is false.
     */
    public static final MultivariantPlaylist EMPTY = new MultivariantPlaylist("", Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), null, Collections.emptyList(), false, Collections.emptyMap(), Collections.emptyList());
    
    public final List audios;
    public final List closedCaptions;
    public final MediaFormat format;
    public final Map metadata;
    public final List mediaTags;
    public final List subtitles;
    public final List urls;
    public final List variants;

    public MultivariantPlaylist(String baseUri, List tags, List variants, List videos, List audios, List subtitles, List captions, MediaFormat format, List closedCaptions, boolean hasIndependentSegments, Map metadata, List mediaTags) {
        super(baseUri, tags, hasIndependentSegments);
        ArrayList uris = new ArrayList();
        // Variant URIs are added without a null check, and duplicates are dropped by a linear
        // contains that keeps first-seen order; variants at a, b, a plus an audio at c give [a, b,
        // c].
        for (int i = 0; i < variants.size(); i++) {
            Uri uri = ((ActorLoadFallback) variants.get(i)).uri;
            if (!uris.contains(uri)) {
                uris.add(uri);
            }
        }
        addUniqueUris(videos, uris);
        addUniqueUris(audios, uris);
        addUniqueUris(subtitles, uris);
        addUniqueUris(captions, uris);
        this.urls = Collections.unmodifiableList(uris);
        this.variants = Collections.unmodifiableList(variants);
        Collections.unmodifiableList(videos);
        this.audios = Collections.unmodifiableList(audios);
        this.subtitles = Collections.unmodifiableList(subtitles);
        Collections.unmodifiableList(captions);
        this.format = format;
        // closedCaptions may be null and then stays null; the other lists and the metadata map are
        // always wrapped.
        this.closedCaptions = closedCaptions != null ? Collections.unmodifiableList(closedCaptions) : null;
        this.metadata = Collections.unmodifiableMap(metadata);
        this.mediaTags = Collections.unmodifiableList(mediaTags);
    }

    public static void addUniqueUris(List entries, ArrayList uris) {
        for (int i = 0; i < entries.size(); i++) {
            Uri uri = ((ActorLoadCallback) entries.get(i)).uri;
            // Null URIs are skipped, so entries without a URI add nothing.
            if (uri != null && !uris.contains(uri)) {
                uris.add(uri);
            }
        }
    }

    // Keeps the entries whose position is named by a stream key of the given group.
    public static ArrayList filterSelected(List entries, int groupIndex, List streamKeys) {
        // Entries keep their source order and are added once even if several keys name them:
        // entries [a, b, c] with keys (0,2), (1,0), (0,0) and group 0 give [a, c].
        ArrayList selected = new ArrayList(streamKeys.size());
        for (int index = 0; index < entries.size(); index++) {
            Object entry = entries.get(index);
            for (int keyIndex = 0; keyIndex < streamKeys.size(); keyIndex++) {
                StreamKey streamKey = (StreamKey) streamKeys.get(keyIndex);
                if (streamKey.groupIndex == groupIndex && streamKey.streamIndex == index) {
                    selected.add(entry);
                    break;
                }
            }
        }
        return selected;
    }

    @Override
    public final Object copyWithStreamKeys(List streamKeys) {
        // Groups 0, 1 and 2 index variants, audios and subtitles; base URI, tags, format, closed
        // captions, metadata and media tags carry over unchanged.
        ArrayList selectedVariants = filterSelected(this.variants, 0, streamKeys);
        List noVideos = Collections.emptyList();
        ArrayList selectedAudios = filterSelected(this.audios, 1, streamKeys);
        ArrayList selectedSubtitles = filterSelected(this.subtitles, 2, streamKeys);
        List noCaptions = Collections.emptyList();
        Map metadata = this.metadata;
        List mediaTags = this.mediaTags;
        return new MultivariantPlaylist(this.baseUri, this.tags, selectedVariants, noVideos, selectedAudios, selectedSubtitles, noCaptions, this.format, this.closedCaptions, this.hasIndependentSegments, metadata, mediaTags);
    }
}
