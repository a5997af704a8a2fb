/*
 * Listener interface that receives a single int result.
 */
package app.ui;

public interface Callback {
    void onResult(int result);
}
