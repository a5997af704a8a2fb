package app.dispatch;

import app.analytics.ExoPlayerHolder;
import app.analytics.PlayerState;
import app.analytics.PlayerStateEvent;
import app.list.ItemAdapter;
import app.loading.PlaylistBundle;
import app.media.TrackFormat;
import app.playlist.PlaylistTracker;
import app.playlist.PlaylistUrl;
import app.playlist.RefreshTask;
import app.session.ProgressCallback;
import app.session.SessionManager;
import app.session.SessionReference;
import app.ui.AppState;
import app.ui.CategoryDataSource;
import app.ui.CategoryNavBar;
import app.ui.Channel;
import app.ui.Channel2;
import app.ui.ChannelEntry;
import app.ui.ChannelTask;
import app.ui.ContinueProvider;
import app.ui.ContinueRowFactory;
import app.ui.DeferredRunnable;
import app.ui.EpisodeRowFactory;
import app.ui.FocusableAdapter;
import app.ui.IconDrawable;
import app.ui.LoadingResultTask;
import app.ui.NativeBridge;
import app.ui.PlayerAction;
import app.ui.PlayerUiTask;
import app.ui.PlaylistDb;
import app.ui.PlaylistLoader;
import app.ui.ScreenPresenter;
import app.ui.StreamCatalog;
import app.ui.StreamRecorder;
import app.ui.UiUtils;
import app.util.MediaUtil;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmefen.app.BaseActivity;
import com.pelmefen.app.ContinueActivity;
import com.pelmefen.app.GuideActivity;
import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.PlayerActivity;
import com.pelmefen.app.RecordingService;
import com.pelmefen.app.RecordingsActivity;
import com.pelmefen.app.SearchActivity;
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
      case 0: {
        EventPoster eventPoster = (EventPoster) this.target;
        int apiLevel = MediaUtil.apiLevel;
        ExoPlayerHolder exoPlayerHolder = eventPoster.player.wrapper.analytics;
        PlayerState playerState = exoPlayerHolder.readingEventState();
        exoPlayerHolder.sendEvent(playerState, 1012, new PlayerStateEvent(playerState, (String) this.payload, 22));
        return;
      } case 1: {
        EventPoster eventPoster2 = ((LoadResult) ((ListenerNotifier) this.target).target).eventPoster;
        Handler handler = eventPoster2.handler;
        if (handler != null) {
          handler.post(new PinKeyClickListener(eventPoster2, (Playlists) this.payload, 1));
        }
        return;
      } case 2: {
        SessionReference reference = (SessionReference) this.target;
        SessionManager manager = reference.manager;
        // Acquires a session only while the manager is still prepared and this reference has not
        // been released. A late task after either of those does nothing.
        if (manager.prepareCount != 0 && !reference.released) {
          Looper looper = manager.looper;
          // getClass() throws NullPointerException on a null looper before acquire is reached.
          looper.getClass();
          reference.session = manager.acquire(looper, reference.events, (TrackFormat) this.payload, false);
          manager.references.add(reference);
        }
        return;
      } case 3: {
        ListenerNotifier notifier = ((RefreshTask) this.target).notifier;
        Uri uri = ((PlaylistUrl) this.payload).uri;
        ((PlaylistBundle) ((PlaylistTracker) notifier.target).state.playlists.get(uri)).reload(true);
        return;
      } case 4: {
        Context context = (Context) this.target;
        ChannelEntry channelEntry = (ChannelEntry) this.payload;
        boolean z = true;
        // Any Throwable from the load counts as failure. The continue-watching refresh then runs
        // only after a successful load.
        try {
          PlaylistLoader.load(context, channelEntry, new ProgressCallback(2));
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
        UiUtils.refreshing = false;
        if (z) {
          // Posted to the main looper so the follow-up UI work runs on the main thread, whatever
          // thread ran this.
          new Handler(Looper.getMainLooper()).post(new ChannelTask(context, 0));
          return;
        }
        return;
      } case 5: {
        BaseActivity baseActivity = (BaseActivity) this.target;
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
        PlaylistState state = ContinueActivity.loadState((Context) this.payload, continueActivity.playlistId);
        // Loading and rendering are split. This branch builds the state and hands it to kind 7
        // through postToUi.
        continueActivity.postToUi(new ActionTask(continueActivity, state, 7));
        return;
      } case 7: {
        ContinueActivity continueActivity2 = (ContinueActivity) this.target;
        // The screen is rebuilt from scratch each time, so the old views and row lists are dropped
        // first.
        continueActivity2.content.removeAllViews();
        ArrayList arrayList = continueActivity2.rows;
        arrayList.clear();
        TextView textViewCreateTextView = UiUtils.createTextView(continueActivity2, "Continue watching", 24.0f, -1, true);
        Drawable strokeIconDrawable = new IconDrawable(33, -1);
        float iconSize = 26;
        strokeIconDrawable.setBounds(0, 0, UiUtils.dpToPx(continueActivity2, iconSize), UiUtils.dpToPx(continueActivity2, iconSize));
        textViewCreateTextView.setCompoundDrawables(strokeIconDrawable, null, null, null);
        textViewCreateTextView.setCompoundDrawablePadding(UiUtils.dpToPx(continueActivity2, 10.0f));
        continueActivity2.content.addView(textViewCreateTextView);
        long jCurrentTimeMillis = System.currentTimeMillis();
        PlaylistState rVar = (PlaylistState) this.payload;
        if (!((ArrayList) rVar.live).isEmpty()) {
          continueActivity2.addRow("Live \u00b7 recently watched channels", 1, (ArrayList) rVar.live, new ContinueRowFactory(continueActivity2, jCurrentTimeMillis));
        }
        ArrayList arrayList2 = (ArrayList) rVar.movies;
        if (!arrayList2.isEmpty()) {
          continueActivity2.addRow("Movies \u00b7 pick up where you stopped", 2, arrayList2, new EpisodeRowFactory(continueActivity2, 0));
        }
        ArrayList arrayList3 = (ArrayList) rVar.series;
        if (!arrayList3.isEmpty()) {
          continueActivity2.addRow("Series \u00b7 next up / last episode", 3, arrayList3, new EpisodeRowFactory(continueActivity2, 1));
        }
        // rows was cleared above, so an empty list here means no row holds any card.
        if (arrayList.isEmpty()) {
          TextView textViewCreateTextView2 = UiUtils.createTextView(continueActivity2, "Things you watch will appear here", 18.0f, -855638017, false);
          textViewCreateTextView2.setPadding(0, UiUtils.dpToPx(continueActivity2, 40.0f), 0, 0);
          textViewCreateTextView2.setGravity(17);
          continueActivity2.content.addView(textViewCreateTextView2, new LinearLayout.LayoutParams(-1, -2));
        }
        TextView textViewCreateTextView3 = UiUtils.createTextView(continueActivity2, "OK play  \u00b7  \u25C0 \u25B6 \u25B2 \u25BC move  \u00b7  BACK home  \u00b7  Adult channels and titles are never saved here", 12.0f, -1711276033, false);
        textViewCreateTextView3.setPadding(0, UiUtils.dpToPx(continueActivity2, 12.0f), 0, 0);
        continueActivity2.content.addView(textViewCreateTextView3);
        View firstChip = continueActivity2.topBar.buttons.isEmpty() ? null : (View) continueActivity2.topBar.buttons.get(0);
        // Assumes every row in rows has at least one view.
        View view = !arrayList.isEmpty() ? (View) ((List) arrayList.get(0)).get(0) : null;
        // Pressing down on a top-bar button goes to the first card. With no cards, it stays on the
        // button itself.
        Iterator it = continueActivity2.topBar.buttons.iterator();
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
        continueActivity2.focusFirst(view != null ? view : firstChip);
        return;
      } case 8: {
        GuideActivity guideActivity = (GuideActivity) this.target;
        UiUtils.playChannel(guideActivity, guideActivity.source, guideActivity.group, (Channel2) this.payload);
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
        int i5 = GuideActivity.initState;
        guideActivity3.getClass();
        AppState.lastGroup = str2;
        guideActivity3.showGuide(-1L, str2);
        return;
      } case 11: {
        // Caps the height at 32% of the screen. For example, 1080 px gives (int) 345.6 = 345. The
        // view is only ever shrunk, never grown.
        int maxHeight = (int) (((BaseActivity) this.target).getResources().getDisplayMetrics().heightPixels * 0.32f);
        ScrollView scrollView = (ScrollView) this.payload;
        if (scrollView.getHeight() > maxHeight) {
          scrollView.getLayoutParams().height = maxHeight;
          scrollView.requestLayout();
          return;
        }
        return;
      } case 12: {
        HomeActivity homeActivity = (HomeActivity) this.target;
        // Expects at least three counts: live, movies and series.
        int[] iArr = (int[]) this.payload;
        homeActivity.statsText.setText(iArr[0] + " live \u00b7 " + iArr[1] + " movies \u00b7 " + iArr[2] + " series");
        return;
      } case 13: {
        LiveActivity liveActivity = (LiveActivity) this.target;
        FocusableAdapter focusableAdapter = liveActivity.channelAdapter;
        focusableAdapter.marked = (Set) this.payload;
        // The whole marked set is replaced, so every row is redrawn.
        focusableAdapter.notifyRange(focusableAdapter.items.size());
        BaseActivity.post(new DeferredRunnable(liveActivity, 3));
        return;
      } case 14: {
        LiveActivity liveActivity2 = (LiveActivity) this.target;
        liveActivity2.loading = false;
        Handler handler = liveActivity2.handler;
        // Both pending loading callbacks are cancelled so they cannot fire over the error.
        handler.removeCallbacks(liveActivity2.loadingTask);
        handler.removeCallbacks(liveActivity2.slowLoadTask);
        liveActivity2.showError("Couldn't load channels" + BaseActivity.describeError((Throwable) this.payload));
        return;
      } case 15: {
        LiveActivity liveActivity3 = (LiveActivity) this.target;
        // The size is read before items is replaced. It is compared below against the unfiltered
        // payload size.
        int size = liveActivity3.groupAdapter.items.size();
        CategoryDataSource categoryDataSource = liveActivity3.groupAdapter;
        CategoryNavBar categoryNavBar = liveActivity3.navBar;
        categoryNavBar.adapter = categoryDataSource;
        List list2 = (List) this.payload;
        categoryNavBar.source = list2;
        categoryDataSource.items = categoryNavBar.filter(list2);
        if (((List) this.payload).size() == size) {
          liveActivity3.groupAdapter.notifyRange(((List) this.payload).size());
          return;
        } else {
          liveActivity3.groupAdapter.notifyChanged();
          return;
        }
      } case 16: {
        LiveActivity liveActivity4 = (LiveActivity) this.target;
        Channel2 channel2 = liveActivity4.currentChannel;
        Channel2 channel22 = (Channel2) this.payload;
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
        int i6 = LiveActivity.initState;
        LiveActivity liveActivity5 = (LiveActivity) this.target;
        PlaylistDb playlistDb = liveActivity5.db;
        long j = liveActivity5.playlistId;
        Channel channel = (Channel) this.payload;
        // The second flag is 1 when the channel is locked (not unlocked), and the third is 1 when
        // it is hidden.
        playlistDb.saveGroupState(0, !channel.unlocked ? 1 : 0, channel.hidden ? 1 : 0, j, channel.key);
        // The catalog is invalidated only after the write.
        StreamCatalog.invalidate();
        BaseActivity.post(new DeferredRunnable(liveActivity5, 3));
        liveActivity5.toast(channel.title + (channel.unlocked ? " unlocked" : " locked"));
        return;
      } case 18: {
        LiveActivity liveActivity6 = (LiveActivity) this.target;
        String str3 = (String) this.payload;
        int i6 = LiveActivity.initState;
        liveActivity6.getClass();
        AppState.lastGroup = str3;
        BaseActivity.post(new DeferredRunnable(liveActivity6, 3));
        liveActivity6.selectGroup(str3, true);
        return;
      } case 19: {
        LiveActivity liveActivity7 = ((PlayerAction) this.target).activity;
        // Skipped if the player is gone or the user has moved to another channel since this was
        // scheduled. Reference equality is used, not id.
        if (liveActivity7.player != null && liveActivity7.currentChannel == ((Channel2) this.payload)) {
          // The stall check is armed 12 s ahead before the reload starts.
          liveActivity7.handler.postDelayed(liveActivity7.stallCheck, 12000L);
          liveActivity7.player.reload();
          liveActivity7.player.setPlaying(true);
        }
        return;
      } case 20: {
        LoadingActivity loadingActivity = (LoadingActivity) this.target;
        ChannelEntry channelEntry2 = (ChannelEntry) this.payload;
        int i7 = LoadingActivity.initState;
        loadingActivity.getClass();
        try {
          // Order matters. The catalog is cleared, then kind 0 is preloaded. The UI is notified
          // right after that first preload, before kinds 1 and 2 load.
          String strA = PlaylistLoader.load(loadingActivity, channelEntry2, new ListenerNotifier(7, loadingActivity));
          StreamCatalog.clear(channelEntry2.id);
          StreamCatalog.preload(loadingActivity, channelEntry2.id, 0, true);
          loadingActivity.postToUi(new RecordTaskHelper(8, loadingActivity));
          StreamCatalog.preload(loadingActivity, channelEntry2.id, 1, true);
          StreamCatalog.preload(loadingActivity, channelEntry2.id, 2, true);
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
        float[] fArr = PlayerActivity.speedSteps;
        PlayerActivity playerActivity = (PlayerActivity) this.target;
        Channel channel2 = (Channel) this.payload;
        String str5 = channel2.id;
        playerActivity.currentGroupId = str5;
        CategoryDataSource categoryDataSource2 = playerActivity.groupAdapter;
        categoryDataSource2.selectedId = str5;
        categoryDataSource2.notifyRange(categoryDataSource2.items.size());
        playerActivity.channelAdapter.items = playerActivity.library.channelsIn(channel2.id);
        playerActivity.channelAdapter.notifyChanged();
        playerActivity.groupList.jumpTo(0);
        playerActivity.groupList.post(new PlayerUiTask(playerActivity, 10));
        playerActivity.updateInfo();
        return;
      } case 23: {
        Channel channel3 = (Channel) this.target;
        Runnable runnable2 = (Runnable) this.payload;
        float[] fArr2 = PlayerActivity.speedSteps;
        // Stored before the callback runs, so the callback already sees the new group.
        AppState.lastGroup = channel3.id;
        runnable2.run();
        return;
      } case 24: {
        RecordingService recordingService = (RecordingService) this.target;
        recordingService.activeRecordings.remove(((StreamRecorder) this.payload).id);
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
        ItemAdapter adapter = recordingsActivity.adapter;
        // The adapter is attached on the first delivery. Later deliveries only notify it.
        if (recordingsActivity.list.getAdapter() == null) {
          recordingsActivity.list.setAdapter(adapter);
          return;
        } else {
          adapter.notifyChanged();
          return;
        }
      } case 26: {
        SearchActivity searchActivity = (SearchActivity) this.target;
        UiUtils.playChannel(searchActivity, searchActivity.source, searchActivity.favoritesOnly ? "fav" : "all", (Channel2) this.payload);
        return;
      } case 27: {
        ((SettingsActivity) ((ScreenPresenter) this.target).host).showPage((FrameLayout) this.payload);
        return;
      } case 28: {
        VodActivity vodActivity = (VodActivity) this.target;
        vodActivity.loading = false;
        // An error shows only when no content has loaded, so a late failure does not hide a list
        // already on screen.
        if (vodActivity.content == null) {
          Handler handler2 = vodActivity.handler;
          handler2.removeCallbacks(vodActivity.loadingTask);
          handler2.removeCallbacks(vodActivity.slowLoadTask);
          vodActivity.showError("Couldn't load this list" + BaseActivity.describeError((Throwable) this.payload));
          return;
        }
        return;
      } default: {
        VodActivity vodActivity2 = (VodActivity) this.target;
        String str6 = (String) this.payload;
        int i8 = VodActivity.initState;
        vodActivity2.getClass();
        AppState.lastGroup = str6;
        vodActivity2.selectGroup(str6, true);
        return;
      }
    }
  }
}
