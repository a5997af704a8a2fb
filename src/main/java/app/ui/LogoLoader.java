package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.dispatch.DispatchTask;

import java.util.concurrent.TimeUnit;

public final class LogoLoader implements Runnable {
  public final int width;

  public final int height;
  public final ProgramGuideView view;

  public final Channel2 channel;
  public final Context context;

  public LogoLoader(
      ProgramGuideView it, Context context, Channel2 channel, int width, int height) {
    this.view = it;
    this.context = context;
    this.channel = channel;
    this.width = width;
    this.height = height;
  }

  @Override
  public final void run() {
    // Blocks for up to 15 seconds waiting for the bitmap, so this must not run on the main thread.
    Context context = this.context;
    Channel2 channel = this.channel;
    int width = this.width;
    int height = this.height;
    View view = this.view;
    try {
      com.bumptech.glide.o_2 requests = com.bumptech.glide.c_2.f(context);
      X0.a_2 options =
          new com.bumptech.glide.l_2(requests.a, requests, Bitmap.class, requests.b)
              .a(com.bumptech.glide.o_2.k)
              .D(channel.logoUrl);
      com.bumptech.glide.l_2 r =
          (com.bumptech.glide.l_2) options.n(P0.n_2.b, new P0.u_2(), true);
      X0.e_2 f = new X0.e_2(width, height);
      r.A(f, f, r, b1.g_2.b);
      // The bitmap is handed over through view.post so the view is updated on its own thread. Any
      // failure or timeout leaves the logo unset and is not reported.
      view.post(new DispatchTask(view, channel, (Bitmap) f.get(15L, TimeUnit.SECONDS), 4));
    } catch (Exception e) {
    }
  }
}
