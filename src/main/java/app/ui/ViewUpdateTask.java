/*
 * Runnable whose constructor fixes the mode and packs its arguments into shared generic fields,
 * which run casts back. Mode 0 resolves a stream URL, starts a recording on the current thread and
 * posts the result to the main thread. Mode 1 applies looked-up actor names and photos to a detail
 * screen's cast row, skipping stale loads and reused views. Mode 2 switches a live screen's
 * category, scrolls both lists and may select a channel. Modes 1 and 2 touch views directly, so
 * they must run on the main thread.
 */
package app.ui;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.dispatch.DispatchTask;
import app.dispatch.XtreamClient;
import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.R;
import com.pelmefen.app.SecureBaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/** One of three tasks: start a recording, refresh cast entries, or apply a live category selection. */
public final class ViewUpdateTask implements Runnable {
    public final int mode;
    public final SecureBaseActivity owner;
    /**
     * What these hold depends on mode: data is the catalog, actor details or category; extra is
     * the stream, cast entries or channel; list is the confirmation array, cast names or channels.
     */
    public final Object data, extra, list;
    /**
     * Holds the slot in recConfirmed for mode 0, the load generation for mode 1, and the channel
     * position for mode 2.
     */
    public final int index;

    public ViewUpdateTask(SecureBaseActivity owner, StreamCatalog catalog, StreamItem stream, int[] recConfirmed, int fi) {
        mode = 0; this.owner = owner; this.data = catalog; this.extra = stream; this.list = recConfirmed; this.index = fi;
    }

    public ViewUpdateTask(DetailActivity owner, int requestId, ActorInfo[] details, ArrayList entries, ArrayList castNames) {
        mode = 1; this.owner = owner; this.index = requestId;
        this.data = details; this.extra = entries; this.list = castNames;
    }

