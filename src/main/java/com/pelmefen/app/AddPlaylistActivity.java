/*
 * Builds, in code, a form for adding a playlist or editing one, either as an Xtream server login
 * or as an M3U URL. onCreate looks up an existing playlist from the "id" extra, builds the tabs,
 * inputs and save button, and fills the fields when editing. It then calls setMode, which shows
 * one panel and wires the D-pad focus order. Clicks on the two tabs and the save button go to
 * AddPlaylistClickListener instances, and the Done key goes to an EditorActionHandler.
 * savePlaylist validates the fields of the visible panel, stores the playlist through appSession,
 * marks it active and restarts into LoadingActivity; the xtreamMode field, written by setMode,
 * decides which fields it reads.
 */
package com.pelmefen.app;

import app.ui.AddPlaylistClickListener;
import app.ui.EditorActionHandler;
import app.ui.HttpUtils;
import app.ui.Playlist;
import app.ui.UiUtils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Add / edit a playlist — Xtream login or M3U URL. */
public class AddPlaylistActivity extends SecureBaseActivity {

    /**
     * Decides which panel is visible and which branch savePlaylist takes. It starts true, so a new
     * playlist opens on the Xtream tab unless setMode changes it.
     */
    public boolean xtreamMode = true;

    public static final int DEFAULT_MODE = 0;
    public EditText nameInput, serverInput, usernameInput, passwordInput, backupServerInput, m3uUrlInput;
    public LinearLayout xtreamPanel, m3uPanel;
    public TextView xtreamTab, m3uTab, saveButton;
    /** If non-null, we are editing this playlist instead of adding a new one. */
    public Playlist editingPlaylist;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives -1, and only positive ids are looked up. A missing id, or an id
        // that getPlaylist does not resolve, leaves editingPlaylist null, and the screen acts as
        // "add".
        long editId = getIntent().getLongExtra("id", -1);
        if (editId > 0) editingPlaylist = appSession.getPlaylist(editId);
        // An edit opens in the stored playlist's own mode rather than the default Xtream mode.
        if (editingPlaylist != null) xtreamMode = editingPlaylist.isXtream();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiUtils.dp(this, 60), UiUtils.dp(this, 18), UiUtils.dp(this, 60), UiUtils.dp(this, 18));

        TextView title = UiUtils.label(this, editingPlaylist != null ? "Edit playlist" : "Add playlist", 26, 0xFFFFFFFF, true);
        root.addView(title);

        TextView legal = UiUtils.label(this,
                "Enter the login from your own IPTV provider. Amore Player is a player only. We do not provide, sell or host any channels, playlists, portals, links or content; users must obtain their own legal playlist.",
                13.0f, 0xCCFFFFFF, false);
        legal.setPadding(0, UiUtils.dp(this, 4), 0, UiUtils.dp(this, 12));
        root.addView(legal);

        LinearLayout tabs = new LinearLayout(this);
        xtreamTab = UiUtils.gradientButton(this, "Xtream Codes", 1, 0xFF1E88E5, 0xFF00E5FF);
        m3uTab = UiUtils.gradientButton(this, "M3U URL", 6, 0xFF00897B, 0xFF26C6DA);
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(UiUtils.dp(this, 210), UiUtils.dp(this, 48));
        tabLp.setMargins(0, 0, UiUtils.dp(this, 14), 0);
        tabs.addView(xtreamTab, tabLp); tabs.addView(m3uTab, new LinearLayout.LayoutParams(tabLp));
        root.addView(tabs);

        // Codes 0 and 1 separate the two tabs; the save button uses code 2 with the same listener
        // class.
        xtreamTab.setOnClickListener(new AddPlaylistClickListener(this, 0));
        m3uTab.setOnClickListener(new AddPlaylistClickListener(this, 1));

        nameInput = UiUtils.input(this, "Playlist name (e.g. My IPTV)", EditorInfo.IME_ACTION_NEXT);
        serverInput = UiUtils.input(this, "Server URL  (http://example.com:8080)", EditorInfo.IME_ACTION_NEXT); serverInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        usernameInput = UiUtils.input(this, "Username", EditorInfo.IME_ACTION_NEXT); usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        passwordInput = UiUtils.input(this, "Password", EditorInfo.IME_ACTION_NEXT); passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        backupServerInput = UiUtils.input(this, "Backup server URL (optional)", EditorInfo.IME_ACTION_DONE); backupServerInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        m3uUrlInput = UiUtils.input(this, "M3U / M3U8 URL  (http://…/get.php?…&type=m3u_plus)", EditorInfo.IME_ACTION_DONE); m3uUrlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        EditText[] fields = { nameInput, serverInput, usernameInput, passwordInput, backupServerInput, m3uUrlInput };
        // Generated ids are required because setMode links the focus chain by view id. This must
        // run before setMode is called at the end of onCreate.
        for (EditText editText : fields) editText.setId(View.generateViewId());
        ScrollView formScroll = new ScrollView(this);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        formScroll.addView(form);
        form.addView(wrapInFrame(nameInput)); // row 0 — Down → first Xtream/M3U panel field

        xtreamPanel = new LinearLayout(this); xtreamPanel.setOrientation(LinearLayout.VERTICAL);
        // Both panels are always in the layout; setMode sets one to GONE, so the hidden panel
        // takes no space and its fields cannot take focus.
        for (EditText field : new EditText[]{ serverInput, usernameInput, passwordInput, backupServerInput }) xtreamPanel.addView(wrapInFrame(field));
        m3uPanel = new LinearLayout(this); m3uPanel.setOrientation(LinearLayout.VERTICAL);
        m3uPanel.addView(wrapInFrame(m3uUrlInput));
        form.addView(xtreamPanel); form.addView(m3uPanel);

        saveButton = UiUtils.gradientButton(this, editingPlaylist != null ? "Save playlist" : "Add playlist", 32, 0xFFE91E63, 0xFFFF7A18);
        saveButton.setTextSize(19); saveButton.setId(View.generateViewId());
        LinearLayout.LayoutParams saveLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiUtils.dp(this, 62)); saveLp.setMargins(0, UiUtils.dp(this, 14), 0, UiUtils.dp(this, 10));
        form.addView(saveButton, saveLp);
        saveButton.setOnClickListener(new AddPlaylistClickListener(this, 2));
        // Only the last field of each panel, which uses IME_ACTION_DONE, gets this handler; the
        // other fields use NEXT and just move focus.
        EditorActionHandler submitFormOnDone = new EditorActionHandler(0, this);
        backupServerInput.setOnEditorActionListener(submitFormOnDone);
        m3uUrlInput.setOnEditorActionListener(submitFormOnDone);

        // Height 0 with weight 1 gives the scrolling form all the height left under the title, the
        // notice and the tabs.
        root.addView(formScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(wrapWithOverlay(root));
        // Runs after every view exists. Both panels are filled, so switching tabs during an edit
        // still shows the other mode's stored values.
        if (editingPlaylist != null) {
            nameInput.setText(editingPlaylist.name);
            serverInput.setText(editingPlaylist.server); usernameInput.setText(editingPlaylist.username);
            passwordInput.setText(editingPlaylist.password); backupServerInput.setText(editingPlaylist.backupServer); m3uUrlInput.setText(editingPlaylist.url);
        }
        // Must come last, because setMode reads the ids of every input and of saveButton. Initial
        // focus lands on the tab of the active mode.
        setMode(xtreamMode); setPendingFocus(xtreamMode ? xtreamTab : m3uTab);
    }

    // ---- Form ----
    public final FrameLayout wrapInFrame(EditText editText) { FrameLayout frame = new FrameLayout(this); frame.setPadding(0, UiUtils.dp(this, 6), 0, UiUtils.dp(this, 6)); frame.addView(editText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiUtils.dp(this, 56))); return frame; }

    /**
     * Reuses the edited object so its id carries through appSession.savePlaylist; otherwise a
     * fresh Playlist is created. Any validation failure shows a toast, focuses the offending field
     * and returns before anything is stored.
     */
    public final void savePlaylist() {
        Playlist playlist = editingPlaylist != null ? editingPlaylist : new Playlist();
        String name = nameInput.getText().toString().trim();
        if (xtreamMode) {
            String server = serverInput.getText().toString().trim(), username = usernameInput.getText().toString().trim(), password = passwordInput.getText().toString().trim();
            if (server.contains("username=") && server.contains("password=")) {
                try {
                    Uri uri = Uri.parse(server.matches("(?i)^https?://.*") ? server : "http://" + server);
                    // getQueryParameter can return null, which is why the check below tests for
                    // null as well as empty.
                    if (username.isEmpty()) username = uri.getQueryParameter("username"); if (password.isEmpty()) password = uri.getQueryParameter("password");
                } catch (Exception ignored) {}
            }
            // The emptiness check below runs on this normalized value, not on the raw input.
            server = HttpUtils.normalizeServerUrl(server);
            // Focus goes to the first missing value, in the order server, username, password.
            if (server.isEmpty() || username == null || username.isEmpty() || password == null || password.isEmpty()) {
                showToast("Please enter the server, username and password");
                (server.isEmpty() ? serverInput : username == null || username.isEmpty() ? usernameInput : passwordInput).requestFocus(); return;
            }
            // The backup server is optional, so it is normalized but never validated.
            playlist.type = "xtream"; playlist.server = server; playlist.username = username; playlist.password = password; playlist.backupServer = HttpUtils.normalizeServerUrl(backupServerInput.getText().toString());
            // An empty name falls back to the server's host. If getHost returns null, the name
            // later becomes "Playlist".
            if (name.isEmpty()) name = Uri.parse(server).getHost();
        } else {
            String url = m3uUrlInput.getText().toString().trim();
            if (!url.matches("(?i)^https?://.+")) { showToast("Please enter a valid http(s) M3U URL"); m3uUrlInput.requestFocus(); return; }
            // Only type and url are set, so an edited playlist keeps its old Xtream fields while
            // its type is "m3u".
            playlist.type = "m3u"; playlist.url = url; if (name.isEmpty()) name = Uri.parse(url).getHost();
        }
        // lastRefreshed is reset to 0 on every save, edits included. The active id is written after
        // savePlaylist, so it uses playlist.id as it stands after saving.
        playlist.name = name != null ? name : "Playlist"; playlist.lastRefreshed = 0; appSession.savePlaylist(playlist);
        prefs.edit().putLong("active", playlist.id).apply();
        // NEW_TASK with CLEAR_TASK leaves LoadingActivity alone in a new task, and finish closes
        // this form too. Back therefore cannot return to the form.
        startActivity(new Intent(this, LoadingActivity.class).putExtra("pid", playlist.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)); finish();
    }

    /**
     * Besides switching panel visibility and dimming the inactive tab to 0.6 alpha, this rebuilds
     * the D-pad chain for the visible panel. Down runs from name to that panel's fields and on to
     * save, and Up from save returns to the panel's last field.
     */
    public final void setMode(boolean xtream) {
        xtreamMode = xtream; xtreamPanel.setVisibility(xtream ? View.VISIBLE : View.GONE); m3uPanel.setVisibility(xtream ? View.GONE : View.VISIBLE);
        xtreamTab.setActivated(xtream); m3uTab.setActivated(!xtream); xtreamTab.setAlpha(xtream ? 1f : 0.6f); m3uTab.setAlpha(xtream ? 0.6f : 1f);
        // Forward mirrors Down here, so keyboard Next and D-pad Down both take the same path out
        // of the name field.
        nameInput.setNextFocusDownId((xtream ? serverInput : m3uUrlInput).getId()); nameInput.setNextFocusForwardId(nameInput.getNextFocusDownId());
        serverInput.setNextFocusDownId(usernameInput.getId()); usernameInput.setNextFocusDownId(passwordInput.getId()); passwordInput.setNextFocusDownId(backupServerInput.getId()); backupServerInput.setNextFocusDownId(saveButton.getId()); m3uUrlInput.setNextFocusDownId(saveButton.getId());
        serverInput.setNextFocusForwardId(usernameInput.getId()); usernameInput.setNextFocusForwardId(passwordInput.getId()); passwordInput.setNextFocusForwardId(backupServerInput.getId()); saveButton.setNextFocusUpId((xtream ? backupServerInput : m3uUrlInput).getId());
    }
}
