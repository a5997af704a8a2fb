/*
 * Checked IOException subtype that adds no fields or behaviour.
 */
package app.playlist;

import java.io.IOException;

public final class ParsingException extends IOException {
}
