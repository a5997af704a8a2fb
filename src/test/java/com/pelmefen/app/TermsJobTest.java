/*
 * Drives the terms screen in Robolectric and reads the outcome from the shared preferences and the
 * view tree that TestEnv exposes. Each test starts from TestEnv.fresh(), so no database or static
 * state from an earlier test carries over. Where a test needs an earlier step already done, it
 * writes that step's preference directly before building the activity.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui.AppState;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Terms, then the TV / Mobile layout choice. */
@RunWith(RobolectricTestRunner.class)
public class TermsJobTest {

    @Before
    public void setUp() {
        TestEnv.fresh();
    }

    @Test
    public void acceptThenMobileStoresBothAndMovesOnToActivation() {
        TermsActivity a = Robolectric.buildActivity(TermsActivity.class).setup().get();
        // Empties the started-activity queue, so the final assertion sees only what the Accept and
        // Mobile clicks start.
        TestEnv.started();
        TestEnv.click(a, "Accept");
        assertTrue(TestEnv.prefs().getBoolean("terms", false));
        // Once the terms are accepted, Accept is gone from the same activity, so the next click
        // finds the layout buttons there.
        assertNull(TestEnv.view(a, "Accept"));
        TestEnv.click(a, "Mobile");
        assertEquals("mobile", TestEnv.prefs().getString("layout", null));
        assertFalse(AppState.isTvDevice(a));
        // No playlist and no registered device yet: activation comes next.
        assertEquals(List.of(ActivationActivity.class.getName()), TestEnv.started());
    }

    @Test
    public void acceptedTermsWithoutLayoutOpenOnTheChoiceButSettingsShowsTheTerms() {
        // Terms already accepted but no "layout" key, so the screen must open straight on the
        // layout choice.
        TestEnv.prefs().edit().putBoolean("terms", true).apply();
        TermsActivity first = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertNotNull(TestEnv.view(first, "TV"));
        assertNull(TestEnv.view(first, "Accept"));
        // Read-only from Settings: the terms with Close only.
        TermsActivity view = Robolectric.buildActivity(TermsActivity.class, new Intent().putExtra("view", true)).setup().get();
        assertNotNull(TestEnv.view(view, "Close"));
        assertNull(TestEnv.view(view, "TV"));
        assertNull(TestEnv.view(view, "Decline"));
    }
}
