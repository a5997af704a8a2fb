/*
 * Handles taps on a detail screen, using one listener per action code. The actions are a
 * scrollable dialog with the full overview and a Play button, the episode list, playEpisode with
 * false or true, opening the trailer, and toggling the favourite. Everything it reads, such as the
 * overview and extra text, the saved trailer key and the item ids, lives on the DetailActivity.
 * The listener keeps no state beyond the action code.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmefen.app.DetailActivity;

public final class DetailClickListener implements View.OnClickListener {
    public final DetailActivity activity;
    public final int action;

    public DetailClickListener(DetailActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DetailActivity activity = this.activity;
        switch (action) {
            case 0:
                ScrollView scrollView = new ScrollView(activity);
                TextView textView = UiUtils.createTextView(activity, activity.overviewView.getText(), 15.0F, -285212673, false);
                textView.setLineSpacing(0.0F, 1.2F);
                textView.setPadding(UiUtils.dpToPx(activity, 22.0F), UiUtils.dpToPx(activity, 12.0F), UiUtils.dpToPx(activity, 22.0F), UiUtils.dpToPx(activity, 8.0F));
                scrollView.addView(textView);
                // The extra text is appended after a blank line only when it is non-empty, so a
                // missing extra leaves no trailing gap.
                String text = activity.extraView.getText().toString();
                if (!text.isEmpty()) {
                    textView.append("\n\n" + text);
                }
                // Play in this dialog runs the same playEpisode(false) path as action 2, through
                // DialogClickListener action 0.
                activity.createDialogBuilder().setTitle(activity.item.name).setView(scrollView).setPositiveButton("Play", new DialogClickListener(0, activity)).setNegativeButton("Close", null).show();
                return;
            case 1:
                activity.openEpisodes(null);
                return;
            case 2:
                activity.playEpisode(false);
                return;
            case 3:
                activity.playEpisode(true);
                return;
            case 4:
                // A key starting with "http" is used as the full URL for both attempts. Any other
                // key is treated as a video id and becomes an app URI plus a web watch URL.
                String key = activity.savedKey.trim();
                String webUrl;
                if (key.startsWith("http")) {
                    webUrl = key;
                } else {
                    webUrl = "https://www.youtube.com/watch?v=" + key;
                }
                String localUrl;
                if (key.startsWith("http")) {
                    localUrl = key;
                } else {
                    localUrl = "vnd.youtube:" + key;
                }
                // Prefer the YouTube app, fall back to the web URL
                try {
                    // If no activity handles the app URI, startActivity throws and the web URL is
                    // tried. If that also throws, only a toast is shown.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(localUrl)));
                    return;
                } catch (Exception e) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                        return;
                    } catch (Exception e1) {
                        activity.showToast("No app can open the trailer");
                        return;
                    }
                }
            default:
                // Every code above 4 lands here and toggles the favourite.
                AppSession session = activity.appSession;
                long playlistId = activity.playlistId;
                // toggleFavorite returns true when the item is now a favourite, and that result
                // picks the toast text. updateFavourite refreshes the screen first.
                boolean added = session.toggleFavorite(activity.kind, playlistId, activity.showId);
                activity.updateFavourite();
                activity.showToast(added ? "Added to Favourites" : "Removed from Favourites");
                return;
        }
    }
}
