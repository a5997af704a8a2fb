/*
 * Shows the terms with Accept and Decline, or with just Close when opened with "view". It can also
 * show the TV / Mobile layout choice. If the terms are already in prefs as accepted and this is
 * not a read-only view, onCreate skips the text and shows the layout choice straight away.
 * StartActivity sends the user here while "terms" is false or no "layout" is saved. All buttons
 * are built by addButton and share one TermsClickListener class that tells them apart by variant
 * number: 0–1 for layout, 2–4 for the terms.
 */
package com.pelmefen.app;

import app.ui.FocusChangeHandler;
import app.ui.TermsClickListener;
import app.ui.UiUtils;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** Terms and privacy: Accept or Decline, then the TV / Mobile layout choice. Read-only with "view". */
public class TermsActivity extends SecureBaseActivity {
    public static final int NONE = 0;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In read-only mode the accepted flag is ignored, so the full text is always shown.
        boolean view = getIntent().getBooleanExtra("view", false);
        // Terms accepted earlier but no layout chosen yet: only the usage choice is left.
        if (!view && prefs.getBoolean("terms", false)) {
            showUsageChoice();
            return;
        }
        String terms = "Amore Player is a media player only. We do not provide, sell or host any channels, playlists, portals, links or content; "
            + "users must obtain their own legal playlist from their own provider and are responsible for what they play with it.\n\n"
            + "Playlists, favourites, watch history, recordings and settings are stored on this device.\n\n"
            + "To manage the device and its subscription, the app registers with our server, sending the platform, the device model "
            + "and a random install ID. The server returns a device ID and key, the plan and its expiry, and the playlists you added "
            + "on the management page. Actor names are looked up through the same server.\n\n"
            + "Playback connects directly to the servers in your playlist. Actor photos and biographies come from Wikipedia, Wikidata "
            + "and Wikimedia Commons; with your own TMDB key, details also come from TMDB.\n\n"
            + "The app is provided as is, without warranty of any kind. Use it only in line with the laws of your country.";
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(UiUtils.dpToPx(this, 60), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 60), UiUtils.dpToPx(this, 18));
        root.addView(UiUtils.createTextView(this, "Terms & Privacy", 26, 0xFFFFFFFF, true));
        ScrollView scroll = new ScrollView(this);
        // The scroll view must be focusable, or a remote could not reach it to scroll the text.
        scroll.setFocusable(true);
        scroll.setPadding(UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 14), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 14));
        // 0x55000000 is a translucent black panel behind the text.
        scroll.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 14), 0x55000000));
        scroll.setOnFocusChangeListener(new FocusChangeHandler(this, scroll, 3));
        scroll.addView(UiUtils.createTextView(this, terms, 15, 0xDDFFFFFF, false));
        // A height of 0 with weight 1 gives the text all the height left over, which keeps the
        // buttons visible at the bottom.
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
        scrollLp.setMargins(0, UiUtils.dpToPx(this, 12), 0, UiUtils.dpToPx(this, 12));
        root.addView(scroll, scrollLp);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        // Variant 2 closes, 3 accepts and 4 (the default case) declines.
        TextView first;
        if (view) {
            first = addButton(buttons, "Close", 11, 0xFF455A64, 0xFF78909C, 2);
        } else {
            first = addButton(buttons, "Accept", 32, 0xFFE91E63, 0xFFFF7A18, 3);
            addButton(buttons, "Decline", 11, 0xFFC62828, 0xFFEF5350, 4);
        }
        root.addView(buttons);
        setContentView(wrapWithOverlay(root));
        // Focus starts on Close or Accept, never on Decline.
        setPendingFocus(first);
    }

    /**
     * Builds a 210 × 52 dp button with 8 dp side margins and its listener. It returns the button
     * so the caller can give it focus.
     */
    final TextView addButton(LinearLayout row, String text, int icon, int c1, int c2, int variant) {
        TextView button = UiUtils.createButton(this, text, icon, c1, c2);
        button.setOnClickListener(new TermsClickListener(this, variant));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 210), UiUtils.dpToPx(this, 52));
        lp.setMargins(UiUtils.dpToPx(this, 8), 0, UiUtils.dpToPx(this, 8), 0);
        row.addView(button, lp);
        return button;
    }

    /** Replaces the terms with the TV / Mobile layout choice (variants 0 and 1). */
    public final void showUsageChoice() {
        // setContentView replaces whatever the activity showed before with this screen.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView title = UiUtils.createTextView(this, "How will you use Amore Player?", 26, 0xFFFFFFFF, true);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        TextView hint = UiUtils.createTextView(this, "TV is made for a remote control, Mobile for a touch screen. You can change it later in Settings.", 14, 0xCCFFFFFF, false);
        hint.setGravity(Gravity.CENTER);
        hint.setPadding(0, UiUtils.dpToPx(this, 6), 0, UiUtils.dpToPx(this, 18));
        root.addView(hint);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        TextView tv = addButton(buttons, "TV", 1, 0xFF1565C0, 0xFF00E5FF, 0);
        addButton(buttons, "Mobile", 16, 0xFF7B1FA2, 0xFFFF4081, 1);
        root.addView(buttons);
        setContentView(wrapWithOverlay(root));
        // The remote starts on TV, the first choice.
        setPendingFocus(tv);
    }
}
