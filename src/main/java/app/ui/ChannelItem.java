/*
 * Mutable holder for one channel row. Title, subtitle and info start empty instead of null, while
 * url starts null.
 */
package app.ui;

import com.google.gson.JsonArray;

public final class ChannelItem {
    public String title;
    public String subtitle;
    public JsonArray info;
    public String url;
    public boolean selected;

    public ChannelItem() {
        this.title = "";
        this.subtitle = "";
        this.info = new JsonArray();
    }
}
