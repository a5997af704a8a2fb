/*
 * Shows whether this account has Premium and offers two buttons: "Restore purchases" and "Close".
 * onCreate builds a centred column with a title, a status line and a button row, then focuses the
 * restore button. The status line asks billing.isPaid() once, while the screen is built. Both
 * buttons get a PaywallClickListener that holds this activity and an action number. The billing
 * client, the restore flag and statusText are public fields, so code that holds the activity can
 * reach them.
 */
package com.pelmefen.app;

import app.ui.PaywallClickListener;
import app.ui.UiUtils;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import stubs.billing.BillingClient;

/** Purchases: the purchase status, "Restore purchases" (0) and Close (1). */
public class PaywallActivity extends SecureBaseActivity {
    public static final int DEFAULT_FLAGS = 0;
    public final BillingClient billing = new BillingClient();
    /** Set while a restore runs, so repeated taps start no second one. */
    public boolean restoreInProgress;
    public TextView statusText;

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(UiUtils.dpToPx(this, 60), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 60), UiUtils.dpToPx(this, 18));
        TextView title = UiUtils.createTextView(this, "Purchases", 26, 0xFFFFFFFF, true);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        // The text is chosen once, here; the line only changes later if other code sets
        // statusText.
        statusText = UiUtils.createTextView(this, billing.isPaid() ? "Premium is active on this account." : "No purchase is active on this account.", 16, 0xDDFFFFFF, false);
        statusText.setGravity(Gravity.CENTER);
        statusText.setPadding(0, UiUtils.dpToPx(this, 10), 0, UiUtils.dpToPx(this, 18));
        root.addView(statusText);
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        TextView restore = UiUtils.createButton(this, "Restore purchases", 10, 0xFF2E7D32, 0xFF66BB6A);
        restore.setOnClickListener(new PaywallClickListener(this, 0));
        TextView close = UiUtils.createButton(this, "Close", 11, 0xFF455A64, 0xFF78909C);
        close.setOnClickListener(new PaywallClickListener(this, 1));
        // Both buttons get the same 230 × 52 dp size and 8 dp side margins. Each one gets its own
        // LayoutParams object because a view keeps the params it is added with.
        for (TextView button : new TextView[]{restore, close}) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 230), UiUtils.dpToPx(this, 52));
            params.setMargins(UiUtils.dpToPx(this, 8), 0, UiUtils.dpToPx(this, 8), 0);
            buttons.addView(button, params);
        }
        root.addView(buttons);
        setContentView(wrapWithOverlay(root));
        // Focus starts on "Restore purchases" rather than "Close", so one remote press starts a
        // restore.
        setPendingFocus(restore);
    }
}
