/*
 * Immutable pair of a numeric id and a title that may be null.
 */
package app.ui;

public final class TitledId {
    public final String title;
    public final int id;
    public TitledId(int id, String title) { this.title = title; this.id = id; }
}
