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
     * Returns false only when no external package is set. Otherwise the caller must not also start
     * the built-in player. The empty package matches the first EXTERNAL row.
     */
    static boolean external(Activity a, String url, String title) {
        String pkg = App.prefs(a).getString("extPlayer", "");
        if (pkg.isEmpty()) return false;
        Intent it = new Intent(Intent.ACTION_VIEW);
        it.setDataAndType(Uri.parse(url), "video/*");
        it.setPackage(pkg);
        it.putExtra("title", title);
        try {
            a.startActivity(it);
        } catch (ActivityNotFoundException e) {
            try {
                a.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + pkg)));
            } catch (Exception ex) {
                a.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
            }
        }
        return true;
    }

    public static void live(Activity a, long pid, String cat, Repo.E e) {
        // The URL is resolved only for the external handoff. The built-in player is given ids, not
        // the URL.
        String url = Repo.get(a, pid, 0).url(e);
        // Prefer the configured external player, if any.
        if (external(a, url, e.name)) {
            // Playback leaves the app here, so history is recorded at launch with zero position.
            Db.get(a).hist(pid, 0, e.sid, 0, 0, e.name, null);
            return;
        }
        a.startActivity(new Intent(a, PlayerActivity.class)
                .putExtra("mode", "live").putExtra("pid", pid)
                .putExtra("cat", cat).putExtra("sid", e.sid));
    }

    public static void vod(Activity a, long pid, String[] urls, String[] titles, long[] ids,
                           int kind, long seriesId, int index, long startMs) {
        // The index must be valid in urls and titles. Only that one entry reaches an external app.
        if (external(a, urls[index], titles[index])) return;
        // The whole list is passed so the built-in player can move between entries.
        a.startActivity(new Intent(a, PlayerActivity.class)
                .putExtra("mode", "vod").putExtra("pid", pid)
                .putExtra("urls", urls).putExtra("titles", titles).putExtra("ids", ids)
                .putExtra("hkind", kind).putExtra("parent", seriesId)
                .putExtra("index", index).putExtra("start", startMs));
    }

    /** Direct URL playback. */
    public static void url(Activity a, String url, String title) {
        // Always uses the built-in player and ignores the external-player preference.
        a.startActivity(new Intent(a, PlayerActivity.class)
                .putExtra("url", url).putExtra("title", title).putExtra("live", false));
    }
}
