package app.ui;

/**
 * A live channel, movie or series of one playlist, as StreamCatalog reads it from the items
 * table.
 */
public final class StreamItem {
    public int kind;
    /** The provider's stream (or series) id. */
    public long id;
    public int number;
    public String name;
    public String logoUrl;
    public String categoryId;
    public String containerExtension;
    public long added;
    public float rating;
    public int year;
    public boolean hasArchive;
    public int archiveDays;
    /** The stream URL stored for M3U entries, null for Xtream items. */
    public String directUrl;
    /** A decorative separator row ("===== SPORTS ====="), not a playable channel. */
    public boolean header;
}
