/*
 * Drives the settings screen through the parental-control flow under Robolectric. A PIN prompt
 * guards the menu. The menu then changes the PIN or locks categories, and the tests read the
 * results back from preferences and from the live StreamCatalog. The helpers parental and newPin
 * chain the dialogs in a fixed order: tile, PIN prompt, menu item, then the edit dialog. The last
 * test shows that when a "pinHash" preference is present, the PIN it was built from is accepted
 * and the plain "pin" value is refused.
 */
package com.pelmefen.app;

import static com.pelmefen.app.TestEnv.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import app.ui.AppState;
import app.ui.LicenceSync;
import app.ui.Playlist;
import app.ui.StreamCatalog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The parental PIN, locked categories and the PIN rule. */
@RunWith(RobolectricTestRunner.class)
public class ParentalTest {

    /** Opens "Parental control" with pin and picks entry item of its menu. */
    static void parental(SettingsActivity a, String pin, int item) {
        // The tile opens the PIN prompt first, and the menu appears only after a correct PIN, so
        // the click below lands on the menu dialog.
        TestEnv.tile(a, "Parental control");
        TestEnv.enterPin(pin);
        shadowOf(dialog()).clickOnItem(item);
    }

    /**
     * Types into the first EditText of whichever dialog is on top, which must already be the
     * change-PIN dialog from menu item 0, and confirms it.
     */
    static void newPin(String pin) {
        TestEnv.find(dialog().getWindow().getDecorView(), EditText.class, null).setText(pin);
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void changePinThenLockACategoryWithTheNewPin() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        SettingsActivity a = TestEnv.settings();
        // On a fresh state "0000" opens the menu, so it is the PIN used when none has been stored.
        parental(a, "0000", 0);
        newPin("4321");
        assertEquals("4321", TestEnv.prefs().getString("pin", null));

        // Reopening with "4321" proves that the prompt checks the newly stored value. Item 1 opens
        // the locked-categories list, whose title is awaited because it may fill in later.
        parental(a, "4321", 1);
        TestEnv.await(() -> "Locked categories".equals(shadowOf(dialog()).getTitle().toString()));
        // In this playlist row 1 is the category with id "2", so after confirming only "2" is
        // locked and "1" stays open.
        shadowOf(dialog()).clickOnItem(1);
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
        StreamCatalog live = StreamCatalog.getInstance(a, p.id, 0, false);
        assertTrue(live.categoriesById.get("2").locked);
        assertFalse(live.categoriesById.get("1").locked);
        // A channel in a locked category is refused by canPlayChannel.
        assertFalse(AppState.canPlayChannel(live, "2"));
    }

    @Test
    public void aHiddenCategoryKeepsItsLock() throws Exception {
        Playlist p = TestEnv.loadedPlaylist();
        SettingsActivity a = TestEnv.settings();
        // Item 0 of this tile's menu opens the "Hidden categories" list.
        TestEnv.tile(a, "Hide categories");
        shadowOf(dialog()).clickOnItem(0);
        TestEnv.await(() -> "Hidden categories".equals(String.valueOf(shadowOf(dialog()).getTitle())));
        // Row 2 is category "3", which is already locked in this playlist; hiding it must leave
        // that lock set.
        shadowOf(dialog()).clickOnItem(2);
        TestEnv.press(AlertDialog.BUTTON_POSITIVE);
        StreamCatalog live = StreamCatalog.getInstance(a, p.id, 0, false);
        assertTrue(live.categoriesById.get("3").hidden);
        assertTrue(live.categoriesById.get("3").locked);
        assertFalse(live.categoriesById.get("1").hidden);
    }

    @Test
    public void wrongPinKeepsTheMenuClosedAndABadNewPinIsRefused() {
        TestEnv.acceptTerms();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "Parental control");
        // A wrong PIN only shows a toast and keeps the same prompt open, so the next enterPin goes
        // into that dialog.
        TestEnv.enterPin("1234");
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertTrue(a.pinDialog.isShowing());

        TestEnv.enterPin("0000");
        shadowOf(dialog()).clickOnItem(0);
        // "12a" breaks the 4–8 digit rule in two ways, by its letter and by its length. The
        // refusal leaves the stored PIN as it was, read with a "0000" default so an unset value
        // also passes.
        newPin("12a");
        assertEquals("PIN must be 4–8 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("0000", TestEnv.prefs().getString("pin", "0000"));
    }

    @Test
    public void theServerPinHashWinsOverThePlainPin() {
        TestEnv.acceptTerms();
        // The hash input joins a prefix, the device id and the PIN with "|". The plain pin "1111"
        // differs from the hashed "2468", so the two can be told apart.
        TestEnv.prefs().edit().putBoolean("kids", true).putString("pin", "1111").putString("deviceId", "dev-7")
                .putString("pinHash", LicenceSync.sha256Hex("pin|dev-7|2468")).apply();
        SettingsActivity a = TestEnv.settings();
        TestEnv.tile(a, "Kids profile");
        // With a hash present "1111" is refused and kids stays on. Only "2468", which matches the
        // hash, turns the profile off.
        TestEnv.enterPin("1111");
        assertTrue(TestEnv.prefs().getBoolean("kids", false));
        TestEnv.enterPin("2468");
        assertEquals("Kids profile OFF", ShadowToast.getTextOfLatestToast());
        assertFalse(TestEnv.prefs().getBoolean("kids", true));
    }
}
