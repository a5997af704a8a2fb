/*
 * Tests favourites and search on SearchActivity against the loaded playlist. open builds the
 * screen from an intent carrying "fav" and "tab", and type sets the query and then advances the
 * main looper 400 ms so the delayed search runs. Tabs are numbered 0 live, 1 movies and 2 series,
 * as the extras and asserts show. Each test starts and ends with a fresh environment because
 * favourites and their cache are static state shared across the JVM.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import app.ui.AppSession;
import app.ui.Playlist;
import app.ui.StreamItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Favourites (toggle on the detail screen, list, remove) and search (query, tabs, plays). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobTest {
    Playlist p;

    @Before
    public void setUp() throws Exception {
        TestEnv.fresh();
        p = TestEnv.loadedPlaylist();
    }

    static SearchActivity open(Intent i) {
        // setClass points any intent at SearchActivity, including one taken from lastStarted.
        return Robolectric.buildActivity(SearchActivity.class, i.setClass(TestEnv.ctx(), SearchActivity.class)).setup().get();
    }

    static void type(SearchActivity s, String q) {
        s.searchInput.setText(q);
        // Moving looper time forward runs search work posted with a delay after the text change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Leaves no database, unlock or TMDB key behind for the next test in this JVM. */
    @After
    public void tearDown() {
        TestEnv.fresh();
    }

    @Test
    public void favouriteFromDetailIsListedAndRemovedFromTheList() throws Exception {
        // Opens the detail screen for kind 1 and item 1003; the button label flips as soon as it
        // is tapped.
        DetailActivity d = DetailJobTest.open(1, 1003);
        TestEnv.click(d.getWindow().getDecorView(), "Favourite");
        assertEquals("Unfavourite", d.favouriteButton.getText().toString());
        SearchActivity s = open(new Intent().putExtra("fav", true).putExtra("tab", 1));
        assertEquals(1, s.resultsList.getAdapter().getItemCount());
        // This row click removes the favourite, and performSearch reloads the list to prove it is
        // gone.
        TestEnv.clickRow(s.resultsList, 0, true);
        s.performSearch();
        assertEquals(0, s.resultsList.getAdapter().getItemCount());
        // Both toggles reached the database, not only the in-memory cache.
        AppSession.writeExecutor.submit(() -> { }).get();
        // With favCache cleared, isFavorite and getFavorites can only answer from the database.
        AppSession.favCache.clear();
        assertFalse(AppSession.getInstance(TestEnv.ctx()).isFavorite(1, p.id, 1003));
        assertTrue(AppSession.getInstance(TestEnv.ctx()).getFavorites(p.id, 1).isEmpty());
    }

    @Test
    public void queryFindsTitlesPerTabAndOpensOrPlaysThem() throws Exception {
        // The SEARCH key on the series grid opens search on the Series tab.
        VodActivity vod = Robolectric.buildActivity(VodActivity.class, new Intent(TestEnv.ctx(), VodActivity.class).putExtra("kind", 2)).setup().get();
        // An ACTION_UP alone is enough for the SEARCH key on the series grid to start search on
        // tab 2.
        vod.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SEARCH));
        SearchActivity s = open(TestEnv.lastStarted(SearchActivity.class));
        assertEquals(2, s.tab);
        type(s, "harbor");
        // "harbor" matches one series; the Live TV tab finds nothing for it, so each tab reruns
        // the query for its own kind.
        assertEquals(1, s.resultsList.getAdapter().getItemCount());
        TestEnv.click(s.getWindow().getDecorView(), "Live TV");
        assertEquals(0, s.resultsList.getAdapter().getItemCount());
        TestEnv.click(s.getWindow().getDecorView(), "Series");
        TestEnv.clickRow(s.resultsList, 0, false);
        Intent detail = TestEnv.lastStarted(DetailActivity.class);
        assertEquals(2, detail.getIntExtra("kind", 0));
        // A series hit opens DetailActivity with kind 2 and sid 501, rather than the player.
        assertEquals(501, detail.getLongExtra("sid", 0));

        TestEnv.click(s.getWindow().getDecorView(), "Live TV");
        // Upper-case "NEWS" still finds Metro News HD, so matching ignores case.
        type(s, "NEWS");
        assertEquals(1, s.resultsList.getAdapter().getItemCount());
        TestEnv.clickRow(s.resultsList, 0, false);
        Intent live = TestEnv.lastStarted(PlayerActivity.class);
        assertEquals("live", live.getStringExtra("mode"));
        assertEquals(101, live.getLongExtra("sid", 0));
        // A live hit starts the player in live mode on channel 101 with the "all" category.
        assertEquals("all", live.getStringExtra("cat"));
    }

    @Test
    public void lockedChannelIsNotFound() throws Exception {
        SearchActivity s = open(new Intent().putExtra("tab", 0));
        // The query matches the name of a channel in a locked category, and no result is shown.
        type(s, "late night");
        assertEquals(0, s.resultsList.getAdapter().getItemCount());
    }
}
