/*
 * Click handler shared by several AddPlaylistActivity controls: kind 0 calls setMode(true), kind 1
 * calls setMode(false), and any other kind saves the playlist.
 */
package app.ui;

import android.view.View;

import com.pelmefen.app.AddPlaylistActivity;

public final class AddPlaylistClickListener implements View.OnClickListener {
  /**
   * Fixed at construction; selects which action onClick runs.
   */
  public final int kind;
  public final AddPlaylistActivity activity;

  public AddPlaylistClickListener(AddPlaylistActivity activity, int kind) {
    this.kind = kind;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    AddPlaylistActivity activity = this.activity;
    switch (this.kind) {
      case 0:
        activity.setMode(true);
        break;
      case 1:
        activity.setMode(false);
        break;
      default:
        activity.savePlaylist();
        break;
    }
  }
}
