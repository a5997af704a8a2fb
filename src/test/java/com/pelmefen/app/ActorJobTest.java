/*
 * Checks ActorActivity, opened either from a cast card on DetailActivity or from a hand-built
 * intent, against the app server and the loaded playlist that setUp prepares. open() waits until
 * the activity reports its playlist loaded. Each test then waits on the view it checks, because
 * person data and filmography arrive after that. tearDown repeats TestEnv.fresh() so state left in
 * this JVM does not reach later tests.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import app.ui.StreamItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The actor page from a cast card, with the app server's person data and the playlist's titles. */
@RunWith(RobolectricTestRunner.class)
public class ActorJobTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.fresh();
        TestEnv.loadedPlaylist();
        TestEnv.useAppServer();
    }

    static ActorActivity open(Intent i) throws Exception {
        ActorActivity a = Robolectric.buildActivity(ActorActivity.class, i).setup().get();
        TestEnv.await(() -> a.playlistLoaded);
        return a;
    }

    /** Leaves no database, unlock or TMDB key behind for the next test in this JVM. */
    @After
    public void tearDown() {
        TestEnv.fresh();
    }

    @Test
    public void castCardOpensActorPageWithBiographyAndPlaylistTitles() throws Exception {
        // A cast card on a non-adult title opens the page with a biography and two playlist
        // matches. A click on filmography row 1 opens the detail page for stream 1003.
        DetailActivity d = DetailJobTest.open(1, 1001);
        TestEnv.await(() -> TestEnv.find(d.castRow, android.widget.TextView.class, "Mara Ellison") != null);
        TestEnv.click(d.castRow, "Mara Ellison");
        Intent i = TestEnv.lastStarted(ActorActivity.class);
        assertFalse(i.getBooleanExtra("adult", true));
        ActorActivity a = open(i);
        TestEnv.await(() -> a.bioView.getVisibility() == View.VISIBLE && a.matchItems.size() == 2);
        assertEquals("Mara Ellison is a stage and screen actor known for quiet dramas.", a.bioView.getText().toString());
        assertEquals("Actor · born 2 May 1984", a.roleView.getText().toString());
        assertEquals("Paper Moonrise", ((StreamItem) a.matchItems.get(1)).name);
        TestEnv.clickRow(a.filmographyList, 1, false);
        assertEquals(1003, TestEnv.lastStarted(DetailActivity.class).getLongExtra("sid", 0));
    }

    @Test
    public void castNameInAnotherScriptGetsTheServersEnglishNameOnBothScreens() throws Exception {
        // For a cast name in Cyrillic, the intent carries both the original and the server's
        // English form under "en", and the page heading shows the English one.
        DetailActivity d = DetailJobTest.open(1, 1004);
        TestEnv.await(() -> TestEnv.find(d.castRow, android.widget.TextView.class, "Darya Belova") != null);
        TestEnv.click(d.castRow, "Darya Belova");
        Intent i = TestEnv.lastStarted(ActorActivity.class);
        assertEquals("Дарья Белова", i.getStringExtra("name"));
        assertEquals("Darya Belova", i.getStringExtra("en"));
        ActorActivity a = open(i);
        TestEnv.await(() -> a.bioView.getVisibility() == View.VISIBLE);
        assertEquals("Darya Belova", a.nameView.getText().toString());
        assertEquals("Darya Belova is known for the series Harbor Division.", a.bioView.getText().toString());
    }

    @Test
    public void unreachableServerShowsRetryThatLoadsThePerson() throws Exception {
        String base = TestEnv.prefs().getString("apiBase", "");
        // Port 1 on loopback makes the first load fail and shows the error view. The saved base is
        // restored before the retry click, which must then load the person and hide that view.
        TestEnv.prefs().edit().putString("apiBase", "http://127.0.0.1:1").apply();
        ActorActivity a = open(new Intent(TestEnv.ctx(), ActorActivity.class).putExtra("name", "Mara Ellison"));
        TestEnv.await(() -> a.filmographyError.getVisibility() == View.VISIBLE);
        TestEnv.prefs().edit().putString("apiBase", base).apply();
        a.filmographyError.performClick();
        TestEnv.await(() -> a.bioView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.filmographyError.getVisibility());
    }

    @Test
    public void adultTitleLooksNobodyUp() throws Exception {
        // With the adult extra, loadState stays 0, the biography stays hidden and the role line is
        // the bare "Actor".
        ActorActivity a = open(new Intent(TestEnv.ctx(), ActorActivity.class).putExtra("name", "Mara Ellison").putExtra("adult", true));
        assertEquals(0, a.loadState);
        assertEquals(View.GONE, a.bioView.getVisibility());
        assertEquals("Actor", a.roleView.getText().toString());
    }

    @Test
    public void withATmdbKeyTheTmdbPersonIsMergedIn() throws Exception {
        // A TMDB key adds a second source. The wait includes pendingLoads reaching zero so both
        // loads end before the credit and about labels are checked for TMDB.
        TestEnv.tmdb("demo-key");
        ActorActivity a = open(new Intent(TestEnv.ctx(), ActorActivity.class).putExtra("name", "Tomas Reyes"));
        TestEnv.await(() -> a.pendingLoads <= 0 && a.bioView.getVisibility() == View.VISIBLE);
        assertTrue(a.creditView.getText().toString(), a.creditView.getText().toString().contains("Data: TMDB"));
        assertEquals("About · TMDB", a.aboutLabel.getText().toString());
    }
}
