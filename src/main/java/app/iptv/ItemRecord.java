package app.iptv;

/**
 * One parsed playlist entry as the parsers hand it to ContentWriter. type is the content kind
 * (0 = live, 1 = movie, 2 = series) and category holds the category id once the entry is written.
 */
public final class ItemRecord {
    public int type;
    public long streamId;
    public int number;
    public String name = "";
    public String iconUrl;
    public String category;
    public String extension;
    public long addedAt;
    public double rating;
    public int year;
    public String epgChannelId;
    public boolean hasCatchup;
    public int catchupDays;
    public String url;
    public String genre;
    public String plot;
    public String cast;
}
