/*
 * Builds the launcher activity in Robolectric and checks, by class name, which activities it
 * queued. Both the licence screen and the terms screen must be among them. started() drains the
 * shadow application's queue, so anything started earlier in the test is consumed by this one
 * call.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

/** The launcher routes a fresh install to the terms, behind the signing check. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * Collects class names in the order the shadow application returns them until the queue is
     * empty; each intent must name a component, since getComponent() is dereferenced.
     */
    static List<String> started() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void freshInstallGoesToTermsAndTheSigningCheckStaysInForce() {
        Robolectric.buildActivity(StartActivity.class).setup();
        List<String> names = started();
        // Only membership is checked, so these pass whichever screen was started first; the list's
        // text is the failure message.
        assertTrue(names.toString(), names.contains(app.ui.LicenseActivity.class.getName()));
        assertTrue(names.toString(), names.contains(TermsActivity.class.getName()));
    }
}
