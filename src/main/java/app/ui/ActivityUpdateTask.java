/*
 * Runs one of four update jobs picked by mode, and the mode decides how owner and payload are
 * cast. Mode 0 counts a home screen's content, and mode 1 redraws the live guide from programme
 * data. Mode 2 finds a channel's position in a category list, and mode 3 hands programme data to
 * the player. Modes 0 and 2 do their work on the calling thread and send the result on through the
 * owner's postToMain. Modes 1 and 3 change the activity directly, and they act only if the
 * activity still shows the channel with the task's itemId.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.TextView;

import app.dispatch.ActionTask;
import app.dispatch.Content;
import com.pelmefen.app.ContinueActivity;
import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.PlayerActivity;
import com.pelmefen.app.SecureBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Update job chosen by mode, and the types of owner and payload depend on it. Mode 0: HomeActivity
 * with a Context. Mode 1: LiveActivity with an EPG list. Mode 2: LiveActivity with a category.
 * Mode 3: PlayerActivity with programmes.
 */
public final class ActivityUpdateTask implements Runnable {
    /**
     * Channel or item id the job belongs to; modes 1 and 3 compare it with what is on screen, and
     * mode 2 looks for it in the list.
     */
    public final long itemId;
    public final Object payload;
    public final int mode;
    public final Object owner;

    /**
     * Same fields as the other constructor, but the owner and payload are typed and the arguments
     * come in a different order.
     */
    public ActivityUpdateTask(SecureBaseActivity owner, long itemId, List payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.itemId = itemId;
        this.payload = payload;
    }

