/*
 * Static one-line wrappers around framework calls, covering receiver registration, foreground
 * service start, the recordings notification channel and builder, audio focus, bitmap decode
 * options, text auto-sizing and focus highlights. None of them keeps state; each forwards its
 * arguments to one platform call or field.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioFocusRequest;

import app.dispatch.RecordingStateReceiver;
import com.pelmefen.app.MainActivity;
import com.pelmefen.app.RecordingsActivity;

// Thin wrappers around framework calls.
public abstract class PlatformCompat {

    /**
     * The receiver is not exported. This three-argument overload needs API 33.
     */
    public static void registerRecordingsReceiver(RecordingsActivity act, RecordingStateReceiver receiver, IntentFilter filter) { act.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED); }
    /**
     * The request passed here must be the same object that was used to gain focus.
     */
    public static void abandonFocus(android.media.AudioManager mgr, android.media.AudioFocusRequest req) { mgr.abandonAudioFocusRequest(req); }
    /**
     * A null preferred colour space leaves the choice to the decoder.
     */
    public static void clearPreferredColorSpace(android.graphics.BitmapFactory.Options opts) { opts.inPreferredColorSpace = null; }
    public static void setPreferredColorSpace(android.graphics.BitmapFactory.Options opts, android.graphics.ColorSpace srgb) { opts.inPreferredColorSpace = srgb; }

    /**
     * Same as registerRecordingsReceiver but for MainActivity; RECEIVER_NOT_EXPORTED keeps
     * broadcasts from other apps from reaching the receiver.
     */
    public static void registerMainReceiver(MainActivity act, RecordingStateReceiver receiver, IntentFilter filter) { act.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED); }

    /**
     * A service started this way must call startForeground promptly, or the system stops it.
     */
    public static void startService(Context ctx, Intent intent) { ctx.startForegroundService(intent); }

    /**
     * Resets a field that the decoder fills in, so a reused Options object carries no stale
     * result.
     */
    public static void clearOutColorSpace(BitmapFactory.Options opts) { opts.outColorSpace = null; }
    public static void clearOutConfig(BitmapFactory.Options opts) { opts.outConfig = null; }
	/**
	 * Text is sized uniformly in 1 sp steps from 12 sp up to dpHint, and dpHint is also read as
	 * sp.
	 */
	public static void setUniformAutoSize(android.widget.TextView tv, int dpHint) { tv.setAutoSizeTextTypeUniformWithConfiguration(12, dpHint, 1, android.util.TypedValue.COMPLEX_UNIT_SP); }
    public static void disableScrollFocusHighlight(android.widget.ScrollView sv) { sv.setDefaultFocusHighlightEnabled(false); }

    public static void disableFocusHighlight(app.ui.ProgramGuideView guideView) { guideView.setDefaultFocusHighlightEnabled(false); }

    /**
     * The builder and the channel below share the same channel id, so that channel must exist
     * before notifications from this builder are posted.
     */
    public static Notification.Builder createRecordingBuilder(Context ctx) { return new Notification.Builder(ctx, "amore_rec"); }
    /**
     * Low importance posts notifications without sound.
     */
    public static NotificationChannel createRecordingChannel() { return new NotificationChannel("amore_rec", "Recordings", NotificationManager.IMPORTANCE_LOW); }
    /**
     * With false, the app is not asked to pause when ducked; the system lowers its volume instead.
     */
    public static AudioFocusRequest.Builder disableDuckPause(AudioFocusRequest.Builder b) { return b.setWillPauseWhenDucked(false); }
}
