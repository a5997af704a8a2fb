package app.ui;

/**
 * Reports a load's steps (a message, completed out of total) and its running item count.
 */
public interface LoadProgressListener {
    void onStep(String message, int completed, int total);
    void onItemCount(int count);
}
