/*
 * Builds one card row per stream item for ContinueActivity. The item's label is the card title,
 * and the subtitle is a relative 'Watched …' text taken from the gap between the factory's
 * reference timestamp and the item's timestamp.
 */
package app.ui;

import android.widget.LinearLayout;

import com.pelmefen.app.ContinueActivity;

public final class ContinueRowFactory implements RowBuilder {
    public final ContinueActivity activity;
    public final long timestamp;

    public ContinueRowFactory(ContinueActivity activity, long timestamp) {
        this.activity = activity;
        this.timestamp = timestamp;
    }

    @Override
    public LinearLayout buildRow(StreamItem streamItem, ItemRef itemRef, int index) {
        ContinueActivity activity = this.activity;
        String title;
        String label = itemRef.label;
        // Floored at zero, so an item newer than the reference reads as just now. For example, a
        // 5,400,000 ms gap is 90 min, which is 1 hour, giving 'Watched 1h ago'.
        long minutesDiff = Math.max(0L, (this.timestamp - itemRef.timestamp) / 60000);
        if (minutesDiff < 1) {
            title = "Watched just now";
        } else if (minutesDiff < 60) {
            title = "Watched " + minutesDiff + " min ago";
        } else {
            long hours = minutesDiff / 60;
            if (hours < 24) {
                title = "Watched " + hours + "h ago";
            } else {
                long days = hours / 24;
                // Gaps of 24 to 47 hours give days equal to 1 and read as yesterday.
                title = days == 1 ? "Watched yesterday" : "Watched " + days + " days ago";
            }
        }
        return activity.makeCard(streamItem, index, label, title,
                streamItem.number > 0 ? "" + streamItem.number : "", true, null, -1,
                new ContinueClickListener(activity, streamItem, 2));
    }
}
