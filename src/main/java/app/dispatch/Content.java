package app.dispatch;

import java.util.ArrayList;

/** Continue-watching rows: {StreamItem, ItemRef} pairs for live channels, movies and series. */
public final class Content {
    public final ArrayList cont = new ArrayList();
    public final ArrayList m = new ArrayList();
    public final ArrayList s = new ArrayList();
}
