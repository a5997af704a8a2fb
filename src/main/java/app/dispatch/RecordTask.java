package app.dispatch;

import app.ui.AppSession;
import app.ui.StreamItem;
import app.ui.UiUtils;

import com.pelmefen.app.LiveActivity;

/**
 * Small jobs that carry a long id instead of an object payload. Kinds above 1 fall into the
 * default branch.
 */
public final class RecordTask implements Runnable {

  public final int kind;

  public final Object target;

  public final long id;

  public RecordTask(int kind, long id, Object target) {
    this.kind = kind;
    this.target = target;
    this.id = id;
  }

  @Override
  public final void run() {
    long j = this.id;
    Object obj = this.target;
    switch (this.kind) {
      case 1: {
        ((AppSession) obj).getWritableDatabase().delete("hist", "pid=?", new String[]{"" + j});
        return;
      } default: {
        LiveActivity liveActivity = (LiveActivity) obj;
        StreamItem channel2 = liveActivity.currentChannel;
        // Ignored unless the guide reply still matches the current channel, so a stale reply
        // cannot overwrite another channel's guide.
        if (channel2 != null && channel2.id == j) {
          liveActivity.guideContainer.removeAllViews();
          liveActivity.guideContainer.addView(UiUtils.createTextView(liveActivity, "Guide not available right now", 13.0f, -1996488705, false));
        }
        return;
      }
    }
  }
}
