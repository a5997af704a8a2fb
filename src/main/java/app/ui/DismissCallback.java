package app.ui;

/** Told when a PIN dialog closes; ok is true only after a verified PIN. */
public interface DismissCallback {
    void onDismiss(boolean ok);
}
