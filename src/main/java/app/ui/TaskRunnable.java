/*
 * Groups several steps into one Runnable, chosen by mode, and recasts four untyped fields in each
 * mode. Mode 0 reads the channel's EPG table and posts a mode 1 instance through postToMain, and
 * mode 1 shows the catch-up list whose taps go to CatchUpClickListener. Mode 2 finishes a
 * cancellable task once, mode 3 starts catch-up for one programme, and mode 4 shows a playlist
 * health report. Modes 5 and 7 refresh category lists, and mode 6 opens a detail screen. The field
 * casts in run must match how the instance was built.
 */
package app.ui;

import android.content.Intent;

import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;
import com.pelmefen.app.VodActivity;

import app.dispatch.XtreamClient;

public final class TaskRunnable implements Runnable {
    /**
     * The type stored here depends on the mode: a StreamCatalog, List, AtomicBoolean,
     * HealthDialog, EditText or Map.
     */
    public final Object data;
    public final Object activity;
    public final Object channel;
    public final Object extra;
    public final int mode;

    /**
     * Builds the mode 1 step that shows the catch-up list; mode 0 creates it with the filtered
     * programmes.
     */
    public TaskRunnable(Playlist extra, StreamItem channel, SecureBaseActivity activity, java.util.ArrayList data) {
        this.mode = 1;
        this.data = data;
        this.activity = activity;
        this.channel = channel;
        this.extra = extra;
    }

    public TaskRunnable(Object activity, Object data, Object channel, Object extra, int mode) {
        this.mode = mode;
        this.data = data;
        this.activity = activity;
        this.channel = channel;
        this.extra = extra;
    }

    /**
     * Builds mode 6: data and extra are stored in shared static fields before the detail screen
     * for channel opens.
     */
    public TaskRunnable(VodActivity activity, java.util.ArrayList data, String extra, StreamItem channel) {
        this.mode = 6;
        this.activity = activity;
        this.data = data;
        this.extra = extra;
        this.channel = channel;
    }