    public ActivityUpdateTask(Object owner, Object payload, long itemId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        // A mode outside 0 to 3 matches no case, so run does nothing.
        switch (mode) {
            case 0:
                int[] counts = new int[3];
                android.content.Context context = (android.content.Context) payload;
                SecureBaseActivity homeActivity = (HomeActivity) owner;
                // getClass acts only as a null check, since it throws NullPointerException when
                // the owner is null.
                homeActivity.getClass();
                try {
                    Content content = ContinueActivity.loadContent(context, itemId);
                    counts[0] = content.movies.size();
                    counts[1] = content.series.size();
                    counts[2] = content.live.size();
                } catch (Exception unused) {
                    // Any failure while loading resets all three counts to zero, so the home
                    // screen always gets a result, never an exception.
                    counts = new int[3];
                }
                // The counts in the order movies, series, live go to the main thread as ActionTask
                // action 12.
                homeActivity.postToMain(new ActionTask(homeActivity, counts, 12));
                return;
            case 1:
                LiveActivity liveActivity = (LiveActivity) owner;
                List<app.iptv.EpgProgram> programmes = (List) payload;
                StreamItem channel = liveActivity.currentChannel;
                // The guide is redrawn only while the live activity's current channel has this
                // task's id; if the channel differs or is null, nothing changes.
                if (channel != null && channel.id == itemId) {
                    liveActivity.guideContainer.removeAllViews();
                    if (programmes.isEmpty()) {
                        liveActivity.guideContainer.addView(UiUtils.createTextView(liveActivity, "No programme information", 13f, -1996488705, false));
                    } else {
                        app.iptv.EpgProgram current = EpgCache.findCurrentProgram(programmes);
                        // indexOf returns -1 when the current programme is not in the list, and
                        // Math.max turns that into 0.
                        int index = current != null ? Math.max(0, programmes.indexOf(current)) : 0;
                        long now = System.currentTimeMillis();
                        if (current == null) {
                            // With no running programme, skip every programme whose end is not
                            // after now, so the guide starts at the first one still to come.
                            while (index < programmes.size() && programmes.get(index).endMillis <= now) {
                                index++;
                            }
                            if (index >= programmes.size()) {
                                // If every programme has ended, show the last four. With 10 ended
                                // entries the index becomes 6 and entries 6 to 9 are shown, and
                                // with 2 entries it becomes 0.
                                index = Math.max(0, programmes.size() - 4);
                            }
                        }
                        int shown = 0;
                        // At most four rows are drawn, starting at the chosen index, and fewer if
                        // the list ends first.
                        while (index < programmes.size() && shown < 4) {
                            app.iptv.EpgProgram programme = programmes.get(index);
                            // Reference equality works here because current was taken from this
                            // same list.
                            boolean isCurrent = programme == current;
                            TextView label = UiUtils.createTextView(liveActivity, UiUtils.formatTime(liveActivity, programme.startMillis) + " ~ " + UiUtils.formatTime(liveActivity, programme.endMillis) + "   " + programme.title, 13f, isCurrent ? -1 : -1140850689, isCurrent);
                            label.setSingleLine(true);
                            label.setEllipsize(TextUtils.TruncateAt.END);
                            label.setPadding(UiUtils.dpToPx(liveActivity, 8f), UiUtils.dpToPx(liveActivity, 3f), UiUtils.dpToPx(liveActivity, 8f), UiUtils.dpToPx(liveActivity, 3f));
                            if (!isCurrent) {
                                liveActivity.guideContainer.addView(label);
                            } else {
                                android.widget.LinearLayout highlight = new android.widget.LinearLayout(liveActivity);
                                highlight.setOrientation(android.widget.LinearLayout.VERTICAL);
                                highlight.setBackground(UiUtils.createGradient(-1427562909, 1442806296, UiUtils.dpToPx(liveActivity, 6f), android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT));
                                highlight.addView(label);
                                long end = programme.endMillis;
                                long start = programme.startMillis;
                                // Progress of the running programme, clamped to [0, 1]
                                float progress = end > start ? Math.max(0.0f, Math.min(1.0f, (float) (now - start) / (end - start))) : 0.0f;
                                android.widget.LinearLayout bar = new android.widget.LinearLayout(liveActivity);
                                bar.setBackgroundColor(872415231);
                                android.view.View filled = new android.view.View(liveActivity);
                                filled.setBackgroundColor(-1);
                                // The bar is split into two weighted parts: filled progress and empty
                                // 1 - progress. At 10:15 in a 10:00-11:00 slot these are 0.25 and
                                // 0.75. A slot whose end is not after its start shows as empty.
                                bar.addView(filled, new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, progress));
                                bar.addView(new android.view.View(liveActivity), new android.widget.LinearLayout.LayoutParams(0, android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 1.0f - progress));
                                android.widget.LinearLayout.LayoutParams barParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(liveActivity, 2f));
                                barParams.setMargins(UiUtils.dpToPx(liveActivity, 8f), 0, UiUtils.dpToPx(liveActivity, 8f), UiUtils.dpToPx(liveActivity, 3f));
                                highlight.addView(bar, barParams);
                                liveActivity.guideContainer.addView(highlight);
                            }
                            shown++;
                            index++;
                        }
                    }
                }
                return;
            case 2:
                // Mode 2 reads the catalogue's items for the category named in the payload.
                LiveActivity activity = (LiveActivity) owner;
                StreamCatalog catalog = activity.catalog;
                String category = (String) payload;
                ArrayList items = catalog.itemsFor(category);
                int position = 0;
                // Linear search for the item with itemId. With ids [5, 9, 12] and itemId 9 the
                // position is 1, and an id not in the list gives position 0.
                while (true) {
                    if (position >= items.size()) {
                        position = 0;
                        break;
                    }
                    if (((StreamItem) items.get(position)).id == itemId) {
                        break;
                    } else {
                        position++;
                    }
                }
                // The list, the category and the position go to the main thread as ActivityTask2
                // action 3.
                activity.postToMain(new ActivityTask2(activity, items, category, position, 3));
                return;
            case 3:
                PlayerActivity playerActivity = (PlayerActivity) owner;
                StreamItem playing = playerActivity.currentItem;
                // Mode 3 stores the programme list and refreshes the now/next display only if the
                // player is still on the item with this id.
                if (playing != null && playing.id == itemId) {
                    playerActivity.epgList = (List) payload;
                    playerActivity.updateNowNext();
                    return;
                }
                return;
        }
    }
}
