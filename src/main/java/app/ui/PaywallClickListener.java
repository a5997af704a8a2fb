/*
 * Click handler for PaywallActivity: kind 0 starts a purchase restore and reports its outcome in
 * the status text, and any other kind closes the paywall.
 */
package app.ui;

import android.view.View;

import com.pelmefen.app.PaywallActivity;

public final class PaywallClickListener implements View.OnClickListener {
  public final int kind;
  public final PaywallActivity activity;

  public PaywallClickListener(PaywallActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    PaywallActivity activity = this.activity;
    switch (this.kind) {
      case 0:
        // restoreInProgress ignores repeated taps until the billing callback clears it.
        if (!activity.restoreInProgress) {
          activity.restoreInProgress = true;
          activity.statusText.setText("Restoring purchases…");
          activity.billing.restorePurchases(paid -> {
            activity.restoreInProgress = false;
            activity.statusText.setText(paid ? "Purchases restored." : "No purchases found to restore.");
          });
        }
        break;
      default:
        int flags = PaywallActivity.DEFAULT_FLAGS;
        // On a TV device finishAffinity closes the whole task stack; elsewhere only this activity
        // finishes.
        if (AppState.isTvDevice(activity)) activity.finishAffinity();
        else activity.finish();
        break;
    }
  }
}
