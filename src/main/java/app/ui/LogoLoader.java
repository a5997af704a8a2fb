/*
 * Background job that loads a channel's logo with Glide, scaled to fit within the given width and
 * height. It waits up to 15 seconds for the bitmap, then posts a DispatchTask to the guide view so
 * the result is handled on the view's UI thread.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.dispatch.DispatchTask;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;

import java.util.concurrent.TimeUnit;

public final class LogoLoader implements Runnable {
  public final int width;

  public final int height;
  public final ProgramGuideView view;

  public final StreamItem channel;
  public final Context context;

  public LogoLoader(
      ProgramGuideView view, Context context, StreamItem channel, int width, int height) {
    this.view = view;
    this.context = context;
    this.channel = channel;
    this.width = width;
    this.height = height;
  }

  @Override
  public final void run() {
    Context context = this.context;
    StreamItem channel = this.channel;
    int width = this.width;
    int height = this.height;
    View view = this.view;
    try {
      FutureTarget<Bitmap> bitmapFuture =
          Glide.with(context).asBitmap().load(channel.logoUrl).fitCenter().submit(width, height);
      // get blocks the calling thread until the bitmap is ready; a timeout or load failure ends
      // quietly with nothing posted.
      view.post(new DispatchTask(view, channel, bitmapFuture.get(15L, TimeUnit.SECONDS), 4));
    } catch (Exception e) {
    }
  }
}
