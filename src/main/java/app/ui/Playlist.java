package app.ui;

/**
 * A playlist record as AppSession stores it in the playlists table: an Xtream login (type
 * "xtream": server, username, password) or an M3U URL (type "m3u").
 */
public final class Playlist {
    public long id;
    public String name = "";
    public String type = "";
    public String server = "";
    public String backupServer = "";
    public String username = "";
    public String password = "";
    public String url = "";
    /** Provider account expiry in epoch milliseconds, 0 when unknown. */
    public long expiresAt;
    public String status = "";
    public String maxConnections = "";
    /** The provider's full account JSON. */
    public String accountInfo = "";
    /** When the playlist was last loaded into the database, 0 when never. */
    public long lastRefreshed;
    /** Id of the server-side playlist this one was created from, "" for a local one. */
    public String remoteId = "";

    public final boolean isXtream() {
        return "xtream".equals(type);
    }
}
