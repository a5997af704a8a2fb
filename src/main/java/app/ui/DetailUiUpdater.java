/*
 * Performs one of three updates to a DetailActivity, chosen by type. Type 0 hides the error, shows
 * a loading text and starts loading again. Type 1 shows the "more" button only when the overview
 * text is cut off. Any other type shows the failure state, with a toast for kind 2 and an autoplay
 * attempt for the others.
 */
package app.ui;

import android.text.Layout;
import android.view.View;

import com.pelmefen.app.DetailActivity;

public final class DetailUiUpdater implements Runnable {
    public final int type;
    public final DetailActivity activity;

    public DetailUiUpdater(DetailActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean hasLines = true;
        switch (this.type) {
            case 0:
                DetailActivity activity = this.activity;
                activity.errorView.setVisibility(View.GONE);
                activity.overviewView.setText("Loading details\u2026");
                activity.loadDetails();
                return;

            case 1:
                DetailActivity activity2 = this.activity;
                Layout layout = activity2.overviewView.getLayout();
                // Hidden when there is no layout yet or no lines, or when the last line is not
                // ellipsized and the line count fits maxLines. Example: maxLines 3 with 5 lines,
                // or with 3 lines and an ellipsized last line, shows it; 3 lines without an
                // ellipsis hide it.
                if (layout == null || layout.getLineCount() <= 0
                        || (layout.getEllipsisCount(layout.getLineCount() - 1) <= 0
                            && layout.getLineCount() <= activity2.overviewView.getMaxLines())) {
                    hasLines = false;
                }
                activity2.moreButton.setVisibility(hasLines ? View.VISIBLE : View.GONE);
                return;

            default:
                DetailActivity activity3 = this.activity;
                activity3.overviewView.setText(
                    activity3.kind == 2
                        ? "The episodes are not loaded yet."
                        : "You can still try Play.");
                activity3.errorView.setVisibility(View.VISIBLE);
                // Kind 2 gets a toast; the other kinds call autoplayIfRequested, since they can
                // still be played.
                if (activity3.kind == 2) {
                    activity3.showToast("Episodes could not be loaded");
                } else {
                    activity3.autoplayIfRequested();
                }
        }
    }
}
