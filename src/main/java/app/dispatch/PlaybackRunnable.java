/*
 * A Runnable whose run picks one of three jobs by kind, using a target and up to four arguments
 * held as Objects and cast inside each branch. Kind 1 writes a history row to the session
 * database, then removes the matching pending entries from the shared position and extra caches.
 * Kind 2 binds a loaded live playlist to LiveActivity, and any other kind binds a loaded VOD
 * catalog to VodActivity. Both binding branches clear the activity's loading flag, but do the rest
 * only when no catalog is bound yet.
 */
package app.dispatch;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.SystemClock;
import app.ui.CategoryAdapter;
import app.ui.ChannelListAdapter;
import app.ui.CategoryNavBar;
import app.ui.ItemActionCallback;
import app.ui.LiveItemClickListener;
import app.ui.AppSession;
import app.ui.AppState;
import app.ui.StreamCatalog;
import app.ui.UiUpdateTask;
import app.ui.PosterGridAdapter;
import app.ui.VodActivityTask;
import loader.ChannelLoadTask;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.VodActivity;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PlaybackRunnable implements Runnable {
    /**
     * Selects the branch in run: 1 is the history write, 2 is the live bind, and any other value
     * is the VOD bind.
     */
    public final int kind;
    public final Object target;
    /**
     * The types of these arguments depend on kind. A wrong type for the kind fails with
     * ClassCastException when run executes, not at construction.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public PlaybackRunnable(Object target, Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 1:
                // Store a history row, then drop the pending cache entries
                ContentValues contentValues = (ContentValues) this.first;
                String key = (String) this.second;
                long[] positionEntry = (long[]) this.third;
                String extraEntry = (String) this.fourth;
                AppSession session = (AppSession) this.target;
                // Fails fast with NullPointerException if the session is null.
                session.getClass();
                ConcurrentHashMap extraCache = AppSession.extraCache;
                ConcurrentHashMap positionCache = AppSession.posCache;
                try {
                    // CONFLICT_REPLACE replaces an existing row that clashes on a unique key, so
                    // writing history for the same key again updates the row rather than failing.
                    session.getWritableDatabase().insertWithOnConflict("hist", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                    return;
                } finally {
                    // The finally runs whether or not the insert throws, so the cache entries are
                    // dropped after every write attempt. The two-argument remove deletes only
                    // while the key still maps to this exact value. For the long[] entry that
                    // means the same array instance, so an entry cached again after this task was
                    // created stays.
                    positionCache.remove(key, positionEntry);
                    // The extra cache is touched only when an extra entry was passed in.
                    if (extraEntry != null) {
                        extraCache.remove(key, extraEntry);
                    }
                }
            case 2:
                // Bind the loaded live playlist to the screen
                LiveActivity liveActivity = (LiveActivity) this.target;
                // The flag is cleared before the catalog check, so even a result that is ignored
                // ends the loading state.
                liveActivity.isLoadingChannels = false;
                // A non-null catalog means a playlist is already bound, and this result is
                // dropped.
                if (liveActivity.catalog == null) {
                    Handler liveHandler = liveActivity.mainHandler;
                    // Cancels the pending timeout and slow-load callbacks so they don't run after
                    // the data has arrived.
                    liveHandler.removeCallbacks(liveActivity.loadingTimeoutTask);
                    liveHandler.removeCallbacks(liveActivity.slowLoadTask);
                    liveActivity.headerText.setTextColor(liveActivity.defaultTextColor);
                    liveActivity.headerText.setFocusable(false);
                    liveActivity.headerText.setClickable(false);
                    liveActivity.headerText.setOnClickListener(null);
                    // Sets ignoreFocusUntil to 2500 ms past the current uptime. For example,
                    // binding at 10000 ms stores 12500.
                    liveActivity.ignoreFocusUntil = SystemClock.uptimeMillis() + 2500;
                    StreamCatalog streamCatalog = (StreamCatalog) this.first;
                    liveActivity.catalog = streamCatalog;
                    String liveCategory = liveActivity.currentCategory;
                    // The int given to LiveItemClickListener picks the handler: 0 to 2 for the
                    // category list and 3 to 5 for the channel list.
                    LiveItemClickListener categoryClick = new LiveItemClickListener(liveActivity, 0);
                    LiveItemClickListener categoryFocus = new LiveItemClickListener(liveActivity, 1);
                    LiveItemClickListener categoryAction = new LiveItemClickListener(liveActivity, 2);
                    List categories = (List) this.second;
                    CategoryAdapter categoryAdapter = new CategoryAdapter(liveActivity, (ArrayList) categories, liveCategory, categoryClick, categoryFocus, categoryAction);
                    liveActivity.categoryAdapter = categoryAdapter;
                    CategoryNavBar categoryNavBar = liveActivity.navigationController;
                    // The nav bar holds the adapter and the full category list, and the adapter is
                    // given that list as filtered by the nav bar.
                    categoryNavBar.adapter = categoryAdapter;
                    categoryNavBar.items = categories;
                    categoryAdapter.items = categoryNavBar.filterByQuery(categories);
                    liveActivity.categoryRecycler.setAdapter(liveActivity.categoryAdapter);
                    LiveItemClickListener channelClick = new LiveItemClickListener(liveActivity, 3);
                    LiveItemClickListener channelFocus = new LiveItemClickListener(liveActivity, 4);
                    LiveItemClickListener channelAction = new LiveItemClickListener(liveActivity, 5);
                    List channels = (List) this.third;
                    ChannelListAdapter channelAdapter = new ChannelListAdapter(liveActivity, streamCatalog, channels, channelClick, channelFocus, channelAction);
                    liveActivity.channelAdapter = channelAdapter;
                    // The favorites set is attached before the adapter goes into the recycler, so
                    // the first bind already has it.
                    channelAdapter.favoriteIds = (Set) this.fourth;
                    liveActivity.channelRecycler.setAdapter(channelAdapter);
                    liveActivity.updateHeader(channels.size());
                    if (channels.isEmpty()) {
                        liveActivity.statusView.setText("No channels in this playlist");
                    }
                    // If the intent names a category or the playlist is empty, the channel list
                    // scrolls to position 0. Otherwise a ChannelLoadTask runs on the aux executor
                    // with the saved liveReturn value, which defaults to 0.
                    if (liveActivity.getIntent().getStringExtra("cat") != null || channels.isEmpty()) {
                        liveActivity.scrollChannelList(0);
                        return;
                    } else {
                        SecureBaseActivity.runOnAuxExecutor(new ChannelLoadTask(liveActivity, liveActivity.catalog, liveActivity.prefs.getInt("liveReturn", 0), 1));
                        return;
                    }
                }
                return;
            default:
                // Bind the loaded VOD catalog to the screen
                VodActivity vodActivity = (VodActivity) this.target;
                // Cleared before the check, as in the live branch, so an ignored result still ends
                // the pending request.
                vodActivity.loadRequested = false;
                // A non-null catalog means a catalog is already bound and this result is
                // ignored.
                if (vodActivity.catalog == null) {
                    Handler vodHandler = vodActivity.mainHandler;
                    vodHandler.removeCallbacks(vodActivity.loadingTimeoutTask);
                    vodHandler.removeCallbacks(vodActivity.slowLoadTask);
                    vodActivity.clearLoadingNotice();
                    StreamCatalog vodCatalog = (StreamCatalog) this.first;
                    vodActivity.catalog = vodCatalog;
                    String vodCategory = vodActivity.selectedCategory;
                    ItemActionCallback vodCategoryClick = new ItemActionCallback(vodActivity, 0);
                    ItemActionCallback vodCategoryAction = new ItemActionCallback(vodActivity, 1);
                    List vodCategories = (List) this.second;
                    CategoryAdapter vodCategoryAdapter = new CategoryAdapter(vodActivity, (ArrayList) vodCategories, vodCategory, vodCategoryClick, null, vodCategoryAction);
                    vodActivity.categoryAdapter = vodCategoryAdapter;
                    CategoryNavBar vodFilterBar = vodActivity.filterBar;
                    vodFilterBar.adapter = vodCategoryAdapter;
                    vodFilterBar.items = vodCategories;
                    vodCategoryAdapter.items = vodFilterBar.filterByQuery(vodCategories);
                    vodActivity.categoryList.setAdapter(vodActivity.categoryAdapter);
                    // The selected category's position is posted to the list so it is handled
                    // after the adapter set just above.
                    int indexOfId = vodCategoryAdapter.indexOfId(vodActivity.selectedCategory);
                    vodActivity.categoryList.post(new UiUpdateTask(indexOfId, 4, vodActivity));
                    // The poster grid starts with an empty list; refreshList or setCategory fills
                    // it.
                    ArrayList gridItems = new ArrayList();
                    PosterGridAdapter itemAdapter = new PosterGridAdapter(vodActivity, gridItems, vodActivity.cardWidth, new ItemActionCallback(vodActivity, 2), new ItemActionCallback(vodActivity, 3));
                    vodActivity.itemAdapter = itemAdapter;
                    // Favorites come from the third argument here, while the full item list comes
                    // from the fourth.
                    itemAdapter.favoriteIds = (Set) this.third;
                    vodActivity.posterGrid.setAdapter(itemAdapter);
                    String initialCategory = vodActivity.initialCategory;
                    // The initial category is used only if it is set, exists in the category
                    // adapter (index 0 or more) and AppState.canPlayChannel accepts it for this
                    // catalog. Otherwise the full item list from the fourth argument is shown.
                    if (initialCategory == null || vodCategoryAdapter.indexOfId(initialCategory) < 0 || !AppState.canPlayChannel(vodCatalog, initialCategory)) {
                        vodActivity.allItems = (ArrayList) this.fourth;
                        vodActivity.refreshList();
                        vodActivity.posterGrid.post(new VodActivityTask(vodActivity, 4));
                        return;
                    }
                    // Opens the initial category directly. In this path allItems is not set from
                    // the fourth argument.
                    vodActivity.setCategory(initialCategory, false);
                    return;
                }
                return;
        }
    }
}
