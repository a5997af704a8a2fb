/*
 * Bundles five UI callbacks into one Runnable, and mode picks the branch. Mode 0 updates the
 * activation screen's licence status, then proceeds, renews or polls again. Mode 1 searches the
 * playlist's local items by actor name and passes the matches to the actor screen. Mode 2 shows
 * cast and director text on a detail screen, and mode 3 applies a loaded channel list to the live
 * screen. Any other mode finishes a TMDB key check in settings. The activity, data, extra and
 * index fields mean something different in each branch, and each branch casts them to the types
 * its caller supplies.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.dispatch.HealthDialog;
import com.pelmefen.app.ActivationActivity;
import com.pelmefen.app.ActorActivity;
import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;

public final class ActivityTask2 implements Runnable {

    /**
     * Selects the branch in run; any value other than 0 to 3 falls to the settings-key branch,
     * which the four-argument settings constructor selects with 4.
     */
    public final int mode;
    public final SecureBaseActivity activity;
    /**
     * Per mode: playlist count (0), search request id (1), load generation (2), channel index to
     * focus (3), key check result (other).
     */
    public final int index;
    /**
     * Per mode: a ChannelItem (0), actor names (1), cast list (2), channel list (3), or the
     * HealthDialog to dismiss (other).
     */
    public final Object data;
    /**
     * Per mode: an optional first status line or null (0), search titles (1), director names (2),
     * category id (3), or the key being saved (other).
     */
    public final Object extra;

    public ActivityTask2(SecureBaseActivity activity, Object data, Object extra, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.extra = extra;
        this.index = index;
    }

    /**
     * The result value decides the outcome in run: 1 stores the key, 0 reports that it was
     * rejected, and any other value reports that TMDB could not be reached.
     */
    public ActivityTask2(SettingsActivity activity, HealthDialog dialog, int result, String key) {
        this.mode = 4;
        this.activity = activity;
        this.data = dialog;
        this.index = result;
        this.extra = key;
    }

    /**
     * The generation is compared with the activity's current loadGeneration, so results from an
     * older load are dropped.
     */
    public ActivityTask2(int generation, DetailActivity activity, ArrayList cast, ArrayList directors) {
        this.mode = 2;
        this.activity = activity;
        this.index = generation;
        this.data = cast;
        this.extra = directors;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ActivationActivity activationActivity = (ActivationActivity) this.activity;
                // A stopped activation screen gets no update, and no further poll is scheduled.
                if (!activationActivity.stopped) {
                    activationActivity.hideProgress();

                    ChannelItem item = (ChannelItem) this.data;
                    String str2 = (String) this.extra;
                    String status;
                    if (item.title.isEmpty()) {
                        status = "-";
                    } else {
                        // Capitalises only the first letter, so "active" becomes "Active";
                        // Locale.US keeps the result the same whatever the device's locale is.
                        status = item.title.substring(0, 1).toUpperCase(Locale.US) + item.title.substring(1);
                    }
                    int i = this.index;
                    // The first line is the extra message if one is given, otherwise an offline
                    // notice when item.selected is set, otherwise nothing; then come the status,
                    // the subtitle in parentheses if it is non-empty, the expiry and the playlist
                    // count.
                    activationActivity.statusView.setText((str2 != null ? str2 + "\n" : item.selected ? "Offline: can't reach " + LicenceSync.getApiBase(activationActivity) + " (retrying)\n" : "") + "Status: " + status + (!item.subtitle.isEmpty() ? " (" + item.subtitle + ")" : "") + "   \u00b7   Expires: " + LicenceSync.getExpiryDisplay(activationActivity) + "   \u00b7   Playlists: " + i);
                    if (!activationActivity.renewing) {
                        // An online, non-expired item with info entries makes the first playlist
                        // that has a non-empty remote id active and proceeds; if no playlist has
                        // one, control falls through to the next poll.
                        if (!item.selected && item.info.size() > 0 && !"expired".equals(item.title)) {
                            Playlist firstPlaylist = null;
                            for (Playlist playlist : (ArrayList<Playlist>) activationActivity.appSession.getPlaylists()) {
                                if (playlist.remoteId != null && !playlist.remoteId.isEmpty()) {
                                    firstPlaylist = playlist;
                                    break;
                                }
                            }
                            if (firstPlaylist != null) {
                                // Records the chosen playlist id under "active" before proceeding.
                                activationActivity.prefs.edit().putLong("active", firstPlaylist.id).apply();
                                activationActivity.proceed();
                                break;
                            }
                        } else if (item.selected || !activationActivity.getIntent().getBooleanExtra("auto", false) || !LicenceSync.isLicenceRenewalDue(activationActivity) || i <= 0) {
                            // An expired item while online restarts the activation screen in renew
                            // mode and closes this one.
                            if (!item.selected && "expired".equals(item.title)) {
                                activationActivity.startActivity(new Intent(activationActivity, ActivationActivity.class).putExtra("renew", true));
                                activationActivity.finish();
                                break;
                            }
                        } else {
                            activationActivity.proceed();
                            break;
                        }
                    } else if (!item.selected && !"expired".equals(item.title) && !item.title.isEmpty()) {
                        activationActivity.showToast("Subscription renewed");
                        activationActivity.proceed();
                        break;
                    }
                    // Each path that did not proceed, finish or stop reaches this line, which
                    // reschedules the status poll 10 seconds later.
                    activationActivity.handler.postDelayed(activationActivity.statusPoll, 10000L);
                }
                break;
            case 1:
                ActorActivity actorActivity = (ActorActivity) this.activity;
                actorActivity.getClass();
                ArrayList results = new ArrayList();
                ArrayList kinds = new ArrayList();
                // results, kinds, seen and catalogs are shared by every name's lookup and are
                // later passed to the results applier, so all matches end up in one set of lists.
                HashSet seen = new HashSet();
                StreamCatalog[] catalogs = new StreamCatalog[3];
                Iterator names = ((List) this.data).iterator();
                while (names.hasNext()) {
                    // Removing % and _ stops a name from acting as a LIKE wildcard; for example
                    // "Al_an %" becomes "Alan".
                    String actorName = ((String) names.next()).replace("%", "").replace("_", "").trim();
                    // Names shorter than 3 characters after cleaning run no query, so "Al" is
                    // skipped.
                    if (actorName.length() < 3) {
                        // Nothing to match against.
                    } else {
                        // A failing lookup for one name is skipped; the others still run.
                        try {
                            SQLiteDatabase db = actorActivity.appSession.getReadableDatabase();
                            String[] args = {"" + actorActivity.playlistId, "%" + actorName + "%"};
                            // Only kinds 1 and 2 are searched, at most 300 rows per name, with the
                            // name matched anywhere in castx through a bound parameter.
                            Cursor cursor = db.rawQuery("SELECT kind,sid FROM items WHERE pid=? AND kind IN (1,2) AND castx LIKE ? LIMIT 300", args);
                            try {
                                while (cursor.moveToNext()) {
                                    actorActivity.loadPlaylistMatch(cursor.getInt(0), cursor.getLong(1), catalogs, results, kinds, seen);
                                }
                            } finally {
                                // Closing in finally releases the cursor even if loadPlaylistMatch
                                // throws.
                                cursor.close();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                }
                int requestId = this.index;
                List searchTitles = (List) this.extra;
                // With no titles to search, the local matches are delivered once with the flag set
                // to true.
                if (searchTitles.isEmpty()) {
                    actorActivity.groupPlaylistResults(requestId, results, kinds, searchTitles, true);
                } else {
                    if (!results.isEmpty()) {
                        // Copies are passed, so anything the applier later adds to results and
                        // kinds does not change the lists already handed over.
                        actorActivity.groupPlaylistResults(requestId, new ArrayList(results), new ArrayList(kinds), searchTitles, false);
                    }
                    try {
                        SearchIndexer.search(actorActivity, actorActivity.playlistId, searchTitles, new ActorResultsApplier(actorActivity, requestId, catalogs, results, kinds, seen, searchTitles), new ActorStaleCheck(actorActivity, requestId));
                    } catch (Throwable error) {
                        // If starting the search throws, the local matches are delivered with the
                        // flag true, the same as when there are no titles.
                        actorActivity.groupPlaylistResults(requestId, results, kinds, searchTitles, true);
                    }
                }
                break;
            case 2:
                DetailActivity detailActivity = (DetailActivity) this.activity;
                int generation = this.index;
                List cast = (List) this.data;
                List directors = (List) this.extra;
                // A destroyed screen, or a load generation newer than this task's, discards these
                // results.
                if (!detailActivity.destroyed && generation == detailActivity.loadGeneration) {
                    detailActivity.showCast((ArrayList) cast);
                    // Directors are shown only for kind 1 with a non-empty list, joined with ", ";
                    // [A, B] gives "Director: A, B".
                    if (!directors.isEmpty() && detailActivity.kind == 1) {
                        StringBuilder joined = new StringBuilder();
                        Iterator iterator = directors.iterator();
                        while (iterator.hasNext()) {
                            joined.append((CharSequence) iterator.next());
                            if (iterator.hasNext()) {
                                joined.append(", ");
                            }
                        }
                        detailActivity.extraView.setText("Director: " + joined.toString());
                    }
                }
                break;
            case 3:
                LiveActivity liveActivity = (LiveActivity) this.activity;
                ChannelListAdapter channelAdapter = liveActivity.channelAdapter;
                List channels = (List) this.data;
                // Replaces the adapter's list outright and refreshes every row.
                channelAdapter.items = channels;
                channelAdapter.notifyDataSetChanged();
                liveActivity.updateHeader(channels.size());
                int categoryIndex = liveActivity.categoryAdapter.indexOfId((String) this.extra);
                // A negative index leaves the category list unscrolled and its focused index
                // unchanged.
                if (categoryIndex >= 0) {
                    AppState.scrollIntoViewIfNeeded(liveActivity.categoryRecycler, categoryIndex);
                    liveActivity.focusedCategoryIndex = categoryIndex;
                }
                int channelIndex = this.index;
                // The focused index is stored even when the list is empty, though no scroll
                // happens then.
                liveActivity.focusedChannelIndex = channelIndex;
                if (!channels.isEmpty()) {
                    ((LinearLayoutManager) liveActivity.channelRecycler.getLayoutManager()).scrollToPositionWithOffset(channelIndex, UiUtils.dpToPx(liveActivity, 100.0f));
                    // Posting to the recycler's queue runs the follow-up after this task returns,
                    // not during the scroll call.
                    liveActivity.channelRecycler.post(new LiveRetryTask(liveActivity, channelIndex, 0));
                }
                break;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                HealthDialog healthDialog = (HealthDialog) this.data;
                int result = this.index;
                String key = (String) this.extra;
                settingsActivity.getClass();
                // The check dialog is closed before any outcome is shown.
                healthDialog.dialog.dismiss();
                if (result == 1) {
                    boolean stored = false;
                    // Uses the same UiUtils.class lock as key removal in settings, so storing and
                    // removing never interleave.
                    synchronized (UiUtils.class) {
                        try {
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // No IV is passed, so the cipher generates a
                            // fresh one on each init.
                            cipher.init(Cipher.ENCRYPT_MODE, UiUtils.getOrCreateKey());
                            byte[] iv = cipher.getIV();
                            byte[] encrypted = cipher.doFinal(key.getBytes("UTF-8"));
                            // The stored blob is the IV followed by the ciphertext, which ends in
                            // the GCM tag; a 12-byte IV and a 32-byte key give 12 + 32 + 16 = 60
                            // bytes.
                            byte[] blob = new byte[iv.length + encrypted.length];
                            System.arraycopy(iv, 0, blob, 0, iv.length);
                            System.arraycopy(encrypted, 0, blob, iv.length, encrypted.length);
                            // Only a 12-byte IV is stored; any other length leaves stored false
                            // and saves nothing.
                            if (iv.length == 12) {
                                // With NO_WRAP the stored string has no line
                                // breaks.
                                settingsActivity.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE).edit().putString("tmdbKeyEnc", Base64.encodeToString(blob, Base64.NO_WRAP)).apply();
                                // The in-memory key and its loaded flag change together with the
                                // stored value, inside the lock.
                                UiUtils.tmdbKey = key;
                                UiUtils.tmdbKeyLoaded = true;
                                stored = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // An exception during encryption, or an IV of the wrong length, ends here with
                    // a toast and no dialog.
                    if (!stored) {
                        settingsActivity.showToast("Could not store the key on this device");
                        break;
                    }
                    // Only the masked form of the key is shown back to the user.
                    settingsActivity.createDialogBuilder().setTitle("Key works").setMessage("Saved: " + UiUtils.maskSecret(key) + "\nActor photos and details now come from TMDB.").setPositiveButton("OK", null).show();
                } else if (result == 0) {
                    settingsActivity.createDialogBuilder().setTitle("Key not valid").setMessage("TMDB did not accept this key. Check it at themoviedb.org/settings/api and try again.").setPositiveButton("OK", null).show();
                } else {
                    settingsActivity.showToast("Could not reach TMDB. Check the connection and try again.");
                }
                break;
        }
    }
}
