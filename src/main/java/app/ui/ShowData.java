package app.ui;

import java.util.LinkedHashMap;

public final class ShowData {
	public long timestamp, expiry; 
    public StreamItem details;
    public Playlist info;
    /**
     * Maps a season key to its episode list. LinkedHashMap keeps the seasons in insertion order.
     */
    public LinkedHashMap entries;
}
