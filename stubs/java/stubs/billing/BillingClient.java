/*
 * A plain stand-in for the purchase service, which is not available here. It always answers
 * unpaid: no purchase is active and restoring finds none. It holds only the members that
 * com.pelmefen.app.PaywallActivity and its click listener call.
 */
package stubs.billing;

import java.util.function.Consumer;

public final class BillingClient {

    /** Always false: nothing has been bought. */
    public boolean isPaid() {
        return false;
    }

    /** Answers at once, on the calling thread, with false: no purchase to restore. */
    public void restorePurchases(Consumer<Boolean> result) {
        result.accept(false);
    }
}
