/*
 * Turns a tap on a catch-up or recording dialog row into work. One branch queues a background task
 * with the tapped row index. The other builds a catch-up stream URL for the tapped programme and
 * starts playback. The constructor that was used fixes mode, and onClick casts the untyped
 * programmes and context fields back according to that mode. A listener built by one constructor
 * therefore only works with its own mode's casts.
 */
package app.ui;

import app.dispatch.XtreamClient;
import com.pelmefen.app.SecureBaseActivity;

/**
 * mode 0, from the second constructor, hands the chosen position to ViewUpdateTask in the
 * background. mode 1 plays programme which as catch-up. context holds an int[] in mode 0 and a
 * Playlist in mode 1.
 */
public final class CatchUpClickListener implements android.content.DialogInterface.OnClickListener {
    public final int mode;
    public final Object programmes;
    public final SecureBaseActivity activity;
    public final Object context;
    public final StreamItem channel;

    public CatchUpClickListener(Playlist context, StreamItem channel, SecureBaseActivity activity, java.util.ArrayList programmes) {
        this.mode = 1;
        this.programmes = programmes;
        this.activity = activity;
        this.context = context;
        this.channel = channel;
    }

    public CatchUpClickListener(SecureBaseActivity activity, StreamCatalog catalog, StreamItem channel, int[] recordMinutes) {
        this.mode = 0;
        this.activity = activity;
        this.programmes = catalog;
        this.channel = channel;
        this.context = recordMinutes;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                StreamItem channel = this.channel;
                // This cast is valid only because the mode 0 constructor stored the int array in
                // context.
                int[] recordMinutes = (int[]) this.context;
                SecureBaseActivity activity = this.activity;
                StreamCatalog catalog = (StreamCatalog) this.programmes;
                ViewUpdateTask task = new ViewUpdateTask(activity, catalog, channel, recordMinutes, which);
                // The dialog's which is passed on unchanged as the selected row.
                SecureBaseActivity.runInBackground(task);
                return;
            }
            default: {
                // which indexes the same list whose labels the dialog shows, so programmes must be
                // in the same order as the dialog items.
                app.iptv.EpgProgram programme = (app.iptv.EpgProgram) ((java.util.List) programmes).get(which);
                String text = programme.startText;
                String start;
                // A start text of at least 16 characters is sent as given. A shorter or null text
                // is replaced by startMillis formatted as year-month-day hours:minutes:seconds in
                // the device time zone.
                if (text != null && text.length() >= 16) {
                    start = programme.startText;
                } else {
                    java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
                    long startMs = programme.startMillis;
                    start = format.format(new java.util.Date(startMs));
                }
                // The duration is in whole minutes, rounded down, with a minimum of 1. For
                // example, 90 seconds gives 1, a 45-minute programme gives 45, and an end at or
                // before the start also gives 1.
                int durationMinutes = (int) java.lang.Math.max(1L, (programme.endMillis - programme.startMillis) / 60000L);
                Playlist playlist = (Playlist) this.context;
                XtreamClient labeler = new XtreamClient(playlist);
                StreamItem channel = this.channel;
                // The playlist supplies the server details, and the channel id, duration and start
                // text fill in the catch-up request.
                String url = labeler.buildCatchUpUrl(channel.id, durationMinutes, start);
                String title = channel.name + " · " + programme.title;
                UiUtils.startStream(this.activity, url, title);
                return;
            }
        }
    }
}
