package app.ui;

import android.view.View;

import com.pelmefen.app.ContinueActivity;

public final class ContinueClickListener implements View.OnClickListener {
    public final int mode;          // 0 and 1 open a detail page, anything else plays the item
    public final ContinueActivity host;
    public final StreamItem item;

    public ContinueClickListener(ContinueActivity host, StreamItem item, int mode) {
        this.mode = mode; this.host = host; this.item = item;
    }

    /**
     * Modes 0 and 1 pass openDetail 2 and 1 respectively, not their own value.
     */
    @Override public final void onClick(View view) {
        StreamItem it = item;
        ContinueActivity t = host;
        switch (mode) {
            case 0: t.openDetail(2, it); return;
            case 1: t.openDetail(1, it); return;
            default: {
                // A locked item does nothing on click: nothing plays and no message is shown.
                boolean locked = StreamCatalog.getCached(t, t.profileId, 0)
                        .isLockedItem(it);
                if (!locked) UiUtils.playLiveChannel(t, t.profileId, "recent", it);
                return;
            }
        }
    }
}
