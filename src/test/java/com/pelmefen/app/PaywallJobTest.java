/*
 * Builds the purchases screen and checks that it reports no active purchase, then taps Restore and
 * checks for the not-found message and that restoreInProgress has been cleared again.
 */
package com.pelmefen.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The purchases screen; the billing stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaywallJobTest {

    @Test
    public void restoreReportsThatNothingWasBought() {
        PaywallActivity a = Robolectric.buildActivity(PaywallActivity.class).setup().get();
        assertNotNull(TestEnv.view(a, "No purchase is active on this account."));
        TestEnv.click(a, "Restore purchases");
        assertNotNull(TestEnv.view(a, "No purchases found to restore."));
        assertFalse(a.restoreInProgress);
    }
}
