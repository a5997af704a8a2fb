package com.pelmefen.app;

import android.app.ActivityManager;
import android.app.Application;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.request.RequestOptions;

/** Application entry — applies a frugal, device-aware Glide cache size. */
public class AmoreApp extends Application {
    @Override public final void onCreate() {
        super.onCreate();
        try {
            // Never let Glide setup take the app down — if anything here throws, the app still
            // starts with Glide's built-in defaults.
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            boolean lowRam = activityManager != null && activityManager.isLowRamDevice();
            // Takes the larger of the normal and large memory class, or 128 when the service is
            // unavailable.
            int memClassMb = (activityManager == null) ? 128 : Math.max(activityManager.getMemoryClass(), activityManager.getLargeMemoryClass());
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
            builder.setMemoryCache(new LruResourceCache(memBytes));
            builder.setBitmapPool(new LruBitmapPool(poolBytes));
            builder.setDiskCache(new InternalCacheDiskCacheFactory(this, diskBytes));
            // Low RAM or a memory class of 192 or less selects RGB_565 for bitmaps and GIFs alike.
            builder.setDefaultRequestOptions(new RequestOptions().format( /* prefer low-memory decoder */
                            (lowRam || memClassMb <= 192) ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888));
            // An instance created before this point is torn down so the custom builder takes
            // effect.
            Glide.init(this, builder);
        } catch (Throwable ignored) {
            // keep Glide defaults
        }
    }
}
