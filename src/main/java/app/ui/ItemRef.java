/*
 * Plain mutable holder for an item's id, label and three numeric values.
 */
package app.ui;

public final class ItemRef
{
    public long id;
    public long timestamp;
    public String label;
    public long position;
    public long duration;
}
