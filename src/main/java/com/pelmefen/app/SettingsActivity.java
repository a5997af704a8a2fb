package com.pelmefen.app;

import app.ui.DialogClickListener;
import app.ui.RowAdapter;
import app.ui.UiUtils;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.IntConsumer;

/** Settings: a grid of tiles; each opens its dialog or page through RowClickListener. */
public class SettingsActivity extends SecureBaseActivity {
    /**
     * One row per tile: {title, icon id, colour1, colour2}. The titles must match the cases of
     * RowClickListener's settings switch exactly, or the tile does nothing.
     */
    public static final Object[][] SETTINGS_ITEMS = {
        {"Playlists", 6, 0xFF00796B, 0xFF1DE9B6},
        {"Parental control", 12, 0xFFC62828, 0xFFEF5350},
        {"Hide categories", 17, 0xFF5E35B1, 0xFF8E24AA},
        {"Kids profile", 24, 0xFFFFB300, 0xFFFF8F00},
        {"Safe Switch", 11, 0xFFAD1457, 0xFFFF4081},
        {"External player", 20, 0xFF1565C0, 0xFF00E5FF},
        {"Live format TS / HLS", 19, 0xFF0277BD, 0xFF26C6DA},
        {"Exit Live channel to", 1, 0xFF283593, 0xFF5C6BC0},
        {"Subtitles", 21, 0xFF455A64, 0xFF78909C},
        {"Audio passthrough", 22, 0xFF6A1B9A, 0xFFAB47BC},
        {"Audio delay", 18, 0xFF4527A0, 0xFF7E57C2},
        {"Layout TV / Mobile", 16, 0xFF00695C, 0xFF26A69A},
        {"Time format", 18, 0xFF37474F, 0xFF607D8B},
        {"Language", 15, 0xFF1565C0, 0xFF42A5F5},
        {"Separator rows", 6, 0xFF4E342E, 0xFF8D6E63},
        {"Low-data mode", 23, 0xFF2E7D32, 0xFF66BB6A},
        {"Auto-refresh playlist", 10, 0xFF00838F, 0xFF4DD0E1},
        {"Playlist health", 25, 0xFFD84315, 0xFFFF7043},
        {"TMDB API key (optional)", 2, 0xFF01579B, 0xFF01D277},
        {"Clear history", 33, 0xFF5D4037, 0xFFA1887F},
        {"Reset to default settings", 8, 0xFF424242, 0xFF9E9E9E},
        {"Purchases", 4, 0xFFFF6D00, 0xFFFFCA28},
        {"Terms & Privacy", 26, 0xFF3949AB, 0xFF7986CB},
        {"Check update", 27, 0xFF2E7D32, 0xFF76FF03},
        {"App info", 14, 0xFF0277BD, 0xFF29B6F6}
    };

    /** The installed version name, or "?" when the package info cannot be read. */
    public static String getAppVersion(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "?";
        }
    }

    /** The device's hardware id (Settings.Secure.ANDROID_ID), or "-" when none is readable. */
    public static String getDeviceId(Context ctx) {
        String id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null || id.isEmpty() ? "-" : id;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiUtils.dpToPx(this, 40), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 40), UiUtils.dpToPx(this, 10));
        root.addView(createHeader("Settings"));
        RecyclerView grid = new RecyclerView(this, null);
        FocusLM.setup(grid, new FocusLM.Grid(this, 5));
        grid.setAdapter(new RowAdapter(this, 2));
        root.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(wrapWithOverlay(root));
    }

    /** A single-choice dialog; picking an item closes it and hands its index to onChoice. */
    public final void showChoiceDialog(String title, String[] items, int selected, IntConsumer onChoice) {
        createDialogBuilder().setTitle(title).setSingleChoiceItems(items, selected, new DialogClickListener(3, onChoice)).setNegativeButton("Cancel", null).show();
    }

    /** Called once the first tile is laid out: the remote starts on it. */
    public final void showPage(FrameLayout firstTile) {
        setPendingFocus(firstTile);
    }
}