    @Override
    public final void run() {
        // index is reset to 0 on each run. It serves as the "any archived" flag in mode 0, as the
        // loop counter in modes 1 and 5, and as the value for false in mode 7.
        int index = 0;
        switch (mode) {
            case 0: {
                long playlistId = ((StreamCatalog) data).playlistId;
                StreamItem channel = (StreamItem) this.channel;
                long channelId = channel.id;
                SecureBaseActivity activity = (SecureBaseActivity) this.activity;
                java.util.ArrayList programmes = EpgCache.fetchSimpleTable(activity, playlistId, channelId);
                long now = System.currentTimeMillis();
                // The archive window goes back archiveDays days from now, with at least one day.
                // For example, archiveDays 0 gives a cutoff 86,400,000 ms back, and 3 gives
                // 259,200,000 ms back.
                long cutoff = now - ((long) Math.max(1, channel.archiveDays) * 86400000L);
                java.util.ArrayList filtered = new java.util.ArrayList();
                // If any programme is marked as archived, only archived ones are offered
                for (app.iptv.EpgProgram programme : (java.util.ArrayList<app.iptv.EpgProgram>) programmes) {
                    if (programme.hasArchive) {
                        index = 1;
                    }
                }
                for (app.iptv.EpgProgram programme : (java.util.ArrayList<app.iptv.EpgProgram>) programmes) {
                    long end = programme.endMillis;
                    // A programme is kept only if its end is positive and already past and it
                    // started inside the window, so programmes still airing are left out.
                    if (end > 0 && end < now && programme.startMillis >= cutoff) {
                        if (index == 0 || programme.hasArchive) {
                            filtered.add(programme);
                        }
                    }
                }
                // The kept programmes are listed in reverse table order.
                java.util.Collections.reverse(filtered);
                // The filtered list and the Playlist move to a mode 1 instance on the main thread,
                // where the dialog can be shown.
                activity.postToMain(new app.ui.TaskRunnable((Playlist) this.extra, channel, activity, filtered));
                return;
            }
            case 1: {
                java.util.List programmes = (java.util.List) data;
                boolean empty = programmes.isEmpty();
                SecureBaseActivity activity = (SecureBaseActivity) this.activity;
                if (empty) {
                    activity.showToast("No catch-up programmes found");
                } else {
                    java.text.DateFormat format = new java.text.SimpleDateFormat("EEE dd/MM", java.util.Locale.getDefault());
                    int size = programmes.size();
                    String[] labels = new String[size];
                    for (; index < size; index++) {
                        app.iptv.EpgProgram programme = (app.iptv.EpgProgram) programmes.get(index);
                        // Each label is the weekday and day/month in the device locale, then the
                        // start and end times from formatTime, then the title. Label i belongs to
                        // programme i, which CatchUpClickListener relies on.
                        labels[index] = format.format(new java.util.Date(programme.startMillis)) + "  " + UiUtils.formatTime(activity, programme.startMillis) + " ~ " + UiUtils.formatTime(activity, programme.endMillis) + "   " + programme.title;
                    }
                    android.app.AlertDialog.Builder builder = activity.createDialogBuilder();
                    StreamItem channel = (StreamItem) this.channel;
                    builder.setTitle("Catch-up · " + channel.name).setItems(labels, new CatchUpClickListener((Playlist) this.extra, channel, activity, (java.util.ArrayList) programmes)).setNegativeButton("Close", null).show();
                }
                return;
            }
            case 2: {
                SecureBaseActivity activity = (SecureBaseActivity) this.activity;
                java.util.concurrent.atomic.AtomicBoolean done = (java.util.concurrent.atomic.AtomicBoolean) data;
                CancellableTasks task = (CancellableTasks) this.channel;
                Runnable callback = (Runnable) this.extra;
                // compareAndSet lets only the first run cancel, unregister and call back; any
                // later run with the same flag does nothing.
                if (done.compareAndSet(false, true)) {
                    task.cancelAll();
                    // The removal is synchronized on the pendingTasks collection itself.
                    synchronized (activity.pendingTasks) {
                        activity.pendingTasks.remove(task);
                    }
                    // The callback is skipped once the activity is destroyed or finishing.
                    if (callback != null && !activity.destroyed && !activity.isFinishing()) {
                        callback.run();
                    }
                }
                return;
            }
            case 3: {
                SecureBaseActivity activity = (SecureBaseActivity) this.activity;
                Playlist api = AppSession.getInstance(activity).getPlaylist(((StreamCatalog) data).playlistId);
                // Catch-up URLs are built only for Xtream playlists; a missing playlist also ends
                // in the toast.
                if (api != null && api.isXtream()) {
                    app.iptv.EpgProgram programme = (app.iptv.EpgProgram) this.extra;
                    String text = programme.startText;
                    String start = text != null && text.length() >= 16 ? programme.startText : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(programme.startMillis));
                    long end = programme.endMillis;
                    long startMs = programme.startMillis;
                    // Programmes without a valid end are assumed to last 30 minutes
                    int durationMinutes = (int) java.lang.Math.max(1L, ((end <= startMs ? 1800000L + startMs : end) - startMs) / 60000L);
                    XtreamClient labeler = new XtreamClient(api);
                    StreamItem channel = (StreamItem) this.channel;
                    UiUtils.startStream(activity, labeler.buildCatchUpUrl(channel.id, durationMinutes, start), channel.name + " · " + programme.title);
                } else {
                    activity.showToast("Catch-up is not available for this channel");
                }
                return;
            }
            case 4: {
                SettingsActivity activity = (SettingsActivity) this.activity;
                ((android.app.AlertDialog) ((app.dispatch.HealthDialog) data).dialog).dismiss();
                // "Reload now" is handled by DialogChoiceListener code 1 for the Playlist passed
                // in as extra.
                activity.createDialogBuilder().setTitle("Playlist health").setMessage(((StringBuilder) this.channel).toString()).setPositiveButton("OK", null).setNeutralButton("Reload now", new DialogChoiceListener(activity, (Playlist) this.extra, 1)).show();
                return;
            }
            case 5: {
                VodActivity activity = (VodActivity) this.activity;
                android.widget.EditText searchBox = (android.widget.EditText) data;
                java.util.List matches = (java.util.List) this.channel;
                android.widget.ArrayAdapter adapter = (android.widget.ArrayAdapter) this.extra;
                // The query is trimmed and lowercased with the root locale, so matching does not
                // depend on the device language. An empty query keeps every category.
                String query = searchBox.getText().toString().trim().toLowerCase(java.util.Locale.ROOT);
                matches.clear();
                adapter.clear();
                for (; index < activity.categoryAdapter.items.size(); index++) {
                    Category category = (Category) activity.categoryAdapter.items.get(index);
                    if (query.isEmpty() || category.name.toLowerCase(java.util.Locale.ROOT).contains(query)) {
                        // matches records each kept category's position in categoryAdapter.items,
                        // so adapter row n maps back through matches.get(n).
                        matches.add(Integer.valueOf(index));
                        // Locked categories get a lock prefix unless the session is unlocked, and
                        // each label ends with the category's count.
                        adapter.add((category.locked && !AppState.uiForced ? "🔒 " : "") + category.name + "   " + category.count);
                    }
                }
                adapter.notifyDataSetChanged();
                return;
            }
            case 6: {
                VodActivity activity = (VodActivity) this.activity;
                java.util.List items = (java.util.List) data;
                String categoryName = (String) this.extra;
                StreamItem item = (StreamItem) this.channel;
                // These static fields hand the list and the category name to the detail screen,
                // which is started with fromCat set to true.
                UiUtils.channelList = items;
                UiUtils.lastCategory = categoryName;
                activity.startActivity(new Intent(activity, DetailActivity.class).putExtra("kind", activity.contentKind).putExtra("sid", item.id).putExtra("fromCat", true));
                return;
            }
            case 7: {
                VodActivity activity = (VodActivity) this.activity;
                PosterGridAdapter itemAdapter = activity.itemAdapter;
                itemAdapter.progressByVideo = (java.util.Map) data;
                itemAdapter.favoriteIds = (java.util.Set) this.channel;
                CategoryNavBar filterBar = activity.filterBar;
                filterBar.adapter = activity.categoryAdapter;
                // The full list is stored in filterBar.items, and the current query is applied to
                // it.
                java.util.List filtered = filterBar.filterByQuery(filterBar.items = (java.util.List) this.extra);
                // The old item count is compared before items is replaced. If the count is the
                // same, rows are updated in place; otherwise the whole list is rebound.
                int sameSize = activity.categoryAdapter.items.size() == filtered.size() ? 1 : index;
                CategoryAdapter categoryAdapter = activity.categoryAdapter;
                categoryAdapter.items = filtered;
                if (sameSize != 0) {
                    categoryAdapter.notifyItemRangeChanged(0, filtered.size());
                } else {
                    categoryAdapter.notifyDataSetChanged();
                }
                PosterGridAdapter itemAdapter2 = activity.itemAdapter;
                // Every poster row is rebound so the new progress values and favourite marks
                // appear.
                itemAdapter2.notifyItemRangeChanged(0, itemAdapter2.items.size());
                return;
            }
        }
    }
}
