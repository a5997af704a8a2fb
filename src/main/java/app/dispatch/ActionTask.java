package app.dispatch;

import app.session.ProgressCallback;
import app.ui.AppState;
import app.ui.CategoryDataSource;
import app.ui.CategoryNavBar;
import app.ui.Category;
import app.ui.ChannelTask;
import app.ui.ContinueProvider;
import app.ui.ContinueRowFactory;
import app.ui.DeferredRunnable;
import app.ui.EpisodeRowFactory;
import app.ui.ChannelAdapter2;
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
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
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
 * Runs one of 29 small jobs picked by kind. The types of target and payload depend on kind, and a
 * mismatched pair fails with ClassCastException. Any kind above 28 falls into the default branch.
 */
public final class ActionTask implements Runnable {
  public final int kind;

  public final Object target;
  public final Object payload;

  public ActionTask(Object target, Object payload, int kind) {
    this.kind = kind;
    this.target = target;
    this.payload = payload;
  }

  @Override
  public final void run() {
    // Each branch reads only the fields its kind needs and then returns.
    switch (this.kind) {
      case 4: {
        Context context = (Context) this.target;
        Playlist channelEntry = (Playlist) this.payload;
        boolean z = true;
        // Any Throwable from the load counts as failure. The continue-watching refresh then runs
        // only after a successful load.
        try {
          PlaylistLoader.load(context, channelEntry, new ProgressCallback());
        } catch (Throwable unused) {
          z = false;
        }
        if (z) {
          try {
            ContinueProvider.refresh(context, channelEntry.id);
          } catch (Throwable unused2) {
          }
        }
        // Cleared on both paths, so a failed load never leaves the refreshing flag stuck.
        UiUtils.lastPlayingState = false;
        if (z) {
          // Posted to the main looper so the follow-up UI work runs on the main thread, whatever
          // thread ran this.
          new Handler(Looper.getMainLooper()).post(new ChannelTask(context, 0));
          return;
        }
        return;
      } case 5: {
        SecureBaseActivity baseActivity = (SecureBaseActivity) this.target;
        Runnable runnable = (Runnable) this.payload;
        // The callback is dropped if the activity is destroyed or finishing, so it never touches a
        // dead screen.
        if (!baseActivity.destroyed && !baseActivity.isFinishing()) {
          runnable.run();
          return;
        }
        return;
      } case 6: {
        ContinueActivity continueActivity = (ContinueActivity) this.target;
        Content state = ContinueActivity.loadContent((Context) this.payload, continueActivity.profileId);
        // Loading and rendering are split. This branch builds the state and hands it to kind 7
        // through postToUi.
        continueActivity.postToMain(new ActionTask(continueActivity, state, 7));
        return;
      } case 7: {
        ContinueActivity continueActivity2 = (ContinueActivity) this.target;
        // The screen is rebuilt from scratch each time, so the old views and row lists are dropped
        // first.
        continueActivity2.rowContainer.removeAllViews();
        ArrayList arrayList = continueActivity2.rowFocusGroups;
        arrayList.clear();
        TextView textViewCreateTextView = UiUtils.createTextView(continueActivity2, "Continue watching", 24.0f, -1, true);
        Drawable strokeIconDrawable = new IconDrawable(33, -1);
        float iconSize = 26;
        strokeIconDrawable.setBounds(0, 0, UiUtils.dpToPx(continueActivity2, iconSize), UiUtils.dpToPx(continueActivity2, iconSize));
        textViewCreateTextView.setCompoundDrawables(strokeIconDrawable, null, null, null);
        textViewCreateTextView.setCompoundDrawablePadding(UiUtils.dpToPx(continueActivity2, 10.0f));
        continueActivity2.rowContainer.addView(textViewCreateTextView);
        long jCurrentTimeMillis = System.currentTimeMillis();
        Content rVar = (Content) this.payload;
        if (!((ArrayList) rVar.cont).isEmpty()) {
          continueActivity2.addRow("Live \u00b7 recently watched channels", 1, (ArrayList) rVar.cont, new ContinueRowFactory(continueActivity2, jCurrentTimeMillis));
        }
        ArrayList arrayList2 = (ArrayList) rVar.m;
        if (!arrayList2.isEmpty()) {
          continueActivity2.addRow("Movies \u00b7 pick up where you stopped", 2, arrayList2, new EpisodeRowFactory(continueActivity2, 0));
        }
        ArrayList arrayList3 = (ArrayList) rVar.s;
        if (!arrayList3.isEmpty()) {
          continueActivity2.addRow("Series \u00b7 next up / last episode", 3, arrayList3, new EpisodeRowFactory(continueActivity2, 1));
        }
        // rows was cleared above, so an empty list here means no row holds any card.
        if (arrayList.isEmpty()) {
          TextView textViewCreateTextView2 = UiUtils.createTextView(continueActivity2, "Things you watch will appear here", 18.0f, -855638017, false);
          textViewCreateTextView2.setPadding(0, UiUtils.dpToPx(continueActivity2, 40.0f), 0, 0);
          textViewCreateTextView2.setGravity(17);
          continueActivity2.rowContainer.addView(textViewCreateTextView2, new LinearLayout.LayoutParams(-1, -2));
        }
        TextView textViewCreateTextView3 = UiUtils.createTextView(continueActivity2, "OK play  \u00b7  \u25C0 \u25B6 \u25B2 \u25BC move  \u00b7  BACK home  \u00b7  Adult channels and titles are never saved here", 12.0f, -1711276033, false);
        textViewCreateTextView3.setPadding(0, UiUtils.dpToPx(continueActivity2, 12.0f), 0, 0);
        continueActivity2.rowContainer.addView(textViewCreateTextView3);
        View firstChip = continueActivity2.featuredSection.chips.isEmpty() ? null : (View) continueActivity2.featuredSection.chips.get(0);
        // Assumes every row in rows has at least one view.
        View view = !arrayList.isEmpty() ? (View) ((List) arrayList.get(0)).get(0) : null;
        // Pressing down on a top-bar button goes to the first card. With no cards, it stays on the
        // button itself.
        Iterator it = continueActivity2.featuredSection.chips.iterator();
        while (it.hasNext()) {
          View viewNext = (TextView) it.next();
          viewNext.setNextFocusDownId(view != null ? view.getId() : viewNext.getId());
        }
        // Focus grid. Left and right clamp at the row ends, so edge cards point at themselves. Up
        // and down keep the column but clamp to the neighbour row's length. For example, with rows
        // of 5 and 3 cards, down from index 4 lands on index min(4, 2) = 2.
        for (int i3 = 0; i3 < arrayList.size(); i3++) {
          List list = (List) arrayList.get(i3);
          for (int i4 = 0; i4 < list.size(); i4++) {
            View view2 = (View) list.get(i4);
            view2.setNextFocusLeftId(((View) list.get(Math.max(0, i4 - 1))).getId());
            view2.setNextFocusRightId(((View) list.get(Math.min(list.size() - 1, i4 + 1))).getId());
            // The top row goes up to the first top-bar chip, or to itself when there are no chips.
            int id = i3 > 0 ? ((View) ((List) arrayList.get(i3 - 1)).get(Math.min(i4, ((List) arrayList.get(i3 - 1)).size() - 1))).getId() : firstChip != null ? firstChip.getId() : view2.getId();
            int id2 = view2.getId();
            view2.setNextFocusUpId(id);
            // The bottom row keeps id2 as its own id, so pressing down there does not move.
            if (i3 < arrayList.size() - 1) {
              id2 = ((View) ((List) arrayList.get(i3 + 1)).get(Math.min(i4, ((List) arrayList.get(i3 + 1)).size() - 1))).getId();
            }
            view2.setNextFocusDownId(id2);
          }
        }
        continueActivity2.setPendingFocus(view != null ? view : firstChip);
        return;
      } case 8: {
        GuideActivity guideActivity = (GuideActivity) this.target;
        UiUtils.playChannel(guideActivity, guideActivity.catalog, guideActivity.group, (StreamItem) this.payload);
        return;
      } case 9: {
        GuideActivity guideActivity2 = (GuideActivity) this.target;
        guideActivity2.catalog = (StreamCatalog) this.payload;
        String str = guideActivity2.group;
        // The "sid" extra defaults to -1 when the intent lacks it.
        guideActivity2.showGuide(guideActivity2.getIntent().getLongExtra("sid", -1L), str);
        return;
      } case 10: {
        GuideActivity guideActivity3 = (GuideActivity) this.target;
        String str2 = (String) this.payload;
        guideActivity3.getClass();
        AppState.lastGroup = str2;
        guideActivity3.showGuide(-1L, str2);
        return;
      } case 11: {
        // Caps the height at 32% of the screen. For example, 1080 px gives (int) 345.6 = 345. The
        // view is only ever shrunk, never grown.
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
        int[] iArr = (int[]) this.payload;
        homeActivity.continueWatchingText.setText(iArr[2] + " live \u00b7 " + iArr[0] + " movies \u00b7 " + iArr[1] + " series");
        return;
      } case 13: {
        LiveActivity liveActivity = (LiveActivity) this.target;
        ChannelAdapter2 focusableAdapter = liveActivity.channelAdapter;
        focusableAdapter.favoriteIds = (Set) this.payload;
        // The whole marked set is replaced, so every row is redrawn.
        focusableAdapter.notifyItemRangeChanged(0, focusableAdapter.items.size());
        SecureBaseActivity.post(new DeferredRunnable(liveActivity, 3));
        return;
      } case 14: {
        LiveActivity liveActivity2 = (LiveActivity) this.target;
        liveActivity2.isLoadingChannels = false;
        Handler handler = liveActivity2.mainHandler;
        // Both pending loading callbacks are cancelled so they cannot fire over the error.
        handler.removeCallbacks(liveActivity2.loadingTimeoutTask);
        handler.removeCallbacks(liveActivity2.slowLoadTask);
        liveActivity2.showRetry("Couldn't load channels" + SecureBaseActivity.describeError((Throwable) this.payload));
        return;
      } case 15: {
        LiveActivity liveActivity3 = (LiveActivity) this.target;
        // The size is read before items is replaced. It is compared below against the filtered
        // size.
        int size = liveActivity3.categoryAdapter.items.size();
        CategoryDataSource categoryDataSource = liveActivity3.categoryAdapter;
        CategoryNavBar categoryNavBar = liveActivity3.navigationController;
        categoryNavBar.adapter = categoryDataSource;
        List list2 = (List) this.payload;
        categoryNavBar.items = list2;
        categoryDataSource.items = categoryNavBar.filterByQuery(list2);
        if (categoryDataSource.items.size() == size) {
          liveActivity3.categoryAdapter.notifyItemRangeChanged(0, size);
          return;
        } else {
          liveActivity3.categoryAdapter.notifyDataSetChanged();
          return;
        }
      } case 16: {
        LiveActivity liveActivity4 = (LiveActivity) this.target;
        StreamItem channel2 = liveActivity4.currentChannel;
        StreamItem channel22 = (StreamItem) this.payload;
        // Channels are matched by id. The same channel is refreshed in place, and a different one
        // is selected.
        if (channel2 != null && channel2.id == channel22.id) {
          liveActivity4.refreshChannel(channel22);
          return;
        } else {
          liveActivity4.selectChannel(channel22);
          return;
        }
      } case 17: {
        LiveActivity liveActivity5 = (LiveActivity) this.target;
        AppSession playlistDb = liveActivity5.appSession;
        long j = liveActivity5.profileId;
        Category channel = (Category) this.payload;
        // The second flag is 1 when the channel is locked (not unlocked), and the third is 1 when
        // it is hidden.
        playlistDb.saveCategoryPrefs(0, channel.locked ? 0 : 1, channel.hidden ? 1 : 0, j, channel.id);
        // The catalog is invalidated only after the write.
        StreamCatalog.refreshAll();
        SecureBaseActivity.post(new DeferredRunnable(liveActivity5, 3));
        liveActivity5.showToast(channel.name + (channel.locked ? " unlocked" : " locked"));
        return;
      } case 18: {
        LiveActivity liveActivity6 = (LiveActivity) this.target;
        String str3 = (String) this.payload;
        liveActivity6.getClass();
        AppState.lastGroup = str3;
        SecureBaseActivity.post(new DeferredRunnable(liveActivity6, 3));
        liveActivity6.selectCategory(str3, true);
        return;
      } case 19: {
        LiveActivity liveActivity7 = ((LivePlayerListener) this.target).activity;
        // Skipped if the player is gone or the user has moved to another channel since this was
        // scheduled. Reference equality is used, not id.
        if (liveActivity7.player != null && liveActivity7.currentChannel == ((StreamItem) this.payload)) {
          // The stall check is armed 12 s ahead before the reload starts.
          liveActivity7.mainHandler.postDelayed(liveActivity7.stallCheck, 12000L);
          liveActivity7.player.prepare();
          liveActivity7.player.setPlayWhenReady(true);
        }
        return;
      } case 20: {
        LoadingActivity loadingActivity = (LoadingActivity) this.target;
        Playlist channelEntry2 = (Playlist) this.payload;
        int i7 = LoadingActivity.initState;
        loadingActivity.getClass();
        try {
          // Order matters. The catalog is cleared, then kind 0 is preloaded. The UI is notified
          // right after that first preload, before kinds 1 and 2 load.
          String strA = PlaylistLoader.load(loadingActivity, channelEntry2, new HealthDialog(loadingActivity));
          StreamCatalog.invalidate(channelEntry2.id);
          StreamCatalog.getInstance(loadingActivity, channelEntry2.id, 0, true);
          loadingActivity.postToUi(new PlaylistRefresher(8, loadingActivity));
          StreamCatalog.getInstance(loadingActivity, channelEntry2.id, 1, true);
          StreamCatalog.getInstance(loadingActivity, channelEntry2.id, 2, true);
          ContinueProvider.refresh(loadingActivity, channelEntry2.id);
          loadingActivity.postToUi(new LoadingResultTask(loadingActivity, strA, 0));
        } catch (Throwable th) {
          // getMessage() may be null, so toString() gives a non-null text for the error screen.
          String message = th.getMessage();
          if (message == null) {
            message = th.toString();
          }
          loadingActivity.postToUi(new LoadingResultTask(loadingActivity, message, 1));
        }
        // Reset on both the success and the failure path.
        loadingActivity.loading = false;
        return;
      } case 21: {
        Activity activity = ((NativeBridge) this.target).activity;
        String str4 = (String) this.payload;
        activity.getClass();
        // Platform orientation constants: "portrait" maps to sensor portrait and "auto" to full
        // sensor. Anything else, including null, maps to sensor landscape.
        activity.setRequestedOrientation("portrait".equals(str4) ? 7 : "auto".equals(str4) ? 10 : 6);
        return;
      } case 22: {
        PlayerActivity playerActivity = (PlayerActivity) this.target;
        Category channel2 = (Category) this.payload;
        String str5 = channel2.key;
        playerActivity.overlayCategory = str5;
        CategoryDataSource categoryDataSource2 = playerActivity.leftAdapter;
        categoryDataSource2.selectedId = str5;
        categoryDataSource2.notifyItemRangeChanged(0, categoryDataSource2.items.size());
        playerActivity.rightAdapter.items = playerActivity.catalog.itemsFor(channel2.key);
        playerActivity.rightAdapter.notifyDataSetChanged();
        playerActivity.rightList.scrollToPosition(0);
        playerActivity.rightList.post(new PlayerAction(playerActivity, 10));
        playerActivity.scheduleHideChannels();
        return;
      } case 23: {
        Category channel3 = (Category) this.target;
        Runnable runnable2 = (Runnable) this.payload;
        // Stored before the callback runs, so the callback already sees the new group.
        AppState.lastGroup = channel3.key;
        runnable2.run();
        return;
      } case 24: {
        RecordingService recordingService = (RecordingService) this.target;
        recordingService.activeRecordings.remove(((StreamRecorder) this.payload).recordingId);
        // The notification is updated only while other recordings remain. The state is refreshed
        // in every case.
        if (!recordingService.activeRecordings.isEmpty()) {
          recordingService.updateNotification();
        }
        recordingService.refreshState();
        return;
      } case 25: {
        RecordingsActivity recordingsActivity = (RecordingsActivity) this.target;
        JSONArray array = recordingsActivity.recordings = (JSONArray) this.payload;
        // The empty view is VISIBLE only for an empty array and GONE otherwise.
        recordingsActivity.emptyView.setVisibility(array.length() == 0 ? 0 : 8);
        RowAdapter adapter = recordingsActivity.adapter;
        // The adapter is attached on the first delivery. Later deliveries only notify it.
        if (recordingsActivity.list.getAdapter() == null) {
          recordingsActivity.list.setAdapter(adapter);
          return;
        } else {
          adapter.notifyDataSetChanged();
          return;
        }
      } case 26: {
        SearchActivity searchActivity = (SearchActivity) this.target;
        UiUtils.playChannel(searchActivity, searchActivity.source, searchActivity.favoritesOnly ? "fav" : "all", (StreamItem) this.payload);
        return;
      } case 27: {
        ((SettingsActivity) ((RowAdapter) this.target).host).showPage((FrameLayout) this.payload);
        return;
      } case 28: {
        VodActivity vodActivity = (VodActivity) this.target;
        vodActivity.loadRequested = false;
        // An error shows only when no content has loaded, so a late failure does not hide a list
        // already on screen.
        if (vodActivity.parentalStore == null) {
          Handler handler2 = vodActivity.mainHandler;
          handler2.removeCallbacks(vodActivity.loadingTimeoutTask);
          handler2.removeCallbacks(vodActivity.slowLoadTask);
          vodActivity.showError("Couldn't load this list" + SecureBaseActivity.describeError((Throwable) this.payload));
          return;
        }
        return;
      } default: {
        VodActivity vodActivity2 = (VodActivity) this.target;
        String str6 = (String) this.payload;
        int i8 = VodActivity.NONE;
        vodActivity2.getClass();
        AppState.lastGroup = str6;
        vodActivity2.setCategory(str6, true);
        return;
      }
    }
  }
}
