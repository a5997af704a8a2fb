/*
 * Mutable grouping of stream items under one title, with kind, position and source item.
 */
package app.ui;

import java.util.ArrayList;

public final class TitleGroup {
    public final ArrayList items = new ArrayList<>();
    public final ArrayList entries = new ArrayList<>();
    public int kind, position;
    public StreamItem source;
    public String title;
}
