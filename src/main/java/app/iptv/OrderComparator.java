package app.iptv;

import F.Scorer;

import j1.JsonObject;

import java.util.Comparator;
import java.util.List;

/**
 * Kind 0 orders episode JSON objects by episode_num. Any other kind orders by score, highest
 * first.
 */
public final class OrderComparator implements Comparator {
    public final int kind;
    public final Object target;

    public OrderComparator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        JsonObject jsonObject;
        JsonObject jsonObject2;
        int result;
        switch (this.kind) {
            case 0:
                // Episodes by number; equal numbers keep their list order
                jsonObject = (JsonObject) obj;
                jsonObject2 = (JsonObject) obj2;
                int episode = XtreamParser.parseIntOrZero(com.bumptech.glide.e_2.y(jsonObject, "episode_num"));
                int otherEpisode = XtreamParser.parseIntOrZero(com.bumptech.glide.e_2.y(jsonObject2, "episode_num"));
                if (episode == otherEpisode) {
                    List list = (List) this.target;
                    // Ties fall back to position in the target list. indexOf is linear and returns
                    // -1 for objects not in the list.
                    result = Integer.compare(list.indexOf(jsonObject), list.indexOf(jsonObject2));
                    break;
                } else {
                    result = Integer.compare(episode, otherEpisode);
                    break;
                }
            default:
                Scorer scorer = (Scorer) this.target;
                // Subtracting in this order puts the higher score first.
                result = scorer.score(obj2) - scorer.score(obj);
                break;
        }
        return result;
    }
}
