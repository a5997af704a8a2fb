package com.pelmefen.app;

import app.ui.AppSession;
import app.ui.AppState;
import app.ui.LicenceSync;
import app.ui.Playlist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

/** Launcher: shows nothing itself and sends the user on to the screen the app's state calls for. */
public class StartActivity extends SecureBaseActivity {

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeToNextScreen(this);
    }

    /**
     * Starts the next screen and finishes the caller. The order is: terms and layout, the renewal
     * of an expired subscription, then a playlist, then the active playlist's load, then Home.
     */
    public static void routeToNextScreen(Activity a) {
        SharedPreferences prefs = AppState.getPrefs(a);
        Intent next;
        if (!prefs.getBoolean("terms", false) || prefs.getString("layout", null) == null) {
            next = new Intent(a, TermsActivity.class);
        } else if (LicenceSync.isExpired(a)) {
            next = new Intent(a, ActivationActivity.class).putExtra("renew", true);
        } else {
            Playlist active = AppState.getActivePlaylist(a);
            if (active == null) {
                if (!AppSession.getInstance(a).getPlaylists().isEmpty()) {
                    // Playlists exist but none is active: the user picks one.
                    next = new Intent(a, PlaylistsActivity.class);
                } else if (!LicenceSync.hasCredentials(a)) {
                    // A device not yet registered goes to activation, where it registers and can
                    // receive the playlists of its account.
                    next = new Intent(a, ActivationActivity.class).putExtra("auto", true);
                } else {
                    next = new Intent(a, AddPlaylistActivity.class).putExtra("first", true);
                }
            } else if (active.lastRefreshed == 0) {
                // A lastRefreshed of 0 marks a playlist that has never been loaded.
                next = new Intent(a, LoadingActivity.class).putExtra("pid", active.id);
            } else {
                next = new Intent(a, HomeActivity.class);
            }
        }
        a.startActivity(next);
        a.finish();
    }

    /** Starts over from the launcher in a fresh task, as after a playlist switch or delete. */
    public static void launch(Activity a) {
        a.startActivity(new Intent(a, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        a.finish();
    }
}
