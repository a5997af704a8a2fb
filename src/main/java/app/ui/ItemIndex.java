package app.ui;

import java.util.Arrays;

/**
 * Lookup of a catalogue's items by stream id: keys is ascending with one entry per id, and
 * sortedItems holds the item of each id at the same position.
 */
public final class ItemIndex {
    public long[] keys = new long[0];
    public StreamItem[] sortedItems = new StreamItem[0];

    /** The item with this stream id, or null. */
    public StreamItem findItem(long id) {
        int pos = Arrays.binarySearch(keys, id);
        return pos >= 0 ? sortedItems[pos] : null;
    }
}
