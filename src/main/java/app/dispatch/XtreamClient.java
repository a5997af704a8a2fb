package app.dispatch;

import app.ui.HttpUtils;
import app.ui.Playlist;
import okhttp3.Response;

/**
 * The Xtream Codes client of one playlist: its player_api.php requests and the live, catch-up,
 * movie and episode stream URLs built from its server and login.
 */
public final class XtreamClient {
    public final String server;
    public final String username;
    public final String password;

    public XtreamClient(Playlist playlist) {
        this.server = HttpUtils.normalizeServerUrl(playlist.server);
        this.username = playlist.username;
        this.password = playlist.password;
    }

    /**
     * GETs {server}/player_api.php?username=&password=[&query]; an empty query fetches the account
     * info. Fails with an IOException on an unsuccessful response.
     */
    public Response request(String query) {
        String url = server + "/player_api.php?username=" + HttpUtils.urlEncode(username)
                + "&password=" + HttpUtils.urlEncode(password);
        return HttpUtils.openResponse(query.isEmpty() ? url : url + "&" + query);
    }

    /** Live stream URL; format "hls" gives .m3u8, any other format is used as the extension. */
    public String buildStreamUrl(long streamId, String format) {
        return server + "/live/" + HttpUtils.escapeUrlPart(username) + "/" + HttpUtils.escapeUrlPart(password) + "/" + streamId + "." + ("hls".equals(format) ? "m3u8" : format);
    }

    public String vodUrl(long streamId, String extension) {
        return server + "/movie/" + HttpUtils.escapeUrlPart(username) + "/" + HttpUtils.escapeUrlPart(password) + "/" + streamId + "." + extension;
    }

    public String buildEpisodeUrl(long episodeId, String extension) {
        return server + "/series/" + HttpUtils.escapeUrlPart(username) + "/" + HttpUtils.escapeUrlPart(password) + "/" + episodeId + "." + extension;
    }

    /** Catch-up (timeshift) URL for minutes of the channel's archive from start ("yyyy-MM-dd HH:mm..."). */
    public String buildCatchUpUrl(long streamId, int minutes, String start) {
        String when = start.substring(0, 10) + ":" + start.substring(11, 13) + "-" + start.substring(14, 16);
        return server + "/timeshift/" + HttpUtils.escapeUrlPart(username) + "/" + HttpUtils.escapeUrlPart(password) + "/" + minutes + "/" + when + "/" + streamId + ".ts";
    }
}
