/*
 * Mutable record for one playlist entry, filled by a parser and passed to Sink.item.
 */
package com.pelmefen.app.data;

public final class Item {
    public long sid;
    public int kind;
    public int num;
    public String name = "";
    public String logo, cat, ext, url, epg;
    public long added;
    public double rating;
    public int year, adays;
    public boolean archive;
    public String genre, plot, cast;
}
