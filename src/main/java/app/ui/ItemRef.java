package app.ui;

/**
 * Plain mutable holder; every field starts at 0 or null until assigned.
 */
public final class ItemRef
{
    public long sourceId;
    public long groupId;
    public long id;
    public String label;
    public long position;
}
