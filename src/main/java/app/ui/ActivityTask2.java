package app.ui;

import android.app.AlertDialog;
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

/**
 * Shared Runnable: mode decides which activity type this.activity is cast to and how data, extra
 * and index are read. A mismatched mode and activity fails with ClassCastException.
 */
public final class ActivityTask2 implements Runnable {

    public final int mode;
    public final SecureBaseActivity activity;
    public final int index;
    public final Object data;
    public final Object extra;

    public ActivityTask2(SecureBaseActivity activity, Object data, Object extra, int index, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.data = data;
        this.extra = extra;
        this.index = index;
    }

    /**
     * Mode 4: index is the key check result (1 accepted, 0 rejected, other values unreachable) and
     * extra is the key.
     */
    public ActivityTask2(SettingsActivity activity, HealthDialog dialog, int result, String pin) {
        this.mode = 4;
        this.activity = activity;
        this.data = dialog;
        this.index = result;
        this.extra = pin;
    }

    /**
     * Mode 2: index is the load generation, data the cast list and extra the director names.
     */
    public ActivityTask2(int i, DetailActivity detailActivity, ArrayList arrayList, ArrayList arrayList2) {
        this.mode = 2;
        this.activity = detailActivity;
        this.index = i;
        this.data = arrayList;
        this.extra = arrayList2;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ActivationActivity activationActivity = (ActivationActivity) this.activity;
                // Once stopped, nothing is updated and the status poll is not rescheduled.
                if (!activationActivity.stopped) {
                    activationActivity.hideProgress();

                    ChannelItem item = (ChannelItem) this.data;
                    String str2 = (String) this.extra;
                    String status;
                    // Only the first letter is capitalised, so "active" shows as "Active"; an
                    // empty title shows "-".
                    if (item.title.isEmpty()) {
                        status = "-";
                    } else {
                        status = item.title.substring(0, 1).toUpperCase(Locale.US) + item.title.substring(1);
                    }
                    int i = this.index;
                    // An explicit message takes priority; the offline line appears only when
                    // item.selected is set.
                    activationActivity.statusView.setText((str2 != null ? str2 + "\n" : item.selected ? "Offline: can't reach " + LicenceSync.getApiBase(activationActivity) + " (retrying)\n" : "") + "Status: " + status + (!item.subtitle.isEmpty() ? " (" + item.subtitle + ")" : "") + "   \u00b7   Expires: " + LicenceSync.getExpiryDisplay(activationActivity) + "   \u00b7   Playlists: " + i);
                    if (!activationActivity.renewing) {
                        // With a reachable, non-expired status and at least one playlist, the
                        // first playlist with a remote id becomes active and the screen moves on.
                        if (!item.selected && item.info.size() > 0 && !"expired".equals(item.title)) {
                            Playlist firstPlaylist = null;
                            for (Playlist playlist : (ArrayList<Playlist>) activationActivity.appSession.getPlaylists()) {
                                if (playlist.remoteId != null && !playlist.remoteId.isEmpty()) {
                                    firstPlaylist = playlist;
                                    break;
                                }
                            }
                            if (firstPlaylist != null) {
                                activationActivity.prefs.edit().putLong("active", firstPlaylist.id).apply();
                                activationActivity.proceed();
                                break;
                            }
                        } else if (item.selected || !activationActivity.getIntent().getBooleanExtra("auto", false) || !LicenceSync.isLicenceRenewalDue(activationActivity) || i <= 0) {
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
                    // Paths that leave the screen break out before this, so only screens that stay
                    // poll again after 10 seconds.
                    activationActivity.handler.postDelayed(activationActivity.statusPoll, 10000L);
                }
                break;
            case 1:
                ActorActivity actorActivity = (ActorActivity) this.activity;
                int i2 = ActorActivity.DEFAULT_STATE;
                actorActivity.getClass();
                ArrayList arrayList = new ArrayList();
                ArrayList arrayList2 = new ArrayList();
                HashSet hashSet = new HashSet();
                StreamCatalog[] streamCatalogArr = new StreamCatalog[3];
                Iterator it = ((List) this.data).iterator();
                while (it.hasNext()) {
                    // % and _ are LIKE wildcards, so they are stripped; a name left shorter than 3
                    // characters, such as "Al", is skipped.
                    String cleanActorValue = ((String) it.next()).replace("%", "").replace("_", "").trim();
                    if (cleanActorValue.length() < 3) {
                        // Nothing to match against.
                    } else {
                        // A failing lookup for one name is skipped; the others still run.
                        try {
                            SQLiteDatabase readableDatabase = actorActivity.appSession.getReadableDatabase();
                            String[] strArr = {"" + actorActivity.userId, "%" + cleanActorValue + "%"};
                            // Only kinds 1 and 2 are matched, with at most 300 rows per name.
                            Cursor rawQuery = readableDatabase.rawQuery("SELECT kind,sid FROM items WHERE pid=? AND kind IN (1,2) AND castx LIKE ? LIMIT 300", strArr);
                            try {
                                while (rawQuery.moveToNext()) {
                                    actorActivity.loadPlaylistMatch(rawQuery.getInt(0), rawQuery.getLong(1), streamCatalogArr, arrayList, arrayList2, hashSet);
                                }
                            } finally {
                                // The cursor is closed even when a match handler throws.
                                rawQuery.close();
                            }
                        } catch (Throwable th5) {
                        }
                    }
                }
                int i3 = this.index;
                List list = (List) this.extra;
                // With no name list for the credits search, the local matches are shown as final
                // (last argument true).
                if (list.isEmpty()) {
                    actorActivity.groupPlaylistResults(i3, arrayList, arrayList2, list, true);
                } else {
                    if (!arrayList.isEmpty()) {
                        // The interim display gets copies; the original lists are handed on to the
                        // credits search.
                        actorActivity.groupPlaylistResults(i3, new ArrayList(arrayList), new ArrayList(arrayList2), list, false);
                    }
                    try {
                        SearchIndexer.search(actorActivity, actorActivity.userId, list, new ActorResultsApplier(actorActivity, i3, streamCatalogArr, arrayList, arrayList2, hashSet, list), new ActorStaleCheck(actorActivity, i3));
                    } catch (Throwable th) {
                        // If the search cannot start, the local matches are shown as final.
                        actorActivity.groupPlaylistResults(i3, arrayList, arrayList2, list, true);
                    }
                }
                break;
            case 2:
                DetailActivity detailActivity = (DetailActivity) this.activity;
                int i4 = this.index;
                List list2 = (List) this.data;
                List list3 = (List) this.extra;
                int i5 = DetailActivity.ZERO_VALUE;
                // Results from an older load (generation mismatch) or arriving after destroy are
                // dropped.
                if (!detailActivity.destroyed && i4 == detailActivity.loadGeneration) {
                    detailActivity.showCast((ArrayList) list2);
                    // The director line is set only for kind 1.
                    if (!list3.isEmpty() && detailActivity.kind == 1) {
                        StringBuilder joined = new StringBuilder();
                        Iterator iterator = list3.iterator();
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
                ChannelAdapter2 channelAdapter = liveActivity.channelAdapter;
                List list4 = (List) this.data;
                channelAdapter.items = list4;
                channelAdapter.notifyDataSetChanged();
                liveActivity.updateHeader(list4.size());
                int h = liveActivity.categoryAdapter.indexOfId((String) this.extra);
                // indexOf gives a negative value for an unknown category; nothing is scrolled
                // then.
                if (h >= 0) {
                    AppState.scrollIntoViewIfNeeded(liveActivity.categoryRecycler, h);
                    liveActivity.focusedCategoryIndex = h;
                }
                int i6 = this.index;
                liveActivity.focusedChannelIndex = i6;
                // Scrolling needs a non-empty list; the chosen row lands 100 dp below the top.
                if (!list4.isEmpty()) {
                    ((LinearLayoutManager) liveActivity.channelRecycler.getLayoutManager()).scrollToPositionWithOffset(i6, UiUtils.dpToPx(liveActivity, 100.0f));
                    liveActivity.channelRecycler.post(new LiveRetryTask(liveActivity, i6, 0));
                }
                break;
            default:
                SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                HealthDialog healthDialog = (HealthDialog) this.data;
                int i7 = this.index;
                String str3 = (String) this.extra;
                Object[][] settingsItems = SettingsActivity.SETTINGS_ITEMS;
                settingsActivity.getClass();
                ((AlertDialog) healthDialog.dialog).dismiss();
                if (i7 == 1) {
                    boolean stored = false;
                    synchronized (UiUtils.class) {
                        try {
                            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                            // 1 is Cipher.ENCRYPT_MODE; no IV is passed, so the cipher generates a
                            // fresh one on each init.
                            cipher.init(1, UiUtils.getOrCreateKey());
                            byte[] iv = cipher.getIV();
                            byte[] bytes = cipher.doFinal(str3.getBytes("UTF-8"));
                            // Stored as IV followed by ciphertext and tag. For example, a 12-byte
                            // IV, a 32-byte key and a 16-byte tag give 60 bytes.
                            byte[] bArr = new byte[iv.length + bytes.length];
                            System.arraycopy(iv, 0, bArr, 0, iv.length);
                            System.arraycopy(bytes, 0, bArr, iv.length, bytes.length);
                            // The blob is written only with a 12-byte IV, so it always starts with
                            // a fixed-size prefix; any other length leaves stored false.
                            if (iv.length == 12) {
                                // Base64 flag 2 is NO_WRAP, so the stored string has no line
                                // breaks.
                                settingsActivity.getApplicationContext().getSharedPreferences("amore2", 0).edit().putString("tmdbKeyEnc", Base64.encodeToString(bArr, 2)).apply();
                                UiUtils.tmdbKey = str3;
                                UiUtils.tmdbKeyLoaded = true;
                                stored = true;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Any exception above also lands here, because stored is still false.
                    if (!stored) {
                        settingsActivity.showToast("Could not store the key on this device");
                        break;
                    }
                    // The key is shown only in masked form.
                    settingsActivity.createDialogBuilder().setTitle("Key works").setMessage("Saved: " + UiUtils.maskSecret(str3) + "\nActor photos and details now come from TMDB.").setPositiveButton("OK", null).show();
                } else if (i7 == 0) {
                    settingsActivity.createDialogBuilder().setTitle("Key not valid").setMessage("TMDB did not accept this key. Check it at themoviedb.org/settings/api and try again.").setPositiveButton("OK", null).show();
                } else {
                    settingsActivity.showToast("Could not reach TMDB. Check the connection and try again.");
                }
                break;
        }
    }
}
