package com.pelmefen.app;

import app.dispatch.AppDiskCacheFactory;
import app.dispatch.HealthDialog;

import J0.h_2;

import K0.e_2;

import P0.p_2;

import T0.i_2;

import X0.g_2;

import android.app.ActivityManager;
import android.app.Application;

import com.bumptech.glide.GeneratedAppGlideModule;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

/** Application entry — applies a frugal, device-aware Glide cache size. */
public class AmoreApp extends Application {
    @Override public final void onCreate() {
        super.onCreate();
        try {
            // Never let Glide setup take the app down — if anything here throws, the app still
            // starts with Glide's built-in defaults.
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            boolean lowRam = am != null && am.isLowRamDevice();
            // Takes the larger of the normal and large memory class, or 128 when the service is
            // unavailable.
            int memClassMb = (am == null) ? 128 : Math.max(am.getMemoryClass(), am.getLargeMemoryClass());
            // Memory cache sized from the memory class; the bitmap pool gets half of it.
            long memBytes = (lowRam ? Math.min(24, Math.max(12, memClassMb / 10)) : Math.min(48, Math.max(12, memClassMb / 8))) * 1024L * 1024L;
            long poolBytes = memBytes / 2;
            // Keep disk cache small and, on nearly-full internal storage, smaller still.
            long freeBytes = 0;
            try { freeBytes = getCacheDir().getUsableSpace(); } catch (Throwable ignored) {}
            // Unknown free space (0) keeps the normal sizes, while under 500 MB free always gives
            // 15 MB.
            long diskMb = (freeBytes > 0 && freeBytes < 500L * 1024 * 1024) ? 15 : lowRam ? 30 : 100;
            long diskBytes = diskMb * 1024L * 1024L;
            GlideBuilder builder = new GlideBuilder();
            builder.memoryCache = new e_2(memBytes);
            builder.bitmapPool = new h_2(poolBytes);
            builder.diskCacheFactory = new AppDiskCacheFactory(this, diskBytes);
            // Low RAM or a memory class of 192 or less selects RGB_565 under both option keys.
            builder.defaultRequestOptionsFactory = new HealthDialog(28, new g_2().p(p_2.f, /* prefer low-memory decoder */
                            (lowRam || memClassMb <= 192) ? G0.a_2.PREFER_RGB_565 : G0.a_2.PREFER_ARGB_8888)
                    .p(i_2.a, (lowRam || memClassMb <= 192) ? G0.a_2.PREFER_RGB_565 : G0.a_2.PREFER_ARGB_8888));
            GeneratedAppGlideModule module = Glide.getAnnotationGeneratedGlideModules(this);
            // An instance created before this point is torn down so the custom builder takes
            // effect.
            synchronized (Glide.class) {
                if (Glide.glide != null) {
                    Glide.tearDown();
                }
                Glide.initializeGlide(this, builder, module);
            }
        } catch (Throwable ignored) {
            // keep Glide defaults
        }
    }
}
