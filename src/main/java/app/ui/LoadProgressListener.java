package app.ui;

/**
 * Reports progress as completed out of total for a value, and changes of index.
 */
public interface LoadProgressListener {
    void onItemUpdated(String value, int completed, int total);
    void onIndexChanged(int index);
}
