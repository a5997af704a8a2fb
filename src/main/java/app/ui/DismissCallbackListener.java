/*
 * On dismissal, hides the keyboard and then runs the optional callback unless flags[0] is set. The
 * one-element array is shared with the creator, so setting flags[0] to true before dismissing
 * suppresses the callback.
 */
package app.ui;

import android.content.DialogInterface;

import com.pelmefen.app.SecureBaseActivity;

public final class DismissCallbackListener implements DialogInterface.OnDismissListener {
    public final SecureBaseActivity owner;
    public final boolean[] flags;
    public final Runnable onDismissed;

    public DismissCallbackListener(SecureBaseActivity owner, boolean[] flags, PlayerAction onDismissed) {
        this.owner = owner;
        this.flags = flags;
        this.onDismissed = onDismissed;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        owner.hideKeyboard();
        if (this.flags[0]) {
            return;
        }
        Runnable callback = this.onDismissed;
        if (callback != null) {
            callback.run();
        }
    }
}
