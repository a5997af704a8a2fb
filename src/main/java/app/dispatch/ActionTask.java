/*
 * Runs many small UI and background jobs through one Runnable. The kind code picks a branch, and
 * target and payload carry that branch's receiver and argument, which the branch casts. Some
 * branches do heavy work and then hand results back by posting more tasks: kind 6 loads
 * continue-watching content and posts kind 7 to build the screen from it. Other branches change
 * adapters, focus order, orientation or recording state directly, so they must run on the main
 * thread, as Android views require. Any kind without its own case falls to the default, which
 * selects a VOD category.
 */
package app.dispatch;

import app.session.ProgressCallback;
import app.ui.AppState;
import app.ui.CategoryAdapter;
import app.ui.CategoryNavBar;
import app.ui.Category;
import app.ui.ChannelTask;
import app.ui.ContinueProvider;
import app.ui.ContinueRowFactory;
import app.ui.DeferredRunnable;
import app.ui.EpisodeRowFactory;
import app.ui.ChannelListAdapter;
import app.ui.IconDrawable;
import app.ui.LoadingResultTask;
import app.ui.NativeBridge;
import app.ui.LivePlayerListener;
import app.ui.PlayerAction;
import app.ui.AppSession;
import app.ui.Playlist;
import app.ui.PlaylistLoader;
import app.ui.RowAdapter;
import app.ui.StreamCatalog;
import app.ui.StreamRecorder;
import app.ui.StreamItem;
import app.ui.UiUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmefen.app.ContinueActivity;
import com.pelmefen.app.GuideActivity;
import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.PlayerActivity;
import com.pelmefen.app.RecordingService;
import com.pelmefen.app.RecordingsActivity;
import com.pelmefen.app.SearchActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;
import com.pelmefen.app.VodActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * A kind paired with the wrong payload type fails with a ClassCastException when run, because each
 * branch casts without checking.
 */
public final class ActionTask implements Runnable {
  /**
   * Values 4 through 28 each have their own case, and every other value runs the default branch.
   */
  public final int kind;

  public final Object target;
  public final Object payload;

