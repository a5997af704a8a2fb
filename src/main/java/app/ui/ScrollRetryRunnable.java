package app.ui;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollRetryRunnable implements Runnable {
    public final RecyclerView rv;
    public final int pos, tries;

    public ScrollRetryRunnable(RecyclerView rv, int pos, int tries) {
        this.rv = rv;
        this.pos = pos;
        this.tries = tries;
    }

    @Override
    public final void run() {
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pos);
        if (vh != null) {
            AppState.focusView(vh.itemView);
        } else if (tries > 0) {
            // The item is not laid out yet: scroll to it and try again on a later frame.
            rv.scrollToPosition(pos);
            rv.postDelayed(new ScrollRetryRunnable(rv, pos, tries - 1), 16);
        }
    }
}
