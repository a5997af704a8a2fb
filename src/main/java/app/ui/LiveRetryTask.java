/*
 * Runs one of three focus jobs on the activity's channelRecycler. Modes 0 and 1 both focus the
 * position held in attempt. The default mode treats attempt as a retry count instead.
 */
package app.ui;

import com.pelmefen.app.LiveActivity;

public final class LiveRetryTask implements Runnable {
    public final int mode;
    public final LiveActivity activity;
    public final int attempt;
    public LiveRetryTask(LiveActivity activity, int attempt, int mode) { this.mode = mode; this.activity = activity; this.attempt = attempt; }
    @Override
    public final void run() {
        switch (mode) {
            case 0: AppState.focusPosition(activity.channelRecycler, attempt); break;
            case 1: AppState.focusPosition(activity.channelRecycler, attempt); break;
            default:
                LiveActivity a = activity; int att = attempt;
                // If row 0 has no view holder yet, scrollChannelList is called with att + 1. Calls
                // stop once att reaches 20, giving at most 20 retries.
                if (a.destroyed) return;
                if (a.channelRecycler.findViewHolderForAdapterPosition(0) != null) {
                    AppState.focusPosition(a.channelRecycler, 0);
                } else if (att < 20) {
                    a.scrollChannelList(att + 1);
                }
                break;
        }
    }
}
