/*
 * One show's data, with episodes mapping each season key to its episode list.
 */
package app.ui;

import java.util.LinkedHashMap;

public final class ShowData {
	public long playlistId, showId;
    public StreamItem item;
    public Playlist playlist;
    public LinkedHashMap episodes;
}
