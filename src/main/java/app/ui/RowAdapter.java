/*
 * Serves three screens from one adapter: playlist rows, recording rows and a grid of settings
 * tiles, selected by kind. Data is not held here but read from host each time: the playlists list,
 * the recordings array or the static settings table. host must therefore be the activity that
 * matches kind, or the casts throw. onCreateViewHolder builds the views for the kind and
 * onBindViewHolder finds their parts by child index, so both must keep the same child order.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dispatch.ActionTask;

import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.PlaylistsActivity;
import com.pelmefen.app.RecordingsActivity;
import com.pelmefen.app.SettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

// Adapter for the playlist rows, the recording rows and the settings tiles, chosen by kind
public final class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final com.pelmefen.app.SecureBaseActivity host;
    /**
     * Fixed at construction; getItemCount, onBindViewHolder and onCreateViewHolder all switch on
     * it with the same mapping.
     */
    public final int kind; //0 = playlists, 1 = recordings, otherwise settings tiles

    public RowAdapter(com.pelmefen.app.SecureBaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final int getItemCount() {
        switch (kind) {
            case 0: return ((PlaylistsActivity) host).playlists.size();
            case 1: return ((RecordingsActivity) host).recordings.length();
            default: return SettingsActivity.SETTINGS_ITEMS.length;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        switch (kind) {
            case 0: {
                PlaylistsActivity activity = (PlaylistsActivity) host;
                final Playlist playlist = (Playlist) activity.playlists.get(i);
                LinearLayout row = (LinearLayout) holder.itemView;
                // The active playlist gets a different icon and colour, plus an "(active)" suffix
                // on its name.
                boolean active = playlist.id == AppState.getActiveId(activity);
                ((ImageView) row.getChildAt(0)).setImageDrawable(new IconDrawable(active ? 30 : (playlist.isXtream() ? 1 : 6), active ? 0xFFFFCA28 : 0xFFFFFFFF));
                // Child 1 is the info column built in onCreateViewHolder, with the name label
                // first and the details label second.
                LinearLayout info = (LinearLayout) row.getChildAt(1);
                ((TextView) info.getChildAt(0)).setText(playlist.name + (playlist.remoteId != null && !playlist.remoteId.isEmpty() ? "   ☁ from streamvault.example" : "") + (active ? "   (active)" : ""));
                // Details start with the connection type and where it points; the expiry and
                // not-loaded notes are appended after it.
                String details = playlist.isXtream() ? "Xtream · " + playlist.username + " · " + playlist.server : "M3U · " + playlist.url;
                // An expiresAt of zero or less shows no expiry; otherwise it is read as epoch
                // milliseconds and formatted day/month/year.
                if (playlist.expiresAt > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    details += "   ·   expires " + sdf.format(new Date(playlist.expiresAt));
                }
                // A lastRefreshed of 0 marks a playlist that has never been loaded.
                if (playlist.lastRefreshed == 0) details += "   ·   not loaded";
                ((TextView) info.getChildAt(1)).setText(details);
                break;
            }
            case 1: {
                RecordingsActivity activity = (RecordingsActivity) host;
                // Recording fields are read with opt getters, so missing fields show as empty text
                // or zero instead of throwing.
                JSONObject recording = activity.recordings.optJSONObject(i);
                LinearLayout info = (LinearLayout) ((LinearLayout) holder.itemView).getChildAt(1);
                ((TextView) info.getChildAt(0)).setText(recording.optString("title"));
                // The start time uses the device locale, while the size is shown in mebibytes with
                // US formatting, so 5,242,880 bytes gives "5.0 MB".
                String when = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(recording.optLong("startedAt")));
                ((TextView) info.getChildAt(1)).setText(when + "   •   " + recording.optString("status") + "   •   " + DetailActivity.formatDuration(recording.optLong("durationMs")) + "   •   " + String.format(Locale.US, "%.1f MB", recording.optLong("sizeBytes") / (1024.0 * 1024.0)));
                break;
            }
            default: {
                FrameLayout cell = (FrameLayout) holder.itemView;
                // Cells are recycled, so the old tile is dropped and a fresh one is built on every
                // bind.
                cell.removeAllViews();
                SettingsActivity activity = (SettingsActivity) host;
                // Each settings entry is an array of title, icon resource and two gradient
                // colours, read by position below.
                final Object[] item = SettingsActivity.SETTINGS_ITEMS[i];
                String title = (String) item[0];
                int iconRes = ((Integer) item[1]);
                int startColor = ((Integer) item[2]); int endColor = ((Integer) item[3]);
                View tile = UiUtils.createIconTile(activity, title, iconRes, startColor, endColor, 40.0F, 14.0F);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cell.addView(tile, lp);
                // The cell itself is taken out of the focus order; the tile inside holds the click
                // listener.
                cell.setFocusable(false);
                tile.setOnClickListener(new RowClickListener(this, item, 11));
                // Only the tile titled "App info" gets a long-press action.
                if ("App info".equals(item[0])) {
                    tile.setOnLongClickListener(new ApiBaseLongClickListener(this));
                }
                // Runs only on the first bind of the first tile
                if (i == 0 && cell.getTag() == null) {
                    cell.setTag(Integer.valueOf(1));
                    // Posted to the tile's message queue, so the task runs after this bind returns
                    // rather than inside it.
                    tile.post(new ActionTask(this, tile, 27));
                }
                break;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (kind) {
            case 0: {
                //Playlists
                PlaylistsActivity activity = (PlaylistsActivity) host;
                // The icon must be child 0 and the info column child 1, the order onBindViewHolder
                // reads.
                LinearLayout row = AppState.createRowLayout(activity, 64);
                ImageView icon = new ImageView(activity);
                row.addView(icon, new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, 28.0F), UiUtils.dpToPx(activity, 28.0F)));
                LinearLayout info = new LinearLayout(activity);
                info.setOrientation(LinearLayout.VERTICAL);
                info.setPadding(UiUtils.dpToPx(activity, 14.0F), 0, 0, 0);
                info.addView(AppState.createLabel(activity, 17.0F, 0xFFFFFFFF));
                info.addView(AppState.createLabel(activity, 13.0F, 0xBBFFFFFF));
                row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                PlainViewHolder holder = new PlainViewHolder(row);
                row.setOnClickListener(new RowClickListener(this, holder, 8));
                return holder;
            }
            case 1: {
                //Recordings
                RecordingsActivity activity = (RecordingsActivity) host;
                LinearLayout row = AppState.createRowLayout(activity, 60);
                // The icon comes first here as well, since onBindViewHolder reads the info column
                // as child 1.
                row.addView(UiUtils.createIcon(activity, 5, -44462));
                LinearLayout info = new LinearLayout(activity);
                info.setOrientation(LinearLayout.VERTICAL);
                info.setPadding(UiUtils.dpToPx(activity, 14.0F), 0, 0, 0);
                info.addView(AppState.createLabel(activity, 16.0F, 0xFFFFFFFF));
                info.addView(AppState.createLabel(activity, 13.0F, 0xBBFFFFFF));
                row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                PlainViewHolder holder = new PlainViewHolder(row);
                row.setOnClickListener(new RowClickListener(this, holder, 10));
                // Kind 3 falls to LongClickHandler's default case, which opens the recording menu.
                row.setOnLongClickListener(new LongClickHandler(this, holder, 3));
                return holder;
            }
            default: {
                //Settings
                SettingsActivity activity = (SettingsActivity) host;
                FrameLayout cell = new FrameLayout(activity);
                ViewGroup.MarginLayoutParams cellParams = new RecyclerView.LayoutParams
                     (ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(activity, 118.0F));
                cellParams.setMargins(UiUtils.dpToPx(activity, 7.0F), UiUtils.dpToPx(activity, 7.0F), UiUtils.dpToPx(activity, 7.0F), UiUtils.dpToPx(activity, 7.0F));
                cell.setLayoutParams(cellParams);
                // The cell starts empty; onBindViewHolder builds its tile on every bind.
                return new PlainViewHolder(cell);
            }
        }
    }
}