    /**
     * Mode 2. The channel position goes into index and the channel item into extra, which is the
     * reverse of their order here.
     */
    public ViewUpdateTask(LiveActivity owner, String category, ArrayList channels, int channelIndex, StreamItem channel) {
        mode = 2; this.owner = owner; this.data = category; this.list = channels;
        this.index = channelIndex; this.extra = channel;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                StreamCatalog catalog = (StreamCatalog) data;
                StreamItem stream = (StreamItem) extra;
                int[] recConfirmed = (int[]) list;
                String recUrl;
                // A null or empty direct URL falls through to building one from the playlist.
                if (stream.directUrl != null && !stream.directUrl.isEmpty()) {
                    recUrl = stream.directUrl;
                } else {
                    // No direct URL: build one from the playlist.
                    AppSession session = AppSession.getInstance(catalog.appContext);
                    Playlist playlist = session.getPlaylist(catalog.playlistId);
                    // A missing playlist yields an empty URL, which is still passed to
                    // startUrlRecording.
                    recUrl = playlist == null ? "" : new XtreamClient(playlist).buildStreamUrl(stream.id, "ts");
                }
                String recordTitle = stream.name;
                SecureBaseActivity rOwner = owner;
                int recIdx = index;
                // recIdx must be within recConfirmed, or this throws
                // ArrayIndexOutOfBoundsException. startUrlRecording runs on this thread, and only
                // its result is posted.
                rOwner.postToMain(new DispatchTask(rOwner, AppState.startUrlRecording(rOwner, recUrl, recordTitle, recConfirmed[recIdx]), stream, 2));
                break;
            }
            case 1: {
                // A request id that differs from loadGeneration means a newer load has started, so
                // these results are dropped; they are also dropped once the activity is destroyed.
                if (this.index != ((DetailActivity) this.owner).loadGeneration
                        || ((DetailActivity) this.owner).destroyed) {
                    return;
                }
                ActorInfo[] details = (ActorInfo[]) this.data;
                List<String[]> entries = (List<String[]>) this.extra;
                List<String> castNames = (List<String>) this.list;
                // The loop stops at the shortest of details, posterViews and the castRow children.
                // entries and castNames must be at least that long.
                for (int k = 0; k < details.length && k < ((DetailActivity) this.owner).posterViews.size()
                        && k < ((DetailActivity) this.owner).castRow.getChildCount(); k++) {
                    // Only slots that have details and no value at index 1 of their entry are
                    // updated.
                    if (details[k] != null && entries.get(k)[1] == null) {
                        ImageView img = ((DetailActivity) this.owner).posterViews.get(k);
                        String origName = castNames.get(k);
                        // Skips the slot when the image's ikon tag no longer holds the original
                        // cast name, meaning the view now shows someone else.
                        if (!origName.equals(img.getTag(R.id.ikon))) continue;
                        LinearLayout item = (LinearLayout) ((DetailActivity) this.owner).castRow.getChildAt(k);
                        // The name text, initials badge, ikon tag and content description are
                        // rewritten only when the chosen name differs from the one shown.
                        String newName = ActorLookup.chooseName(castNames.get(k), details[k].english);
                        if (!newName.equals(((TextView)item.getChildAt(1)).getText().toString())) {
                            item.setTag(R.id.ikon, newName);
                            ((TextView)item.getChildAt(1)).setText(newName);
                            ((TextView)((FrameLayout)item.getChildAt(0)).getChildAt(0)).setText(DetailActivity.initials(newName));
                            item.setContentDescription(newName);
                        }

                        if (details[k].photo != null) {
                            // The photo and credit go into plain tags, separate from the
                            // ikon-keyed tags used above.
                            img.setTag(details[k].photo);
                            item.setTag(details[k].credit);
                            Glide.with(((DetailActivity) this.owner).getApplicationContext()).load(details[k].photo).dontTransform().into(img);
                        }
                    }
                }
                return;
             }
            case 2: {
                String category = (String) data;
                ArrayList<StreamItem> channels = (ArrayList<StreamItem>) list;
                int channelIndex = index;
                StreamItem channel = (StreamItem) extra;
                // The adapters and header are reset only when the category changes; the scrolling
                // and focus steps below run either way.
                if (!category.equals(((LiveActivity) this.owner).currentCategory)) {
                    ((LiveActivity) this.owner).currentCategory = category;
                    ((LiveActivity) this.owner).categoryAdapter.selectedId = category;
                    ((LiveActivity) this.owner).categoryAdapter.notifyItemRangeChanged(0, ((LiveActivity) this.owner).categoryAdapter.items.size());
                    ((LiveActivity) this.owner).channelAdapter.items = channels;
                    ((LiveActivity) this.owner).channelAdapter.notifyDataSetChanged();
                    ((LiveActivity) this.owner).updateHeader(channels.size());
                }

                // A negative index means the category is not in the adapter, so category scroll
                // and focus are left as they were.
                int categoryIndex = ((LiveActivity) this.owner).categoryAdapter.indexOfId(category);
                if (categoryIndex >= 0) {
                    AppState.scrollIntoViewIfNeeded(((LiveActivity) this.owner).categoryRecycler, categoryIndex);
                    ((LiveActivity) this.owner).focusedCategoryIndex = categoryIndex;
                }

                // With a valid position, the channel is placed 100 dp from the top and a follow-up
                // task for it is posted to the list. Otherwise the channel list scrolls to the
                // start.
                if (channelIndex >= 0 && !channels.isEmpty()) {
                    ((LiveActivity) this.owner).focusedChannelIndex = channelIndex;
                    ((LinearLayoutManager) ((LiveActivity) this.owner).channelRecycler.getLayoutManager()).scrollToPositionWithOffset(channelIndex, UiUtils.dpToPx(((LiveActivity) this.owner), 100.0F));
                    ((LiveActivity) this.owner).channelRecycler.post(new LiveRetryTask(((LiveActivity) this.owner), channelIndex, 1));
                    // The channel is selected only when canWatchProgramme allows it; otherwise it
                    // is just focused and scrolled to.
                    if (AppState.canWatchProgramme(((LiveActivity) this.owner).catalog, channel)) {
                        ((LiveActivity) this.owner).selectChannel(channel);
                    }
                } else {
                    ((LiveActivity) this.owner).scrollChannelList(0);
                }

                break;
            }
        }
    }
}
