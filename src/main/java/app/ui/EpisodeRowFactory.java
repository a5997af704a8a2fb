/*
 * Builds card rows for ContinueActivity in one of two layouts chosen by kind. Kind 0 shows minutes
 * left and watched in its subtitle. Any other kind parses a season and episode code from the
 * item's label, then shows it with the episode title and minutes left, or 'Next episode'. Both
 * layouts work out a 0-100 progress value from position and duration, or -1 to hide it, and pass
 * it to makeCard with a ContinueClickListener.
 */
package app.ui;

import android.widget.LinearLayout;

import com.pelmefen.app.ContinueActivity;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EpisodeRowFactory implements RowBuilder {
    public final int kind;
    public final ContinueActivity activity;

    public EpisodeRowFactory(ContinueActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public LinearLayout buildRow(StreamItem streamItem, ItemRef itemRef, int index) {
        String name = streamItem.name;
        LinearLayout card;
        switch (this.kind) {
            case 0:
                ContinueActivity activity = this.activity;
                String title;
                long position = itemRef.position;
                long duration = itemRef.duration;
                title = "";
                if (duration <= 0) {
                    title = position > 0 ? "Watched " + (position / 60000) + " min" : title;
                } else {
                    // Adding 59999 before dividing rounds up to whole minutes, while the watched
                    // part rounds down. For duration 600000 and position 30000, remaining is
                    // 629999/60000 = 10, and the subtitle reads '10 min left · 0 of 10 min'.
                    long remainingMinutes = Math.max(0L, (duration - position + 59999) / 60000);
                    long durationMinutes = Math.max(1L, (duration + 59999) / 60000);
                    title = remainingMinutes + " min left \u00b7 " + (position / 60000) + " of " + durationMinutes + " min";
                }
                // The product position*100 is computed as a long, so long media don't overflow.
                // Position 30000 of 600000 gives 5. An unknown duration gives -1.
                int progress = itemRef.duration > 0 ? (int) ((itemRef.position * 100) / itemRef.duration) : -1;
                card = activity.makeCard(streamItem, index, name, title, "", false, null, progress,
                        new ContinueClickListener(activity, streamItem, 1));
                return card;
            default:
                ContinueActivity activity2 = this.activity;
                String[] parts;
                if (itemRef.label == null) {
                    parts = new String[]{"", ""};
                } else {
                    // A label such as 'S1 E2 Pilot' becomes the code S01E02, padded to two digits,
                    // and the title Pilot taken from the rest of the label.
                    Matcher seasonEpisodeMatcher = Pattern.compile("S(\\d+)\\s*E(\\d+)\\s*(.*)$").matcher(itemRef.label);
                    if (seasonEpisodeMatcher.find()) {
                        parts = new String[]{
                                String.format(Locale.US, "S%02dE%02d", Integer.parseInt(seasonEpisodeMatcher.group(1)), Integer.parseInt(seasonEpisodeMatcher.group(2))),
                                seasonEpisodeMatcher.group(3).trim()
                        };
                    } else {
                        // Without a code, the text after the first ' · ' becomes the title; with
                        // no separator, the whole label is the title.
                        int separatorIndex = itemRef.label.indexOf(" \u00b7 ");
                        parts = new String[]{"", separatorIndex >= 0 ? itemRef.label.substring(separatorIndex + 3) : itemRef.label};
                    }
                }
                String quickPlayCode = parts[0];
                String episodeTitle = parts[1];
                // At 95% or more of a known duration, the subtitle is only 'Next episode' and the
                // progress bar is hidden with -1.
                boolean isNextEpisode = itemRef.duration > 0 && itemRef.position >= ((double) itemRef.duration * 0.95);
                String subtitle = isNextEpisode ? "Next episode" :
                        (quickPlayCode.isEmpty() ? "" : quickPlayCode + " \u00b7 ") +
                                (episodeTitle.isEmpty() ? "" : episodeTitle + " \u00b7 ") +
                                (itemRef.duration > 0 ? Math.max(0L, (itemRef.duration - itemRef.position + 59999) / 60000) + " min left" : "");
                // Without a known duration the last part is empty, so its separator goes too.
                if (subtitle.endsWith(" \u00b7 ")) subtitle = subtitle.substring(0, subtitle.length() - 3);
                String cardTitle = streamItem.name;
                int episodeProgress = isNextEpisode || itemRef.duration <= 0 ? -1 : (int) ((itemRef.position * 100) / itemRef.duration);
                // The code, which may be empty, goes to makeCard separately from the subtitle.
                return activity2.makeCard(streamItem, index, cardTitle, subtitle, "", false, quickPlayCode, episodeProgress, new ContinueClickListener(activity2, streamItem, 0));
        }
    }
}
