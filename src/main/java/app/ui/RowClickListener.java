/*
 * Handles clicks on list rows, cards and menu entries for many screens, with mode choosing one of
 * twelve branches. Modes 0, 3, 4, 6, 7, 8, 9 and 10 read the clicked holder's adapter position and
 * hand it to the owning adapter's activity or callback. Modes 1 and 2 forward a stored string,
 * mode 5 runs a home menu entry picked by its label, and any other mode runs a settings row picked
 * by its title. target is cast to the type the branch expects and value carries the holder, string
 * or row array. Many branches end by opening a screen through an Intent or by building a dialog
 * whose buttons get further listeners from this package.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmefen.app.ActorActivity;
import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.EpisodesActivity;
import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.MainActivity;
import com.pelmefen.app.PaywallActivity;
import com.pelmefen.app.PlaylistsActivity;
import com.pelmefen.app.RecordingsActivity;
import com.pelmefen.app.SearchActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;
import com.pelmefen.app.TermsActivity;

import app.dispatch.DispatchTask;
import app.dispatch.HealthDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.function.Consumer;

/**
 * Click listener shared by several screens; {@link #mode} selects the action and
 * {@link #target} / {@link #value} carry its arguments.
 */
public final class RowClickListener implements View.OnClickListener {
	/**
	 * Picks the branch in onClick; 0 to 10 each have a case and any other value falls to the
	 * settings branch.
	 */
	public final int mode;
	/**
	 * The object each branch casts and calls: an adapter, an activity or a Consumer, depending on
	 * mode.
	 */
	public final Object target;
	/**
	 * The branch argument: a view holder, a string, or an Object[] whose first element is a row
	 * label.
	 */
	public final Object value;

	/**
	 * owner is stored as target and argument as value. Nothing here checks them against mode, so a
	 * mismatch only shows up when the view is clicked.
	 */
	public RowClickListener(Object owner, Object argument, int mode) {
		this.mode = mode;
		this.target = owner;
		this.value = argument;
	}

