/*
 * Builds one ActorInfo per name and keeps each slot index-aligned with actorNames. With an API
 * key, cached photos are used first. A single ActorLookup batch then fills the empty slots and the
 * English names. Without a key, a single batch covers every name. A pass that blanks duplicate
 * photos runs last, and the result goes out in a ViewUpdateTask tagged with generation.
 */
package app.ui;

import com.pelmefen.app.DetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Builds actor info index-aligned with actorNames and returns a ViewUpdateTask carrying it.
 */
public final class PosterLoader implements Callable {
    public final DetailActivity activity;
    public final List actorNames; public final int generation;
    public final List cast;

    public PosterLoader(int generation, DetailActivity ctx, List actorNames, List cast) { this.activity = ctx; this.actorNames = actorNames; this.generation = generation; this.cast = cast; }

    @Override
    public final Object call() {
        DetailActivity ctx = activity;
        ActorInfo[] infos;
        if (MetadataCache.hasApiKey(ctx)) {
            int n = actorNames.size();
            ActorInfo[] results = new ActorInfo[n];
            // Take cached TMDB photos for the first 20 names
            for (int i = 0; i < n && i < 20; ++i) {
                long actorId = MetadataCache.findPersonId(ctx, (String) actorNames.get(i));
                if (actorId != 0L) {
                    String cacheKey = "photo:" + actorId;
                    Object cached = MetadataCache.cache.get(cacheKey);
                    if (cached instanceof String) {
                        ActorInfo ai = new ActorInfo();
                        ai.photo = (String) cached;
                        ai.credit = "TMDB";
                        results[i] = ai;
                    }
                }
            }
            // remaining holds names with no cached photo, plus names that have one but are not
            // Latin-only. Those keep their photo and take only the fetched english value.
            ArrayList remaining = new ArrayList();
            for (int j = 0; j < n; ++j) {
                if (results[j] == null || !ActorLookup.isLatinOnly((String) actorNames.get(j))) {
                    remaining.add((String) actorNames.get(j));
                }
            }
            if (!remaining.isEmpty()) {
                ActorInfo[] fetched = ActorLookup.lookupActors(ctx, remaining);
                int fi = 0;
                // The skip test mirrors the one at 209, so fi advances in step with remaining and
                // fetched needs at least remaining.size() entries. Example: A (cached, Latin), B
                // (none) and C (cached, non-Latin) give remaining [B, C]. fetched[0] fills B, and
                // fetched[1].english is copied onto C.
                for (int k = 0; k < n; ++k) {
                    if (results[k] != null && ActorLookup.isLatinOnly((String) actorNames.get(k))) continue;
                    ActorInfo actorInfo = fetched[fi++];
                    if (results[k] == null) {
                        results[k] = actorInfo;
                        continue;
                    }
                    if (actorInfo == null) continue;
                    results[k].english = actorInfo.english;
                }
            }
            infos = results;
        } else {
            // actorNames must really be an ArrayList here and at 241, or the cast throws.
            infos = ActorLookup.lookupActors(ctx, (ArrayList) actorNames);
        }
        // Drop every entry whose photo URL is shared with another entry
        HashMap seenPhotoUrls = new HashMap();
        for (int i = 0; i < infos.length; ++i) {
            if (infos[i] == null || infos[i].photo == null) continue;
            // put returns the index that last held this URL, and both slots are cleared. Indices
            // 1, 4 and 6 sharing one URL all end up null.
            Integer prev = (Integer)seenPhotoUrls.put(infos[i].photo, i);
            if (prev == null) continue;
            infos[prev] = null;
            infos[i] = null;
        }
        ArrayList castList = (ArrayList) cast;
        ArrayList nameList = (ArrayList) actorNames;
        int requestId = generation;
        return new ViewUpdateTask(ctx, requestId, infos, castList, nameList);
    }
}
