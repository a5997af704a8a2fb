/*
 * Orders two kinds of elements: kind 0 sorts episode JSON objects by episode number, and any other
 * kind sorts objects by a Scorer's score, highest first. target is the episode list for kind 0 and
 * the Scorer otherwise.
 */
package app.iptv;

import F.Scorer;

import j1.JsonObject;

import java.util.Comparator;
import java.util.List;

public final class OrderComparator implements Comparator {
    public final int kind;
    public final Object target;

    public OrderComparator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        JsonObject firstEpisode;
        JsonObject secondEpisode;
        int result;
        switch (this.kind) {
            case 0:
                // Episodes by number; equal numbers keep their list order
                firstEpisode = (JsonObject) first;
                secondEpisode = (JsonObject) second;
                // Numbers go through parseIntOrZero, so null or non-numeric text counts as 0 and
                // sorts first.
                int firstNumber = XtreamParser.parseIntOrZero(com.bumptech.glide.e_2.y(firstEpisode, "episode_num"));
                int secondNumber = XtreamParser.parseIntOrZero(com.bumptech.glide.e_2.y(secondEpisode, "episode_num"));
                if (firstNumber == secondNumber) {
                    List list = (List) this.target;
                    result = Integer.compare(list.indexOf(firstEpisode), list.indexOf(secondEpisode));
                    break;
                } else {
                    result = Integer.compare(firstNumber, secondNumber);
                    break;
                }
            default:
                Scorer scorer = (Scorer) this.target;
                // The reversed subtraction gives descending order: scores 5 and 3 give 3 - 5 = -2,
                // so the 5-scored object comes first.
                result = scorer.score(second) - scorer.score(first);
                break;
        }
        return result;
    }
}
