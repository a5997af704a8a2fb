/*
 * Runs one of two jobs by kind. Kind 1 deletes history rows for an id through an AppSession, and
 * any other kind shows a guide-unavailable message on a LiveActivity.
 */
package app.dispatch;

import app.ui.AppSession;
import app.ui.StreamItem;
import app.ui.UiUtils;

import com.pelmefen.app.LiveActivity;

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
    long id = this.id;
    Object target = this.target;
    switch (this.kind) {
      case 1: {
        ((AppSession) target).getWritableDatabase().delete("hist", "pid=?", new String[]{"" + id});
        return;
      } default: {
        LiveActivity liveActivity = (LiveActivity) target;
        StreamItem channel = liveActivity.currentChannel;
        // The message appears only if the channel with this id is still the current one.
        if (channel != null && channel.id == id) {
          liveActivity.guideContainer.removeAllViews();
          liveActivity.guideContainer.addView(UiUtils.createTextView(liveActivity, "Guide not available right now", 13.0f, -1996488705, false));
        }
        return;
      }
    }
  }
}
