/*
 * IOException with a fixed "Not enough storage" message that keeps the original failure as its
 * cause.
 */
package app.ui;

import java.io.IOException;

public final class StorageFullException extends IOException {
    public StorageFullException(IOException cause) { super("Not enough storage", cause); }
}
