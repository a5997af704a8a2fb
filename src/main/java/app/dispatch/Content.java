package app.dispatch;

import java.util.ArrayList;

/** Continue-watching rows: {StreamItem, ItemRef} pairs for live channels, movies and series. */
public final class Content {
    public final ArrayList live = new ArrayList();
    public final ArrayList movies = new ArrayList();
    public final ArrayList series = new ArrayList();
}
