/*
 * Assembles a configured player and turns stream URLs into media items. create wires an HTTP
 * source with long timeouts and redirect following, a transport-stream extractor that tolerates
 * non-IDR keyframes and unmarked access units, and decoder fallback. It then applies track limits
 * read from the "amore2" preferences. item types the container from the URL text, so playlist or
 * raw transport URLs without a usual extension still get the right source, and gives live items a
 * latency target.
 */
package com.pelmefen.app;

import android.content.Context;
import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ts.DefaultTsPayloadReaderFactory;

import java.util.Locale;

/** Builds the ExoPlayer instance and media items, with live defaults. */
public final class Media {

    public static ExoPlayer create(Context ctx) {
        // Redirects between http and https are followed, and both the connect and read timeouts
        // are 30 s.
        DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
                .setUserAgent("VLC/3.0.20 LibVLC/3.0.20")
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(30000)
                .setReadTimeoutMs(30000);
        DefaultExtractorsFactory extractors = new DefaultExtractorsFactory()
                .setTsExtractorFlags(DefaultTsPayloadReaderFactory.FLAG_ALLOW_NON_IDR_KEYFRAMES
                        | DefaultTsPayloadReaderFactory.FLAG_DETECT_ACCESS_UNITS);
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(ctx)
                .setEnableDecoderFallback(true)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER);
        // The HTTP factory is wrapped in DefaultDataSource, so local file and content URIs still
        // work alongside network ones.
        ExoPlayer player = new ExoPlayer.Builder(ctx, renderers)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSource.Factory(ctx, http), extractors))
                .setSeekBackIncrementMs(10_000).setSeekForwardIncrementMs(10_000).build();
        // Track parameters start from the built player's defaults. lowData caps video at SD size
        // and 1.5 Mbps. Subtitles stay on unless subsOn is false, and an empty subLang leaves the
        // text language to the player.
        TrackSelectionParameters.Builder trackParams = player.getTrackSelectionParameters().buildUpon();
        if (ctx.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE).getBoolean("lowData", false)) {
            trackParams.setMaxVideoSizeSd().setMaxVideoBitrate(1_500_000);
        }
        if (!ctx.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE).getBoolean("subsOn", true)) {
            trackParams.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
        }
        String subLang = ctx.getApplicationContext().getSharedPreferences("amore2", Context.MODE_PRIVATE).getString("subLang", "");
        if (!subLang.isEmpty()) {
            trackParams.setPreferredTextLanguage(subLang);
        }
        player.setTrackSelectionParameters(trackParams.build());
        return player;
    }

    public static MediaItem item(String url, boolean live) {
        MediaItem.Builder builder = new MediaItem.Builder().setUri(Uri.parse(url));
        String lowerUrl = url.toLowerCase(Locale.US);
        if (lowerUrl.contains(".m3u8") || lowerUrl.contains("output=hls") || lowerUrl.contains("output=m3u8"))
            builder.setMimeType(MimeTypes.APPLICATION_M3U8);
        else if (lowerUrl.matches(".*\\.ts(\\?.*)?$") || lowerUrl.contains("output=ts")
                || lowerUrl.contains("output=mpegts"))
            builder.setMimeType(MimeTypes.VIDEO_MP2T);
        if (live) builder.setLiveConfiguration(new MediaItem.LiveConfiguration.Builder()
                .setTargetOffsetMs(5000).build());
        return builder.build();
    }
}
