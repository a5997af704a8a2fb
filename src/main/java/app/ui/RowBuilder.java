/*
 * Contract for building one row view from a stream item, its reference and an index.
 */
package app.ui;

import android.widget.LinearLayout;

public interface RowBuilder {
    LinearLayout buildRow(StreamItem item, ItemRef ref, int index);
}
