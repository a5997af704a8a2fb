/*
 * On a result click, builds an ActionTask for the chosen item. It runs that task at once, or
 * passes it to showPinDialog when the catalog does not allow watching the item.
 */
package app.ui;

import app.dispatch.ActionTask;

import com.pelmefen.app.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public final class SearchItemClickListener implements Callback {
    public final SearchActivity activity;
    public final List items; public final StreamCatalog catalog;
    public SearchItemClickListener(SearchActivity activity, ArrayList items, StreamCatalog catalog) { this.activity = activity; this.items = items; this.catalog = catalog; } // items=result items
    @Override
    public final void onResult(int pos) {
        SearchActivity ctx = activity;
        // pos indexes the list captured at construction, which must line up with what the user
        // sees.
        StreamItem item = (StreamItem) items.get(pos);
        ActionTask resumeTask = new ActionTask(ctx, item, 26);
        if (!AppState.canWatchProgramme(catalog, item)) {
            ctx.showPinDialog("Enter PIN", resumeTask, null);
        } else {
            resumeTask.run();
        }
    }
}