  /**
   * Arguments come in the order target, payload, kind, unlike the field order, and kind 6 relies
   * on this order when it builds the kind 7 task.
   */
  public ActionTask(Object target, Object payload, int kind) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final void run() {
    switch (this.kind) {
      case 4: {
        Context context = (Context) this.target;
        Playlist playlist = (Playlist) this.payload;
        boolean loaded = true;
        // Catching Throwable marks any failure, errors included, as a failed load instead of
        // letting it escape this task.
        try {
          PlaylistLoader.load(context, playlist, new ProgressCallback());
        } catch (Throwable ignored) {
          loaded = false;
        }
        // Continue-watching data is refreshed only after a successful load, and a failure in that
        // refresh is swallowed so it cannot undo the load result.
        if (loaded) {
          try {
            ContinueProvider.refresh(context, playlist.id);
          } catch (Throwable ignored) {
          }
        }
        // The running flag is cleared whether or not the load worked, before any UI work is
        // posted.
        UiUtils.playlistRefreshRunning = false;
        if (loaded) {
          // The follow-up goes through the main looper so it runs on the UI thread whatever thread
          // ran the load. Nothing is posted after a failure.
          new Handler(Looper.getMainLooper()).post(new ChannelTask(context, 0));
          return;
        }
        return;
      } case 5: {
        SecureBaseActivity baseActivity = (SecureBaseActivity) this.target;
        Runnable runnable = (Runnable) this.payload;
        // Skips the wrapped runnable once the activity is destroyed or finishing, so a late
        // callback does not touch a closed screen.
        if (!baseActivity.destroyed && !baseActivity.isFinishing()) {
          runnable.run();
          return;
        }
        return;
      } case 6: {
        ContinueActivity continueActivity = (ContinueActivity) this.target;
        // Payload is the Context used for loading. The loaded content goes to kind 7 through
        // postToMain, and kind 7 builds the rows.
        Content state = ContinueActivity.loadContent((Context) this.payload, continueActivity.playlistId);
        continueActivity.postToMain(new ActionTask(continueActivity, state, 7));
        return;
      } case 7: {
        ContinueActivity continueActivity = (ContinueActivity) this.target;
        // Both the views and the focus groups are cleared first so a rebuild starts from nothing.
        // The later checks on rows depend on addRow filling that list.
        continueActivity.rowContainer.removeAllViews();
        ArrayList rows = continueActivity.rowFocusGroups;
        rows.clear();
        TextView title = UiUtils.createTextView(continueActivity, "Continue watching", 24.0f, Color.WHITE, true);
        Drawable icon = new IconDrawable(33, Color.WHITE);
        float iconSize = 26;
        icon.setBounds(0, 0, UiUtils.dpToPx(continueActivity, iconSize), UiUtils.dpToPx(continueActivity, iconSize));
        title.setCompoundDrawables(icon, null, null, null);
        title.setCompoundDrawablePadding(UiUtils.dpToPx(continueActivity, 10.0f));
        continueActivity.rowContainer.addView(title);
        // The live row factory gets one timestamp, so all its cards share the same reference time.
        long now = System.currentTimeMillis();
        Content content = (Content) this.payload;
        // Each section is added only when its list has items.
        if (!content.live.isEmpty()) {
          continueActivity.addRow("Live \u00b7 recently watched channels", 1, content.live, new ContinueRowFactory(continueActivity, now));
        }
        ArrayList movies = content.movies;
        if (!movies.isEmpty()) {
          continueActivity.addRow("Movies \u00b7 pick up where you stopped", 2, movies, new EpisodeRowFactory(continueActivity, 0));
        }
        ArrayList series = content.series;
        if (!series.isEmpty()) {
          continueActivity.addRow("Series \u00b7 next up / last episode", 3, series, new EpisodeRowFactory(continueActivity, 1));
        }
        // No row was added, so an empty-state message stands in for the grid.
        if (rows.isEmpty()) {
          TextView emptyText = UiUtils.createTextView(continueActivity, "Things you watch will appear here", 18.0f, -855638017, false);
          emptyText.setPadding(0, UiUtils.dpToPx(continueActivity, 40.0f), 0, 0);
          emptyText.setGravity(Gravity.CENTER);
          continueActivity.rowContainer.addView(emptyText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        TextView hint = UiUtils.createTextView(continueActivity, "OK play  \u00b7  \u25C0 \u25B6 \u25B2 \u25BC move  \u00b7  BACK home  \u00b7  Adult channels and titles are never saved here", 12.0f, -1711276033, false);
        hint.setPadding(0, UiUtils.dpToPx(continueActivity, 12.0f), 0, 0);
        continueActivity.rowContainer.addView(hint);
        // The first chip and the first card link vertical focus between the nav bar and the grid.
        // Either one is null when its list is empty.
        View firstChip = continueActivity.navBar.chips.isEmpty() ? null : (View) continueActivity.navBar.chips.get(0);
        View firstCard = !rows.isEmpty() ? (View) ((List) rows.get(0)).get(0) : null;
        Iterator it = continueActivity.navBar.chips.iterator();
        while (it.hasNext()) {
          View chip = (TextView) it.next();
          // Pressing down from any chip goes to the first card, or stays on that chip when there
          // are no cards.
          chip.setNextFocusDownId(firstCard != null ? firstCard.getId() : chip.getId());
        }
        for (int row = 0; row < rows.size(); row++) {
          List cards = (List) rows.get(row);
          for (int column = 0; column < cards.size(); column++) {
            View card = (View) cards.get(column);
            // Left and right are clamped to the row ends, so the first and last cards point at
            // themselves. For example, in a row of 3 cards, column 0 gets left 0 and right 1, and
            // column 2 gets left 1 and right 2.
            card.setNextFocusLeftId(((View) cards.get(Math.max(0, column - 1))).getId());
            card.setNextFocusRightId(((View) cards.get(Math.min(cards.size() - 1, column + 1))).getId());
            // Up goes to the same column in the previous row, clamped to that row's last card. In
            // the top row it goes to the first chip, or stays put when there are no chips. For
            // example, column 4 under a row of 2 cards moves up to that row's index 1.
            int upId = row > 0 ? ((View) ((List) rows.get(row - 1)).get(Math.min(column, ((List) rows.get(row - 1)).size() - 1))).getId() : firstChip != null ? firstChip.getId() : card.getId();
            int downId = card.getId();
            card.setNextFocusUpId(upId);
            // The bottom row keeps downId as its own id, so pressing down there does not move.
            if (row < rows.size() - 1) {
              downId = ((View) ((List) rows.get(row + 1)).get(Math.min(column, ((List) rows.get(row + 1)).size() - 1))).getId();
            }
            card.setNextFocusDownId(downId);
          }
        }
        // Initial focus goes to the first card and falls back to the first chip. It is null when
        // both are missing.
        continueActivity.setPendingFocus(firstCard != null ? firstCard : firstChip);
        return;
      } case 8: {
        GuideActivity guideActivity = (GuideActivity) this.target;
        // Plays the chosen channel within the guide's current catalog and group.
        UiUtils.playChannel(guideActivity, guideActivity.catalog, guideActivity.group, (StreamItem) this.payload);
        return;
      } case 9: {
        GuideActivity guideActivity = (GuideActivity) this.target;
        // The catalog arrives as payload. The guide is then drawn at the channel id from the
        // intent's sid extra, or at -1 when the extra is absent.
        guideActivity.catalog = (StreamCatalog) this.payload;
        String group = guideActivity.group;
        guideActivity.showGuide(guideActivity.getIntent().getLongExtra("sid", -1L), group);
        return;
      } case 10: {
        GuideActivity guideActivity = (GuideActivity) this.target;
        String group = (String) this.payload;
        guideActivity.getClass();
        // The chosen group is stored globally, then the guide is redrawn with no channel
        // preselected (-1).
        AppState.lastGroup = group;
        guideActivity.showGuide(-1L, group);
        return;
      } case 11: {
        // Caps the scroll view at 32 percent of the screen height. On a screen 1080 pixels tall
        // the cap is 345 pixels, and a view already shorter than the cap is left unchanged.
        int maxHeight = (int) (((SecureBaseActivity) this.target).getResources().getDisplayMetrics().heightPixels * 0.32f);
        ScrollView scrollView = (ScrollView) this.payload;
        if (scrollView.getHeight() > maxHeight) {
          scrollView.getLayoutParams().height = maxHeight;
          scrollView.requestLayout();
          return;
        }
        return;
      } case 12: {
        HomeActivity homeActivity = (HomeActivity) this.target;
        // Expects at least three counts: movies, series and live.
        int[] counts = (int[]) this.payload;
        // The text shows the counts in a different order from the array: index 2 first, then 0,
        // then 1.
        homeActivity.continueWatchingText.setText(counts[2] + " live \u00b7 " + counts[0] + " movies \u00b7 " + counts[1] + " series");
        return;
      } case 13: {
        LiveActivity liveActivity = (LiveActivity) this.target;
        ChannelListAdapter adapter = liveActivity.channelAdapter;
        // Every row is rebound after the favorite set changes, because any row's favorite state
        // may differ.
        adapter.favoriteIds = (Set) this.payload;
        adapter.notifyItemRangeChanged(0, adapter.items.size());
        SecureBaseActivity.post(new DeferredRunnable(liveActivity, 3));
        return;
      } case 14: {
        LiveActivity liveActivity = (LiveActivity) this.target;
        // Loading is marked as stopped and both pending timeout tasks are cancelled before the
        // retry view is shown, so neither runs after the error appears.
        liveActivity.isLoadingChannels = false;
        Handler handler = liveActivity.mainHandler;
        handler.removeCallbacks(liveActivity.loadingTimeoutTask);
        handler.removeCallbacks(liveActivity.slowLoadTask);
        // The detail from describeError is appended directly after the message text.
        liveActivity.showRetry("Couldn't load channels" + SecureBaseActivity.describeError((Throwable) this.payload));
        return;
      } case 15: {
        LiveActivity liveActivity = (LiveActivity) this.target;
        // The size is read before items is replaced. It is compared below against the filtered
        // size.
        int oldSize = liveActivity.categoryAdapter.items.size();
        CategoryAdapter adapter = liveActivity.categoryAdapter;
        CategoryNavBar navBar = liveActivity.navigationController;
        navBar.adapter = adapter;
        List categories = (List) this.payload;
        navBar.items = categories;
        // The nav bar keeps the full list, while the adapter shows only the entries that pass the
        // nav bar's current query filter.
        adapter.items = navBar.filterByQuery(categories);
        // When the count is unchanged, only the existing rows are rebound; a changed count needs a
        // full refresh. For example, 12 old items and 12 filtered items rebind rows 0 to 11.
        if (adapter.items.size() == oldSize) {
          liveActivity.categoryAdapter.notifyItemRangeChanged(0, oldSize);
          return;
        } else {
          liveActivity.categoryAdapter.notifyDataSetChanged();
          return;
        }
      } case 16: {
        LiveActivity liveActivity = (LiveActivity) this.target;
        StreamItem current = liveActivity.currentChannel;
        StreamItem channel = (StreamItem) this.payload;
        // Channels are matched by id. Choosing the current channel again refreshes it instead of
        // switching.
        if (current != null && current.id == channel.id) {
          liveActivity.refreshChannel(channel);
          return;
        } else {
          liveActivity.selectChannel(channel);
          return;
        }
      } case 17: {
        LiveActivity liveActivity = (LiveActivity) this.target;
        AppSession session = liveActivity.appSession;
        long playlistId = liveActivity.playlistId;
        Category category = (Category) this.payload;
        // The second argument is the inverse of the current lock state, so saving toggles the
        // lock. The hidden state is passed as it is, and all catalogs are refreshed afterwards.
        session.saveCategoryPrefs(0, category.locked ? 0 : 1, category.hidden ? 1 : 0, playlistId, category.id);
        StreamCatalog.refreshAll();
        SecureBaseActivity.post(new DeferredRunnable(liveActivity, 3));
        // The toast is built from the old lock state, so a category that was locked reports
        // "unlocked".
        liveActivity.showToast(category.name + (category.locked ? " unlocked" : " locked"));
        return;
      } case 18: {
        LiveActivity liveActivity = (LiveActivity) this.target;
        String group = (String) this.payload;
        liveActivity.getClass();
        // The group is remembered globally before it is selected.
        AppState.lastGroup = group;
        SecureBaseActivity.post(new DeferredRunnable(liveActivity, 3));
        liveActivity.selectCategory(group, true);
        return;
      } case 19: {
        LiveActivity liveActivity = ((LivePlayerListener) this.target).activity;
        // Continues only if a player exists and the same channel object is still current, compared
        // by reference. Switching channels during the delay therefore skips the retry.
        if (liveActivity.player != null && liveActivity.currentChannel == ((StreamItem) this.payload)) {
          // A stall check is scheduled 12 seconds ahead before the player is prepared again.
          liveActivity.mainHandler.postDelayed(liveActivity.stallCheck, 12000L);
          liveActivity.player.prepare();
          liveActivity.player.setPlayWhenReady(true);
        }
        return;
      } case 20: {
        LoadingActivity loadingActivity = (LoadingActivity) this.target;
        Playlist playlist = (Playlist) this.payload;
        loadingActivity.getClass();
        try {
          // Runs the full load with the dialog as the progress callback. The returned warnings
          // text goes to the success result.
          String warnings = PlaylistLoader.load(loadingActivity, playlist, new HealthDialog(loadingActivity));
          // The cached catalog is dropped and catalogs 0, 1 and 2 are rebuilt in turn. The UI gets
          // an early update right after catalog 0 is ready.
          StreamCatalog.invalidate(playlist.id);
          StreamCatalog.getInstance(loadingActivity, playlist.id, 0, true);
          loadingActivity.postToUi(new PlaylistRefresher(8, loadingActivity));
          StreamCatalog.getInstance(loadingActivity, playlist.id, 1, true);
          StreamCatalog.getInstance(loadingActivity, playlist.id, 2, true);
          ContinueProvider.refresh(loadingActivity, playlist.id);
          loadingActivity.postToUi(new LoadingResultTask(loadingActivity, warnings, 0));
        } catch (Throwable error) {
          // A failure without a message falls back to the throwable's toString, so the error
          // result always has text.
          String message = error.getMessage();
          if (message == null) {
            message = error.toString();
          }
          loadingActivity.postToUi(new LoadingResultTask(loadingActivity, message, 1));
        }
        // The loading flag is cleared after success and after failure alike.
        loadingActivity.loading = false;
        return;
      } case 21: {
        Activity activity = ((NativeBridge) this.target).activity;
        String orientation = (String) this.payload;
        activity.getClass();
        // "portrait" and "auto" map to their sensor modes. Any other value, null included, selects
        // sensor landscape.
        activity.setRequestedOrientation("portrait".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : "auto".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        return;
      } case 22: {
        PlayerActivity playerActivity = (PlayerActivity) this.target;
        Category category = (Category) this.payload;
        String key = category.key;
        // The chosen key becomes both the overlay's category and the left list's selection. The
        // right list is then reloaded from the catalog and scrolled to its top.
        playerActivity.overlayCategory = key;
        CategoryAdapter leftAdapter = playerActivity.leftAdapter;
        leftAdapter.selectedId = key;
        leftAdapter.notifyItemRangeChanged(0, leftAdapter.items.size());
        playerActivity.rightAdapter.items = playerActivity.catalog.itemsFor(category.key);
        playerActivity.rightAdapter.notifyDataSetChanged();
        playerActivity.rightList.scrollToPosition(0);
        // The PlayerAction is queued on the list view itself, so it runs after the updates above.
        playerActivity.rightList.post(new PlayerAction(playerActivity, 10));
        playerActivity.scheduleHideChannels();
        return;
      } case 23: {
        Category category = (Category) this.target;
        Runnable callback = (Runnable) this.payload;
        // Stores the category key globally, then runs the callback.
        AppState.lastGroup = category.key;
        callback.run();
        return;
      } case 24: {
        RecordingService recordingService = (RecordingService) this.target;
        // The finished recorder is removed by its id. The notification is updated only while other
        // recordings remain, and the state refresh runs either way.
        recordingService.activeRecordings.remove(((StreamRecorder) this.payload).recordingId);
        if (!recordingService.activeRecordings.isEmpty()) {
          recordingService.updateNotification();
        }
        recordingService.refreshState();
        return;
      } case 25: {
        RecordingsActivity recordingsActivity = (RecordingsActivity) this.target;
        JSONArray recordings = recordingsActivity.recordings = (JSONArray) this.payload;
        // An empty array shows the empty view; any other length hides it.
        recordingsActivity.emptyView.setVisibility(recordings.length() == 0 ? View.VISIBLE : View.GONE);
        RowAdapter adapter = recordingsActivity.adapter;
        // The adapter is attached on the first load, and later loads only notify it.
        if (recordingsActivity.list.getAdapter() == null) {
          recordingsActivity.list.setAdapter(adapter);
          return;
        } else {
          adapter.notifyDataSetChanged();
          return;
        }
      } case 26: {
        SearchActivity searchActivity = (SearchActivity) this.target;
        // The group passed on is "fav" or "all", depending on the favorites filter.
        UiUtils.playChannel(searchActivity, searchActivity.source, searchActivity.favoritesOnly ? "fav" : "all", (StreamItem) this.payload);
        return;
      } case 27: {
        ((SettingsActivity) ((RowAdapter) this.target).host).showPage((FrameLayout) this.payload);
        return;
      } case 28: {
        VodActivity vodActivity = (VodActivity) this.target;
        // The load request is cleared first. The error appears only when no catalog has been
        // loaded, so a failure that arrives after data does nothing.
        vodActivity.loadRequested = false;
        if (vodActivity.catalog == null) {
          Handler handler = vodActivity.mainHandler;
          handler.removeCallbacks(vodActivity.loadingTimeoutTask);
          handler.removeCallbacks(vodActivity.slowLoadTask);
          vodActivity.showError("Couldn't load this list" + SecureBaseActivity.describeError((Throwable) this.payload));
          return;
        }
        return;
      } default: {
        // Handles every kind not listed above: stores the category globally, then selects it.
        VodActivity vodActivity = (VodActivity) this.target;
        String category = (String) this.payload;
        vodActivity.getClass();
        AppState.lastGroup = category;
        vodActivity.setCategory(category, true);
        return;
      }
    }
  }
}
