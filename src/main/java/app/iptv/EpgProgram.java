/*
 * Mutable holder for one guide entry, with times in epoch milliseconds.
 */
package app.iptv;

public final class EpgProgram {
    public String title;
    public String description;
    public long startMillis;
    public long endMillis;
    public String startText;
    public boolean hasArchive;
}
