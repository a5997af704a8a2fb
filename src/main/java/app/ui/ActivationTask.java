/*
 * Runs one of two jobs chosen by mode. Mode 0 refreshes the activation screen. Any other mode
 * loads a config and posts it to the main thread, together with any error text and the session's
 * playlist count.
 */
package app.ui;

import com.pelmefen.app.ActivationActivity;
import com.pelmefen.app.SecureBaseActivity;

public final class ActivationTask implements Runnable {
    public final int mode;
    public final ActivationActivity activity;

    public ActivationTask(ActivationActivity activity, int mode) {
        this.mode = mode; this.activity = activity;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: ((ActivationActivity) this.activity).refresh(); break;
            // Fetch the config (falling back to the cached one) and post the result to the main thread.
            default: {
                SecureBaseActivity base = this.activity;
                ChannelItem cfg = null;
                String errMsg = null;
                // When fetchConfig throws, its message goes into errMsg and the cached config is
                // loaded instead, so the posted task can receive both a config and an error.
                try { cfg = LicenceSync.fetchConfig(base); }
                catch (Exception e) { errMsg = e.getMessage(); cfg = LicenceSync.loadCachedConfig(base); }
                final ChannelItem finalCfg = cfg;
                final String finalErr = errMsg;
                final int count = base.appSession.getPlaylists().size();
                base.postToMain(new ActivityTask2(base, finalCfg, finalErr, count, 0));
                break;
            }
        }
    }
}
