/*
 * Routes playback either to an external app named by the extPlayer preference or to PlayerActivity
 * through intent extras. live and vod try external first and start the internal player only when
 * it returns false, while url always uses the internal player. EXTERNAL pairs a package name with
 * a label, and its empty package stands for the built-in player.
 */
package com.pelmefen.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Launches playback: internal player or an external app (VLC, MX Player, ...). */
public final class Play {

    /** Known external players. */
    public static final String[][] EXTERNAL = {
            {"", "Built-in player"},
            {"org.videolan.vlc", "VLC"},
            {"com.mxtech.videoplayer.ad", "MX Player"},
            {"com.brouken.player", "Just Player"},
    };

    /**
     * Returns false only when no package is configured. Otherwise it returns true even when the
     * app is not installed. In that case it opens the store page through the market scheme, and if
     * nothing handles that, the web store page. A failure of that last launch is not caught.
     */
    static boolean external(Activity activity, String url, String title) {
        String packageName = App.prefs(activity).getString("extPlayer", "");
        if (packageName.isEmpty()) return false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        intent.setPackage(packageName);
        intent.putExtra("title", title);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + packageName)));
            } catch (Exception ex) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
        return true;
    }

    public static void live(Activity activity, long playlistId, String category, Repo.E channel) {
        String url = Repo.get(activity, playlistId, 0).url(channel);
        // Prefer the configured external player, if any.
        if (external(activity, url, channel.name)) {
            // History is written here because PlayerActivity, which would otherwise see the
            // playback, is skipped. The vod path has no such call.
            Db.get(activity).hist(playlistId, 0, channel.sid, 0, 0, channel.name, null);
            return;
        }
        activity.startActivity(new Intent(activity, PlayerActivity.class)
                .putExtra("mode", "live").putExtra("pid", playlistId)
                .putExtra("cat", category).putExtra("sid", channel.sid));
    }

    public static void vod(Activity activity, long playlistId, String[] urls, String[] titles, long[] ids,
                           int kind, long seriesId, int index, long startMs) {
        // Only the selected entry's URL and title go to the external app. The rest of the queue,
        // the ids and startMs reach PlayerActivity only.
        if (external(activity, urls[index], titles[index])) return;
        activity.startActivity(new Intent(activity, PlayerActivity.class)
                .putExtra("mode", "vod").putExtra("pid", playlistId)
                .putExtra("urls", urls).putExtra("titles", titles).putExtra("ids", ids)
                .putExtra("hkind", kind).putExtra("parent", seriesId)
                .putExtra("index", index).putExtra("start", startMs));
    }

    /** Direct URL playback. */
    public static void url(Activity activity, String url, String title) {
        activity.startActivity(new Intent(activity, PlayerActivity.class)
                .putExtra("url", url).putExtra("title", title).putExtra("live", false));
    }
}
