package app.ui;

import android.content.SharedPreferences;

import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.PlayerActivity;

import java.util.ArrayList;

/**
 * Helpers for family-safe browsing: removing locked items from history and reopening the app at a
 * safe item.
 */
public abstract class SafeModeHelper {
    // Category names that count as family-friendly content
    public static final java.util.regex.Pattern familyPattern = java.util.regex.Pattern.compile(
            "(?i).*(kid|child|cartoon|family|junior|enfant|infantil|nick|disney).*");
    /**
     * Only entries whose item is locked in the cached catalog are deleted; a pid of 0 is still
     * processed, and only negative ids are rejected.
     */
    public static void clearHistory(android.content.Context ctx, long pid) {                               // clear history entries for locked stream items only
        if (pid < 0) return;                                                                               // no valid playlist id
        AppSession db = AppSession.getInstance(ctx);                                                       // db instance
        // Kinds 0, 1 and 2 are each checked against their own cached catalog.
        for (int kind = 0; kind < 3; kind++) {
            StreamCatalog catalog = StreamCatalog.getCached(ctx, pid, kind);                                    // cached catalog for this kind
            ArrayList<String> lockedSids = new ArrayList<String>();                                         // sids of locked items to remove from history
            // Collect sids of locked items in this kind from recent history
            ArrayList<Long> recentSids = db.getRecentSids(pid, kind == 0 ? 0 : kind, 500);               // recent sids for this kind
            // Only the 500 most recent history sids of each kind are checked, so older locked
            // entries stay in history.
            for (long sid : recentSids) {                                                                   // iterate recent sids
                // Sids that are not in the catalog are kept in history, since there is no item to
                // test.
                StreamItem item = catalog.index.findItem(sid);                                                    // item from catalog
                if (item != null && catalog.isLockedItem(item)) {                                                  // item found and locked
                    lockedSids.add(String.valueOf(sid));                                                    // add to removal list
                }
            }
            for (String lockedSid : lockedSids) {                                                                  // remove each locked sid from history
                // One delete per sid; matching on pid and kind as well leaves the same sid under
                // other playlists or kinds untouched.
                db.getWritableDatabase().delete("hist", "pid=? AND kind=? AND sid=?",                      // delete history entry
                        new String[]{String.valueOf(pid), String.valueOf(kind), lockedSid});
            }
        }
        StreamCatalog.refreshAll();
    }
    /**
     * The saved item wins only if it belongs to this playlist and is still unlocked. Otherwise the
     * first item of the first unlocked category whose name matches familyPattern is used, and null
     * is returned when neither exists.
     */
    public static StreamItem findSafeItem(android.content.Context ctx, StreamCatalog catalog, long pid) { // pick the remembered safe item, else the first item of a family-named category
        SharedPreferences prefs = AppState.getPrefs(ctx);                                                      // prefs instance
        long safeSid = prefs.getLong("safeSid", -1);                                                           // saved safe item sid
        long safePid = prefs.getLong("safePid", -1);                                                           // saved safe item playlist
        // A safeSid of 0 or the -1 default means no item was saved.
        if (safeSid > 0 && safePid == pid) {                                                               // saved item matches current playlist
            StreamItem item = catalog.index.findItem(safeSid);                                               // lookup in catalog
            if (item != null && !catalog.isLockedItem(item)) return item;                                        // valid, non-locked item
        }
        // Fallback: first item of a safe-named category
        for (Category category : catalog.categories) {                                                            // iterate categories
            if (category.locked) continue;                                                                        // skip locked categories
            // A null name is tested as empty text, so it never matches.
            String safeName = category.name == null ? "" : category.name;                                               // category name
            // With matches() and .* on both sides, the word may appear anywhere in the name and in
            // any case, e.g. "Nick Jr" or "KIDS TV".
            if (familyPattern.matcher(safeName).matches()) {                                            // name suggests family content
                ArrayList<StreamItem> items = catalog.itemsFor(category.key);                                 // items in category
                if (!items.isEmpty()) return items.get(0);                                                 // return first item
            }
        }
        return null;                                                                                        // no safe item found
    }
    /**
     * Restarts the app in a fresh task at HomeActivity, with PlayerActivity on top when a safe
     * live item is found.
     */
    public static void launchSafeHome(android.app.Activity src) {                                          // launch HomeActivity directly into safe content
        SharedPreferences prefs = AppState.getPrefs(src);                                                      // prefs instance
        // A missing "safeOn" preference counts as enabled.
        if (!prefs.getBoolean("safeOn", true)) return;                                                        // safe browsing disabled
        long now = android.os.SystemClock.uptimeMillis();
        // Calls within 800 ms of the last accepted launch are dropped. Uptime is used, so
        // wall-clock changes don't affect the gap.
        if (now - lastLaunchTime < 800L) return;                                                           // block rapid repeat launches
        lastLaunchTime = now;                                                                              // record this launch time
        AppState.uiForced = false;
        AppState.lockedKey = null;
        AppState.lastGroup = null;
        long pid = AppState.getActiveId(src);                                                               // active playlist id
        android.content.Intent homeIntent = new android.content.Intent(src, HomeActivity.class)           // intent for home activity
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK); // clear stack
        android.content.Intent playerIntent = null;                                                          // optional: player intent if safe item found
        // Ids of 0 or below skip the lookup and open home alone.
        if (pid > 0) {                                                                                     // playlist exists
            // The kind 0 catalog matches the "live" mode passed to the player.
            StreamCatalog catalog = StreamCatalog.getCached(src, pid, 0);                                      // cached live catalog
            StreamItem safeItem = findSafeItem(src, catalog, pid);
            if (safeItem != null) {                                                                        // safe item found
                playerIntent = new android.content.Intent(src, PlayerActivity.class)                       // player intent
                        .putExtra("mode", "live")                                                        // live mode
                        .putExtra("pid", pid)                                                          // playlist id
                        .putExtra("cat", "all")                                                        // all categories
                        .putExtra("sid", safeItem.id)                                              // safe item sid
                        .putExtra("safe", true);                                                   // safe mode flag
            }
        }
        // Launch HomeActivity first, then PlayerActivity on top
        if (playerIntent != null) {                                                                        // safe item found — start activities together
            // Order matters: home is started beneath the player, so leaving the player lands on
            // home rather than an empty task.
            src.startActivities(new android.content.Intent[]{homeIntent, playerIntent});
        } else {                                                                                           // no safe item — start home only
            src.startActivity(homeIntent);                                                                 // single activity
        }
        // Must follow the start calls so the transition they trigger is suppressed.
        src.overridePendingTransition(0, 0);                                                               // no animation
        src.finish();                                                                                      // close source activity
        // The application context keeps the background task from holding on to the finished
        // activity.
        final android.content.Context ctx = src.getApplicationContext();                                   // context for background work
        // Runs even when no playlist is active, using pid as read above.
        com.pelmefen.app.SecureBaseActivity.runInBackground(new BackgroundTask(ctx, pid, 1));             // background task
    }
    /**
     * The player's panic exit (MENU, held REWIND, three fingers) leaves the same way.
     */
    public static void panicExit(android.app.Activity src) {
        launchSafeHome(src);
    }
    /**
     * A PIN hash from the server ("pin|deviceId|pin") takes precedence over the plain "pin"
     * preference, which defaults to 0000.
     */
    public static boolean verifyPin(android.content.Context ctx, String entered) {
        String pinHash = AppState.getPrefs(ctx).getString("pinHash", "");
        return !pinHash.isEmpty()
                ? pinHash.equalsIgnoreCase(LicenceSync.sha256Hex("pin|" + LicenceSync.getDeviceId(ctx) + "|" + entered))
                : entered.equals(AppState.getPrefs(ctx).getString("pin", "0000"));
    }
    /**
     * Volatile so a launch time written on one thread is seen by the next check on another.
     */
    public static volatile long lastLaunchTime;
}
