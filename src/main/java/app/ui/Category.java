package app.ui;

/**
 * A category row of one (playlist, kind): a real category (id from the cats table, key "c:" +
 * id) or a system row such as "all" or "fav" (key only, isSystem set).
 */
public final class Category {
    public String id;
    public String key;
    public String name;
    public int count;
    public int color;
    public boolean adult;
    public boolean locked;
    public boolean hidden;
    public boolean isSystem;
}
