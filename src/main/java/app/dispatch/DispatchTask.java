/*
 * Runs one of several small UI or network jobs, chosen by the integer kind given to the
 * constructor. The target, argument and extra objects are cast to whatever types that kind
 * expects. Some kinds chain together: kind 6 checks a typed key and then schedules kind 8 through
 * SecureBaseActivity.runInBackground, and kinds 7 and 8 end by posting a result runnable back
 * through postToMain. Nothing checks up front that the kind matches the object types, so a wrong
 * pairing fails with a ClassCastException only when run is called.
 */
package app.dispatch;

import app.ui.HttpUtils;
import app.ui.ActivityTask2;
import app.ui.NativeBridge;
import app.ui.Playlist;
import app.ui.PlaylistLoader;
import app.ui.ProgramGuideView;
import app.ui.StreamCatalog;
import app.ui.StreamItem;
import app.ui.TaskRunnable;
import app.ui.MetadataCache;
import app.ui.UiUtils;
import app.iptv.XtreamParser;
import com.pelmefen.app.MainActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;
import com.pelmefen.app.VodActivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run; only kinds 2 through 9 have branches, so any other value makes
     * run do nothing.
     */
    public final int kind;
    public final Object target;
    public final Object argument;
    public final Object extra;

    public DispatchTask(Object target, Object argument, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.extra = extra;
    }

    @Override
    public final void run() {
        Object target = this.target;
        Object argument = this.argument;
        Object extra = this.extra;

        switch (this.kind) {
            // Any non-empty argument string counts as success; only an empty string gives the
            // failure toast, and extra is cast to StreamItem only in the success case.
            case 2: {
                String message = ((String) argument).isEmpty()
                        ? "This stream cannot be recorded"
                        : "Recording started: " + ((StreamItem) extra).name;
                ((SecureBaseActivity) target).showToast(message);
                break;
            } case 3: {
                SecureBaseActivity activity = (SecureBaseActivity) target;
                // Calling getClass dereferences the activity, so a null target throws
                // NullPointerException here before any views are built.
                activity.getClass();
                LinearLayout dotRow = (LinearLayout) argument;
                dotRow.removeAllViews();
                StringBuilder pinDigits = (StringBuilder) extra;
                // At least four dots are always drawn so an empty or short PIN still shows its
                // slots. For example, 2 digits give 4 dots with the first 2 filled, and 6 digits
                // give 6 dots, all filled.
                int dotCount = Math.max(4, pinDigits.length());
                for (int dotIndex = 0; dotIndex < dotCount; dotIndex++) {
                    View dot = new View(activity);
                    GradientDrawable dotBackground = new GradientDrawable();
                    dotBackground.setShape(GradientDrawable.OVAL);
                    // Dots at an index below the digit count get the filled color, and the rest
                    // get the empty color.
                    dotBackground.setColor(dotIndex < pinDigits.length() ? -1499549 : 872415231);
                    dotBackground.setStroke(UiUtils.dpToPx(activity, 2.0f), -1996488705);
                    dot.setBackground(dotBackground);
                    LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, 18.0f), UiUtils.dpToPx(activity, 18.0f));
                    dotParams.setMargins(UiUtils.dpToPx(activity, 7.0f), 0, UiUtils.dpToPx(activity, 7.0f), 0);
                    dotRow.addView(dot, dotParams);
                }
                break;
            } case 4: {
                ProgramGuideView guideView = (ProgramGuideView) target;
                // Logos are keyed by stream id, so a second bitmap for the same id replaces the
                // first; invalidate makes the guide redraw with it.
                guideView.logos.put(((StreamItem) argument).id, (Bitmap) extra);
                guideView.invalidate();
                break;
            } case 5: {
                NativeBridge nativeBridge = (NativeBridge) target;
                nativeBridge.getClass();
                Intent playerIntent = new Intent("android.intent.action.VIEW");
                playerIntent.setDataAndType(Uri.parse((String) argument), "video/*");
                playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                String packageName = (String) extra;
                MainActivity mainActivity = nativeBridge.activity;
                // A named player package is used only if it is installed. getPackageInfo throws
                // when it is missing, and both that failure and a failed start report through
                // onPlayerMissing.
                if (packageName != null && !packageName.isEmpty()) {
                    mainActivity.getClass();
                    try {
                        mainActivity.getPackageManager().getPackageInfo(packageName, 0);
                        playerIntent.setPackage(packageName);
                        try {
                            mainActivity.startActivity(playerIntent);
                        } catch (Exception exception) {
                            mainActivity.onPlayerMissing(packageName);
                        }
                    } catch (Exception exception) {
                        mainActivity.onPlayerMissing(packageName);
                    }
                } else {
                    try {
                        // With no package chosen, the system chooser is shown instead, and any
                        // failure to start it is ignored without telling the user.
                        mainActivity.startActivity(Intent.createChooser(playerIntent, "Play with").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception exception) {
                    }
                }
                break;
            } case 6: {
                SettingsActivity activity = (SettingsActivity) target;
                activity.getClass();
                EditText editText = (EditText) argument;
                String key = editText.getText().toString().trim();
                // The keyboard is hidden before validating, so it is closed whether or not the key
                // is empty.
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                if (key.isEmpty()) {
                    activity.showToast("Enter a key first");
                } else {
                    ((AlertDialog) extra).dismiss();
                    HealthDialog callback = new HealthDialog(activity, "Checking key…");
                    // The network check runs as kind 8 on a background thread, passing the trimmed
                    // key and the progress dialog that kind 8 hands back to the main thread.
                    SecureBaseActivity.runInBackground(new DispatchTask(activity, key, callback, 8));
                }
                break;
            } case 7: {
                SettingsActivity activity = (SettingsActivity) target;
                activity.getClass();
                StringBuilder status = new StringBuilder();
                long now = System.currentTimeMillis();
                Playlist playlist = (Playlist) argument;
                // Xtream playlists are checked by calling player_api on the main server and then
                // the backup server, which is added only when it is non-blank. Other playlists
                // only open their M3U URL.
                if (playlist.isXtream()) {
                    ArrayList<String> servers = new ArrayList<>();
                    servers.add(HttpUtils.normalizeServerUrl(playlist.server));
                    String backup = playlist.backupServer;
                    if (backup != null && !backup.trim().isEmpty()) {
                        servers.add(HttpUtils.normalizeServerUrl(playlist.backupServer));
                    }
                    for (int serverIndex = 0; serverIndex < servers.size(); serverIndex++) {
                        String server = servers.get(serverIndex);
                        // Each server is timed on its own, so the reported milliseconds cover just
                        // that one request and its parsing.
                        long start = System.currentTimeMillis();
                        try {
                            okhttp3.Response response = HttpUtils.openResponse(server + "/player_api.php?username="
                                    + HttpUtils.urlEncode(playlist.username) + "&password="
                                    + HttpUtils.urlEncode(playlist.password));
                            try {
                                com.google.gson.JsonObject userInfo = com.google.gson.JsonParser.parseString(response.body().string())
                                        .getAsJsonObject().getAsJsonObject("user_info");
                                status.append(serverIndex == 0 ? "Main server" : "Backup server").append(": OK (")
                                        .append(System.currentTimeMillis() - start).append(" ms)\n");
                                status.append("   Status: ").append(PlaylistLoader.asString(userInfo.get("status")))
                                        .append("\n   Connections: ").append(PlaylistLoader.asString(userInfo.get("active_cons")))
                                        .append(" / ").append(PlaylistLoader.asString(userInfo.get("max_connections")))
                                        .append("\n");
                                // exp_date is in seconds and is multiplied by 1000 to get
                                // milliseconds for Date; a value of 0 prints "unlimited".
                                long expiry = XtreamParser.parseLongOrZero(PlaylistLoader.asString(userInfo.get("exp_date"))) * 1000L;
                                status.append("   Expires: ").append(expiry > 0L
                                        ? new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date(expiry))
                                        : "unlimited").append("\n");
                            } catch (Throwable throwable) {
                                // The response is closed on both the success path and the failure
                                // path. If closing fails after an error, that close error is
                                // attached to the original as suppressed so the first cause is
                                // kept.
                                try {
                                    response.close();
                                } catch (Throwable closeError) {
                                    throwable.addSuppressed(closeError);
                                }
                                throw throwable;
                            }
                            response.close();
                        } catch (Exception exception) {
                            // A failure adds the host and any explicit port to the report.
                            // Uri.getPort returns -1 when no port is given, so a host "h" with
                            // port 8080 shows " (h:8080)", while without a port it shows " (h)".
                            Uri uri = Uri.parse(server);
                            String host = uri.getHost();
                            int port = uri.getPort();
                            status.append(serverIndex == 0 ? "Main server" : "Backup server").append(": FAILED — ")
                                    .append(exception.getMessage());
                            String endpoint = "";
                            if (host != null) {
                                StringBuilder endpointBuilder = new StringBuilder(" (").append(host);
                                if (port > 0) endpoint = ":" + port;
                                endpoint = endpointBuilder.append(endpoint).append(")").toString();
                            }
                            status.append(endpoint).append("\n");
                            // String.valueOf turns a null message into "null", so the contains
                            // check cannot throw.
                            if (String.valueOf(exception.getMessage()).contains("HTTP 403")) {
                                status.append("   The server refused this device. Common causes: a VPN is on, the account's connection is in use, or the provider blocked this network.\n");
                            }
                        }
                    }
                } else {
                    long start = System.currentTimeMillis();
                    try {
                        okhttp3.Response response = HttpUtils.openResponse(playlist.url);
                        try {
                            // Only whether the connection opens is measured here; the playlist
                            // body is never read.
                            status.append("M3U URL: OK (").append(System.currentTimeMillis() - start).append(" ms)\n");
                        } catch (Throwable throwable) {
                            try {
                                response.close();
                            } catch (Throwable closeError) {
                                throwable.addSuppressed(closeError);
                            }
                            throw throwable;
                        }
                        response.close();
                    } catch (Exception exception) {
                        status.append("M3U URL: FAILED — ").append(exception.getMessage()).append("\n");
                    }
                }
                // The cached counts use item kinds 0, 1 and 2, reported as live, movies and
                // series, and %,d groups thousands (12345 prints as 12,345).
                status.append("\nCached: ").append(String.format(Locale.US, "%,d live · %,d movies · %,d series",
                        activity.appSession.countItems(playlist.id, 0),
                        activity.appSession.countItems(playlist.id, 1),
                        activity.appSession.countItems(playlist.id, 2)));
                if (playlist.lastRefreshed > 0L) {
                    status.append("\nLast loaded: ").append(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(playlist.lastRefreshed)));
                }
                // The report is built off the main thread and handed to TaskRunnable kind 4 along
                // with the dialog and playlist for display.
                activity.postToMain(new TaskRunnable(activity, (HealthDialog) extra, status, playlist, 4));
                break;
            } case 8: {
                String apiKey = (String) argument;
                SettingsActivity activity = (SettingsActivity) target;
                activity.getClass();
                int validationState = 0;
                try {
                    // A non-null reply from /configuration counts as a valid key (1), while a null
                    // reply or any other exception counts as invalid (-1).
                    validationState = MetadataCache.fetchTmdbJson(apiKey, "/configuration", null) != null ? 1 : -1;
                } catch (SecurityException exception) {
                    // a SecurityException leaves the state at 0
                } catch (Exception exception) {
                    validationState = -1;
                }
                activity.postToMain(new ActivityTask2(activity, (HealthDialog) extra, validationState, apiKey));
                break;
            } case 9: {
                VodActivity vodActivity = (VodActivity) target;
                // Both fields are set before refreshList is called, so the refresh runs with the
                // new catalog and item list together.
                vodActivity.catalog = (StreamCatalog) argument;
                vodActivity.allItems = (List) extra;
                vodActivity.refreshList();
                break;
            }
        }
    }
}
