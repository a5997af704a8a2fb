/*
 * Mutable record for one guide programme: times, title, description and display flags.
 */
package com.pelmefen.app.data;

public final class Prog {
    public boolean archive; public boolean nowPlaying;
    public long start, stop;
    public String startStr;
    public String title = "", desc = "";
}