        @Override
        public final void onClick(View v) {
            switch (mode) {
                // Mode 0: target is the filmography adapter and value the clicked holder; the
                // holder's current position selects a title group from the actor screen's
                // matchGroups.
                case 0: {
                    FilmographyAdapter presenter = (FilmographyAdapter) target;
                    presenter.getClass();
                    // getBindingAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the
                    // holder is unbound or its item is being removed, which the next test screens
                    // out.
                    int pos = ((RecyclerView.ViewHolder) this.value).getBindingAdapterPosition();
                    if (pos >= 0) {
                        ActorActivity activity = presenter.activity;
                        // This re-checks the index against matchGroups, because the list can
                        // differ from what was bound to the holder.
                        if (pos >= 0 && pos < activity.matchGroups.size()) {
                            TitleGroup group = (TitleGroup) activity.matchGroups.get(pos);
                            // The number of streams grouped under this title decides the path:
                            // exactly one opens the details screen directly, otherwise a picker
                            // dialog is shown.
                            ArrayList sameTitleChannels = StreamFinder.listChannels(group);
                            if (sameTitleChannels.size() == 1) {
                                int kind = group.kind;
                                StreamItem item = (StreamItem) sameTitleChannels.get(0);
                                // The details screen gets the group's kind and the single stream's
                                // id as the "kind" and "sid" extras.
                                activity.startActivity(new Intent(activity, DetailActivity.class).putExtra("kind", kind).putExtra("sid", item.id));
                                break;
                            } else {
                                // Several language versions: let the user pick one.
                                String[] labels = new String[sameTitleChannels.size()];
                                // labels[i] is the name of the i-th stream, so the index the
                                // dialog reports addresses the same stream in the list handed to
                                // ActorItemClickListener; e.g. three versions give items 0, 1 and
                                // 2.
                                for (int i = 0; i < sameTitleChannels.size(); i++) {
                                    labels[i] = ((StreamItem) sameTitleChannels.get(i)).name;
                                }
                                // matchTitles must be index-aligned with matchGroups, because
                                // its entry at pos supplies the dialog title.
                                activity.createDialogBuilder().setTitle(((String) activity.matchTitles.get(pos)) + " · choose language").setItems(labels, new ActorItemClickListener(activity, group, sameTitleChannels)).setNegativeButton("Cancel", null).show();
                                break;
                            }
                        } else {
                            activity.getClass();
                        }
                    }
                    break;
                }
                // Modes 1 and 2 ignore the clicked view and only forward the stored string: mode 1
                // to the Consumer in target, mode 2 to openEpisodes on the details screen.
                case 1: {
                    ((Consumer) target).accept((String) this.value);
                    break;
                }
                case 2: {
                    ((DetailActivity) target).openEpisodes((String) this.value);
                    break;
                }
                case 3: {
                    EpisodesAdapter adapter = (EpisodesAdapter) target;
                    adapter.getClass();
                    // Mode 3 uses the clicked card's position as an index into the activity's
                    // episodes list and plays that episode; a negative position does nothing.
                    int pos = ((CardViewHolder) this.value).getBindingAdapterPosition();
                    if (pos >= 0) {
                        EpisodesActivity activity = adapter.activity;
                        activity.playEpisode(pos, activity.episodes);
                        break;
                    } else {
                        break;
                    }
                }
                // Mode 4 is the season picker: the clicked position indexes activity.seasons.
                case 4: {
                    EpisodesAdapter adapter = (EpisodesAdapter) target;
                    adapter.getClass();
                    int pos = ((RecyclerView.ViewHolder) this.value).getBindingAdapterPosition();
                    if (pos >= 0) {
                        EpisodesActivity activity = adapter.activity;
                        // Any queued pendingFocusTask is dropped before the season changes, so it
                        // cannot run after showSeason has replaced the content.
                        activity.mainHandler.removeCallbacks(activity.pendingFocusTask);
                        // The second argument is true only when the window is not in touch mode,
                        // that is when the user moves with keys or a remote rather than touch.
                        activity.showSeason((String) activity.seasons.get(pos), !activity.getWindow().getDecorView().isInTouchMode());
                        break;
                    } else {
                        break;
                    }
                }
                case 5: {
                    HomeActivity activity = (HomeActivity) target;
                    activity.getClass();
                    // The menu entry's first element is its label; the switch compares it as an
                    // exact string, so a label with no case does nothing.
                    String item = (String) ((Object[]) this.value)[0];
                    switch (item) {
                        case "Settings":
                            activity.startActivity(new Intent(activity, SettingsActivity.class));
                            break;
                        case "Reload":
                            activity.showToast("Syncing with novatv.example…");
                            // Reload shows the toast first and then runs HomeStartTask mode 0 off
                            // the main thread through runInBackground.
                            SecureBaseActivity.runInBackground(new HomeStartTask(activity, 0));
                            break;
                        case "Search":
                            activity.startActivity(new Intent(activity, SearchActivity.class));
                            break;
                        case "Account":
                            // Account builds one multi-line message from licence, plan, hardware
                            // and version values, then adds playlist lines only when an active
                            // playlist exists.
                            Playlist playlist = AppState.getActivePlaylist(activity);
                            StringBuilder msg = new StringBuilder();
                            msg.append("Device ID: ").append(LicenceSync.getDeviceId(activity)).append("\n");
                            msg.append("Device Key: ").append(LicenceSync.getDeviceKey(activity)).append("\n");
                            msg.append("Plan: ").append(activity.prefs.getString("cfgPlan", "-")).append(" · expires ").append(LicenceSync.getExpiryDisplay(activity)).append("\n");
                            msg.append("Hardware ID: ").append(SettingsActivity.getDeviceId(activity)).append("\n");
                            msg.append("App version: ").append(SettingsActivity.getAppVersion(activity)).append("\n\n");
                            if (playlist != null) {
                                msg.append("Active playlist: ").append(playlist.name).append("\n");
                                // Username, server, status and connection lines appear only when
                                // playlist.isXtream() is true; an empty status or connection
                                // string prints as "-".
                                if (playlist.isXtream()) {
                                    msg.append("Username: ").append(playlist.username).append("\n");
                                    msg.append("Server: ").append(playlist.server).append("\n");
                                    msg.append("Status: ").append(playlist.status.isEmpty() ? "-" : playlist.status).append("\n");
                                    msg.append("Max connections: ").append(playlist.maxConnections.isEmpty() ? "-" : playlist.maxConnections).append("\n");
                                }
                                msg.append("Expires: ");
                                // expiresAt is treated as epoch milliseconds and printed as
                                // day/month/year with Locale.US; zero or a negative value prints
                                // "unlimited / unknown" instead.
                                if (playlist.expiresAt > 0L) msg.append(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(playlist.expiresAt))); else msg.append("unlimited / unknown");
                            }
                            // OK only closes the dialog; the neutral button hands off to
                            // DialogClickListener mode 4 with this activity.
                            activity.createDialogBuilder().setTitle("Account").setMessage(msg).setPositiveButton("OK", null).setNeutralButton("Activate / manage on novatv.example", new DialogClickListener(4, activity)).show();
                            break;
                        case "Exit":
                            // finishAffinity closes this activity and the activities below it in
                            // the same task that share its affinity.
                            activity.finishAffinity();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case 6: {
                    CategoryAdapter adapter = (CategoryAdapter) target;
                    adapter.getClass();
                    int pos = ((ItemHolder) this.value).getBindingAdapterPosition();
                    if (pos >= 0) {
                        // Mode 6 forwards the valid position to the category adapter's
                        // selectListener and skips the call when none is set.
                        Callback listener = adapter.selectListener;
                        if (listener != null) listener.onResult(pos);
                    }
                    break;
                }
                case 7: {
                    ChannelListAdapter adapter = (ChannelListAdapter) target;
                    adapter.getClass();
                    int pos = ((ItemHolder) this.value).getBindingAdapterPosition();
                    if (pos >= 0) {
                        // clickCallback may be unset, in which case the click is ignored.
                        Callback listener = adapter.clickCallback;
                        if (listener != null) listener.onResult(pos);
                    }
                    break;
                }
                case 8: {
                    RowAdapter adapter = (RowAdapter) target;
                    adapter.getClass();
                    int pos = ((RecyclerView.ViewHolder) this.value).getBindingAdapterPosition();
                    // host is cast to the playlists screen before the position test; a valid
                    // position indexes activity.playlists.
                    PlaylistsActivity activity = (PlaylistsActivity) adapter.host;
                    if (pos < 0) {
                        activity.getClass();
                    } else {
                        Playlist playlist = (Playlist) activity.playlists.get(pos);
                        // The four options are passed in a fixed order, so the index the dialog
                        // reports to PlaylistDialogListener mode 0 is 0 for switch, 1 for reload,
                        // 2 for edit and 3 for delete.
                        activity.createDialogBuilder().setTitle(playlist.name).setItems(new String[]{"Switch to this playlist", "Reload (download everything again)", "Edit", "Delete"}, new PlaylistDialogListener(activity, playlist, 0)).show();
                    }
                    break;
                }
                case 9: {
                    PosterGridAdapter adapter = (PosterGridAdapter) target;
                    adapter.getClass();
                    int pos = ((RecyclerView.ViewHolder) this.value).getBindingAdapterPosition();
                    // Mode 9 hands a valid poster position to the adapter's clickListener;
                    // negative positions are skipped.
                    if (pos >= 0) adapter.clickListener.onResult(pos);
                    break;
                }
                case 10: {
                    RowAdapter adapter = (RowAdapter) target;
                    RecordingsActivity activity = (RecordingsActivity) adapter.host;
                    int pos = ((RecyclerView.ViewHolder) this.value).getBindingAdapterPosition();
                    // Mode 10 passes the clicked position to playRecording on the recordings
                    // screen, which hosts this row adapter.
                    activity.playRecording(pos);
                    break;
                }
                default: {
                    RowAdapter settingsAdapter = (RowAdapter) target;
                    // Settings rows carry an Object[] whose first element is the title; the switch
                    // below matches it exactly, so renaming a row's title means renaming its case
                    // too.
                    Object[] row = (Object[]) this.value;
                    SettingsActivity settingsActivity = (SettingsActivity) settingsAdapter.host;
                    String title = (String) row[0];
                    title.getClass();
                    switch (title) {
                        case "Purchases":
                            settingsActivity.startActivity(new Intent(settingsActivity, PaywallActivity.class));
                            break;
                        case "TMDB API key (optional)":
                            // existing is the saved key or null; it decides the hint text, whether
                            // the masked key is shown and whether a Clear button is offered.
                            String existing = UiUtils.getTmdbKey(settingsActivity);
                            LinearLayout box = new LinearLayout(settingsActivity);
                            // Vertical, so the explanation text sits above the
                            // input field.
                            box.setOrientation(LinearLayout.VERTICAL);
                            box.setPadding(UiUtils.dpToPx(settingsActivity, 20.0f), UiUtils.dpToPx(settingsActivity, 8.0f), UiUtils.dpToPx(settingsActivity, 20.0f), 0);
                            TextView text = UiUtils.createTextView(settingsActivity, "Get a free personal key at themoviedb.org/settings/api\nUsed for actor photos, biographies and missing movie/series details. Stored encrypted on this device only, never sent to Nova TV servers." + ((existing != null) ? ("\n\nSaved key: " + UiUtils.maskSecret(existing)) : ""), 14.0f, -855638017, false);
                            text.setPadding(0, 0, 0, UiUtils.dpToPx(settingsActivity, 10.0f));
                            box.addView(text);
                            EditText input = UiUtils.createEditText(settingsActivity, (existing != null) ? "Enter a new key to replace it" : "API key (v3) or read access token", 6);
                            // The visible-password variation with no suggestions shows the key as
                            // typed and keeps the keyboard from offering or learning it.
                            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            box.addView(input);
                            // Save gets a null listener here; the dialog's show listener receives
                            // this dialog and the DispatchTask built below.
                            AlertDialog.Builder builder = settingsActivity.createDialogBuilder().setTitle("TMDB API key (optional)").setView(box).setPositiveButton("Save", null).setNegativeButton("Cancel", null);
                            if (existing != null) builder.setNeutralButton("Clear", new SettingsDialogListener(settingsActivity, 3));
                            // create() is used instead of show() so the editor and show listeners
                            // can be attached before the dialog appears.
                            AlertDialog dialog = builder.create();
                            // One DispatchTask in mode 6, holding the input and the dialog, is
                            // shared by the keyboard's done action and the dialog's show listener.
                            DispatchTask task = new DispatchTask(settingsActivity, input, dialog, 6);
                            input.setOnEditorActionListener(new InputDoneListener(settingsActivity, input, task));
                            dialog.setOnShowListener(new RetryButtonShowListener(dialog, task));
                            dialog.show();
                            break;
                        case "Playlist health":
                            // With no active playlist this row does nothing; otherwise a progress
                            // dialog is created and DispatchTask mode 7 runs in the background
                            // with that playlist and dialog.
                            Playlist activePlaylist = AppState.getActivePlaylist(settingsActivity);
                            if (activePlaylist != null) {
                                HealthDialog healthDialog = new HealthDialog(settingsActivity, "Checking " + activePlaylist.name + "…");
                                SecureBaseActivity.runInBackground(new DispatchTask(settingsActivity, activePlaylist, healthDialog, 7));
                            }
                            break;
                        case "External player":
                            String currentPlayer = settingsActivity.prefs.getString("extPlayer", "");
                            String[] playerLabels = new String[4];
                            int selectedPlayer = 0;
                            // Each externalPlayers row holds an id at [0] and a label at [1]; a
                            // stored id that matches no row leaves index 0 preselected, and if
                            // several match the last one wins.
                            for (int i = 0; i < 4; i++) {
                                playerLabels[i] = UiUtils.externalPlayers[i][1];
                                if (UiUtils.externalPlayers[i][0].equals(currentPlayer)) selectedPlayer = i;
                            }
                            settingsActivity.showChoiceDialog("Play with", playerLabels, selectedPlayer, new SettingsIntConsumer(settingsActivity, 2));
                            break;
                        case "Safe Switch":
                            // safeOn is read from a separate preference file rather than prefs and
                            // defaults to true.
                            boolean enabled = settingsActivity.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE).getBoolean("safeOn", true);
                            long activePlaylistId = AppState.getActiveId(settingsActivity);
                            // A cached catalog is looked up only for a positive playlist id;
                            // without a catalog neither the saved nor the automatic channel can be
                            // found.
                            StreamCatalog catalog = (activePlaylistId > 0L) ? StreamCatalog.getCached(settingsActivity, activePlaylistId, 0) : null;
                            StreamItem selectedItem = null;
                            // The saved safe channel counts only if safePid equals the active
                            // playlist id, so a channel saved under another playlist is ignored.
                            if (catalog != null && settingsActivity.prefs.getLong("safePid", -1L) == activePlaylistId) {
                                selectedItem = catalog.index.findItem(settingsActivity.prefs.getLong("safeSid", -1L));
                            }
                            StreamItem fallbackItem = (catalog == null) ? null : SafeModeHelper.findSafeItem(settingsActivity, catalog, activePlaylistId);
                            // Status prefers the saved channel's name, then the automatic one
                            // prefixed with "Automatic: ", then the home-screen fallback text.
                            String status = (selectedItem != null) ? selectedItem.name : ((fallbackItem != null) ? ("Automatic: " + fallbackItem.name) : "Automatic: Home screen (no kids/family channel found)");
                            // The positive button gets SafeSwitchListener with the current state,
                            // the neutral one opens channel choice for this catalog and playlist,
                            // and the negative one, labelled Automatic, goes to
                            // SettingsDialogListener mode 0.
                            settingsActivity.createDialogBuilder().setTitle("Safe Switch").setMessage("Press the remote Menu key (≡), long-press Rewind, tap the Safe button or tap with three fingers to stop playback instantly, re-lock adult categories and jump to a safe channel.\n\nStatus: " + (enabled ? "On" : "Off") + "\nSafe channel: " + status).setPositiveButton(enabled ? "Turn off" : "Turn on", new SafeSwitchListener(settingsActivity, enabled)).setNeutralButton("Choose channel", new SafeChannelClickListener(settingsActivity, catalog, activePlaylistId, 0)).setNegativeButton("Automatic", new SettingsDialogListener(settingsActivity, 0)).show();
                            break;
                        case "Kids profile":
                            // Leaving the kids profile needs the PIN through SettingsRunnable mode
                            // 1, while entering it happens at once and also clears uiForced and
                            // lockedKey.
                            if (settingsActivity.prefs.getBoolean("kids", false)) {
                                settingsActivity.showPinDialog("Enter PIN to leave Kids profile", new SettingsRunnable(settingsActivity, 1), null);
                            } else {
                                settingsActivity.prefs.edit().putBoolean("kids", true).apply();
                                AppState.uiForced = false;
                                AppState.lockedKey = null;
                                settingsActivity.showToast("Kids profile ON: locked and adult categories are hidden");
                            }
                            break;
                        case "Auto-refresh playlist":
                            int refreshHours = settingsActivity.prefs.getInt("autoRefreshH", 24);
                            // The stored hour count maps to the preselected row: 12 gives 1, 0
                            // gives 2, and anything else, including the default 24, gives 0.
                            settingsActivity.showChoiceDialog("Auto-refresh playlist", new String[]{"Every 24h (default)", "Every 12h", "Off"}, (refreshHours == 12) ? 1 : (refreshHours == 0 ? 2 : 0), new SettingsIntConsumer(settingsActivity, 4));
                            break;
                        case "Terms & Privacy":
                            settingsActivity.startActivity(new Intent(settingsActivity, TermsActivity.class).putExtra("view", true));
                            break;
                        case "Reset to default settings":
                            settingsActivity.createDialogBuilder().setTitle("Reset to default settings?").setMessage("Player, Live and display settings go back to the defaults (aspect Fit, HLS, built-in player, subtitles normal, auto-refresh 24h…).\n\nYour playlists, PIN, favourites, hidden/locked categories, account and device key are kept.").setPositiveButton("Reset", new SettingsDialogListener(settingsActivity, 1)).setNegativeButton("Cancel", null).show();
                            break;
                        case "Separator rows":
                            // hideSep true preselects Hide at index 1, false preselects the
                            // section-header row.
                            settingsActivity.showChoiceDialog("Separator rows (##### CANADA #####)", new String[]{"Show as section headers", "Hide"}, settingsActivity.prefs.getBoolean("hideSep", false) ? 1 : 0, new SettingsIntConsumer(settingsActivity, 7));
                            break;
                        case "Playlists":
                            settingsActivity.startActivity(new Intent(settingsActivity, PlaylistsActivity.class));
                            break;
                        case "Check update":
                            settingsActivity.startActivity(new Intent(settingsActivity, MainActivity.class).putExtra("url", "https://novatv.example/download.html"));
                            break;
                        case "Hide categories":
                            // Passes -1 as the preselected index, unlike the other choice rows,
                            // which derive it from a stored value.
                            settingsActivity.showChoiceDialog("Hide categories in", new String[]{"Live TV", "Movies", "Series"}, -1, new SettingsIntConsumer(settingsActivity, 10));
                            break;
                        case "Low-data mode":
                            // The stored flag is inverted and saved in one click, with a toast
                            // naming the new state.
                            boolean lowData = !settingsActivity.prefs.getBoolean("lowData", false);
                            settingsActivity.prefs.edit().putBoolean("lowData", lowData).apply();
                            settingsActivity.showToast(lowData ? "Low-data mode ON: SD video, no logos/posters" : "Low-data mode OFF");
                            break;
                        case "Audio delay":
                            settingsActivity.createDialogBuilder().setTitle("Audio delay").setMessage("Audio/video sync adjustment is not available in the built-in player yet. If a stream is out of sync, choose Settings → External player → VLC, which has audio delay controls.").setPositiveButton("OK", null).show();
                            break;
                        case "Live format TS / HLS":
                            // Only the exact value "ts" selects row 1; any other stored value,
                            // including the "hls" default, selects row 0.
                            settingsActivity.showChoiceDialog("Live stream format", new String[]{"HLS (.m3u8) — recommended", "MPEG-TS (.ts)"}, "ts".equals(settingsActivity.prefs.getString("liveFormat", "hls")) ? 1 : 0, new SettingsIntConsumer(settingsActivity, 1));
                            break;
                        case "Exit Live channel to":
                            // liveReturn is used directly as the row index, so its stored values
                            // must stay within 0 to 2 to match the three options.
                            settingsActivity.showChoiceDialog("When exiting a channel, return to", new String[]{"Same channel / category (default)", "All channels", "Favourites"}, settingsActivity.prefs.getInt("liveReturn", 0), new SettingsIntConsumer(settingsActivity, 3));
                            break;
                        case "Subtitles":
                            String[] items = {"Off by default", "On by default — normal size", "On by default — small", "On by default — large"};
                            // Trace: subsOn false gives 0; otherwise subSize "small" gives 2,
                            // "large" gives 3 and anything else gives 1, e.g. subsOn true with the
                            // default "normal" gives 1.
                            int subtitleChoice = !settingsActivity.prefs.getBoolean("subsOn", true) ? 0 : (!"small".equals(settingsActivity.prefs.getString("subSize", "normal")) ? ("large".equals(settingsActivity.prefs.getString("subSize", "")) ? 3 : 1) : 2);
                            settingsActivity.showChoiceDialog("Subtitles", items, subtitleChoice, new SettingsIntConsumer(settingsActivity, 6));
                            break;
                        case "Audio passthrough":
                            settingsActivity.showChoiceDialog("Dolby / AC3 audio", new String[]{"Decode on device (recommended)", "Passthrough to TV / soundbar (HDMI)"}, settingsActivity.prefs.getBoolean("audioPassthrough", false) ? 1 : 0, new SettingsIntConsumer(settingsActivity, 0));
                            break;
                        case "Parental control":
                            // The current-PIN dialog gets SettingsRunnable mode 0 and a null third
                            // argument.
                            settingsActivity.showPinDialog("Enter current PIN (default 0000)", new SettingsRunnable(settingsActivity, 0), null);
                            break;
                        case "Layout TV / Mobile":
                            // Row 0 is preselected when isTvLayout is true, row 1 otherwise; the
                            // choice goes to SettingsIntConsumer mode 9.
                            settingsActivity.showChoiceDialog("Layout", new String[]{"TV (landscape, remote)", "Mobile (phone / tablet, rotates)"}, AppState.isTvLayout(settingsActivity) ? 0 : 1, new SettingsIntConsumer(settingsActivity, 9));
                            break;
                        case "Language":
                            // Only one language row exists, so index 0 is the only possible
                            // preselection.
                            settingsActivity.showChoiceDialog("Language", new String[]{"English"}, 0, new SettingsIntConsumer(settingsActivity, 8));
                            break;
                        case "Clear history":
                            settingsActivity.createDialogBuilder().setMessage("Clear Recently Viewed and Continue Watching?").setPositiveButton("Clear", new SettingsDialogListener(settingsActivity, 4)).setNegativeButton("Cancel", null).show();
                            break;
                        case "Time format":
                            // h24 comes from the same separate preference file as safeOn and
                            // defaults to true; false preselects the 12-hour row.
                            settingsActivity.showChoiceDialog("Time format", new String[]{"24-hour (18:30)", "12-hour (6:30 PM)"}, !settingsActivity.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE).getBoolean("h24", true) ? 1 : 0, new SettingsIntConsumer(settingsActivity, 5));
                            break;
                        case "App info":
                            // Device ID and key are shown only when hasCredentials is true, and
                            // the extra attribution line appears only when MetadataCache.hasApiKey
                            // is true.
                            settingsActivity.createDialogBuilder().setTitle("Nova TV").setMessage("Version " + SettingsActivity.getAppVersion(settingsActivity) + "\nDevice ID: " + (LicenceSync.hasCredentials(settingsActivity) ? LicenceSync.getDeviceId(settingsActivity) : "not registered") + "\nDevice Key: " + (LicenceSync.hasCredentials(settingsActivity) ? LicenceSync.getDeviceKey(settingsActivity) : "-") + "\nPlan: " + settingsActivity.prefs.getString("cfgPlan", "-") + " · expires " + LicenceSync.getExpiryDisplay(settingsActivity) + "\nHardware ID: " + SettingsActivity.getDeviceId(settingsActivity) + "\nAndroid " + Build.VERSION.RELEASE + " · " + Build.MODEL + "\n\nNova TV is a player only. We do not provide, sell or host any channels, playlists, portals, links or content; users must obtain their own legal playlist.\n\nActor photos and biographies: Wikipedia, Wikidata and Wikimedia Commons. Photos are freely licensed; the author and licence of each photo are shown on the actor page (or long-press a cast photo). Text from Wikipedia is available under CC BY-SA 4.0." + (MetadataCache.hasApiKey(settingsActivity) ? "\n\nWith your TMDB key: This product uses the TMDB API but is not endorsed or certified by TMDB." : "") + "\n\nSupport: support@novatv.example").setPositiveButton("OK", null).show();
                            break;
                        // Titles with no matching case fall through and the click does nothing.
                        default:
                            break;
                    }
                    break;
                }
            }
        }	
}
