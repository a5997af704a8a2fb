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
    public final int kind; //0 = playlists, 1 = recordings, otherwise settings tiles

    /**
     * kind must match the host's class: 0 needs a PlaylistsActivity, 1 a RecordingsActivity and
     * any other value a SettingsActivity, or the casts below throw ClassCastException.
     */
    public RowAdapter(com.pelmefen.app.SecureBaseActivity host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * The count is read from the host on every call, so it always follows the host's current list.
     */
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
                PlaylistsActivity a = (PlaylistsActivity) host;
                final Playlist p = (Playlist) a.playlists.get(i);
                LinearLayout row = (LinearLayout) holder.itemView;
                // The active playlist gets the same amber icon whatever its type, plus an
                // "(active)" suffix on its name.
                boolean active = p.id == AppState.getActiveId(a);
                ((ImageView) row.getChildAt(0)).setImageDrawable(new IconDrawable(active ? 30 : (p.isXtream() ? 1 : 6), active ? 0xFFFFCA28 : 0xFFFFFFFF));
                LinearLayout info = (LinearLayout) row.getChildAt(1);
                ((TextView) info.getChildAt(0)).setText(p.name + (p.remoteId != null && !p.remoteId.isEmpty() ? "   ☁ from streamvault.example" : "") + (active ? "   (active)" : ""));
                String sub = p.isXtream() ? "Xtream · " + p.username + " · " + p.server : "M3U · " + p.url;
                // A zero or negative expiresAt shows no expiry. Locale.US keeps the dd/MM/yyyy
                // digits independent of the device locale.
                if (p.expiresAt > 0) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                    sub += "   ·   expires " + sdf.format(new Date(p.expiresAt));
                }
                // A lastRefreshed of 0 marks a playlist that has never been loaded.
                if (p.lastRefreshed == 0) sub += "   ·   not loaded";
                ((TextView) info.getChildAt(1)).setText(sub);
                break;
            }
            case 1: {
                RecordingsActivity a = (RecordingsActivity) host;
                JSONObject o = a.recordings.optJSONObject(i);
                LinearLayout info = (LinearLayout) ((LinearLayout) holder.itemView).getChildAt(1);
                ((TextView) info.getChildAt(0)).setText(o.optString("title"));
                // The start time is formatted in the device locale.
                String when = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(o.optLong("startedAt")));
                ((TextView) info.getChildAt(1)).setText(when + "   •   " + o.optString("status") + "   •   " + DetailActivity.formatDuration(o.optLong("durationMs")) + "   •   " + String.format(Locale.US, "%.1f MB", o.optLong("sizeBytes") / (1024.0 * 1024.0)));
                break;
            }
            default: {
                FrameLayout cell = (FrameLayout) holder.itemView;
                // Cells are recycled, so the previous tile is removed before a new one is built
                // for this position.
                cell.removeAllViews();
                SettingsActivity a = (SettingsActivity) host;
                // Each SETTINGS_ITEMS row is {String title, Integer icon, Integer colour, Integer
                // colour}; any other types throw ClassCastException here.
                final Object[] it = SettingsActivity.SETTINGS_ITEMS[i];
                String title = (String) it[0];
                int iconRes = ((Integer) it[1]);
                int c1 = ((Integer) it[2]); int c2 = ((Integer) it[3]);
                View tile = UiUtils.createIconTile(a, title, iconRes, c1, c2, 40.0F, 14.0F);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cell.addView(tile, lp);
                // The wrapping cell stays unfocusable so focus lands on the tile, which carries
                // the click listener.
                cell.setFocusable(false);
                tile.setOnClickListener(new ActionClickListener2(this, it, 11));
                // The long-click is attached by matching the title text, so renaming the "App
                // info" entry drops it.
                if ("App info".equals(it[0])) {
                    tile.setOnLongClickListener(new ApiBaseLongClickListener(this));
                }
                // Runs only on the first bind of the first tile
                if (i == 0 && cell.getTag() == null) {
                    // The tag survives removeAllViews, so rebinding this same cell skips the task;
                    // a newly created cell bound at position 0 would run it again.
                    cell.setTag(Integer.valueOf(1));
                    // post queues the task on the tile's message queue instead of running it
                    // during the bind.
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
                PlaylistsActivity a = (PlaylistsActivity) host;
                LinearLayout row = AppState.createRowLayout(a, 64);
                ImageView icon = new ImageView(a);
                row.addView(icon, new LinearLayout.LayoutParams(UiUtils.dpToPx(a, 28.0F), UiUtils.dpToPx(a, 28.0F)));
                LinearLayout info = new LinearLayout(a);
                info.setOrientation(LinearLayout.VERTICAL);
                info.setPadding(UiUtils.dpToPx(a, 14.0F), 0, 0, 0);
                info.addView(AppState.createLabel(a, 17.0F, 0xFFFFFFFF));
                info.addView(AppState.createLabel(a, 13.0F, 0xBBFFFFFF));
                row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                // Listeners are attached once per created row and are given the holder, not a
                // position.
                LoadErrorListener holder = new LoadErrorListener(row);
                row.setOnClickListener(new ActionClickListener2(this, holder, 8));
                return holder;
            }
            case 1: {
                //Recordings
                RecordingsActivity a = (RecordingsActivity) host;
                LinearLayout row = AppState.createRowLayout(a, 60);
                row.addView(UiUtils.createIcon(a, 5, -44462));
                LinearLayout info = new LinearLayout(a);
                info.setOrientation(LinearLayout.VERTICAL);
                info.setPadding(UiUtils.dpToPx(a, 14.0F), 0, 0, 0);
                info.addView(AppState.createLabel(a, 16.0F, 0xFFFFFFFF));
                info.addView(AppState.createLabel(a, 13.0F, 0xBBFFFFFF));
                row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
                LoadErrorListener holder = new LoadErrorListener(row);
                row.setOnClickListener(new ActionClickListener2(this, holder, 10));
                row.setOnLongClickListener(new LongClickHandler(this, holder, 3));
                return holder;
            }
            default: {
                //Settings
                SettingsActivity a = (SettingsActivity) host;
                FrameLayout cell = new FrameLayout(a);
                // Each settings cell is full width and 118dp tall; 7dp margins on both neighbours
                // leave 14dp between tiles.
                ViewGroup.MarginLayoutParams lp2 = new RecyclerView.LayoutParams
                     (ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dpToPx(a, 118.0F));
                lp2.setMargins(UiUtils.dpToPx(a, 7.0F), UiUtils.dpToPx(a, 7.0F), UiUtils.dpToPx(a, 7.0F), UiUtils.dpToPx(a, 7.0F));
                cell.setLayoutParams(lp2);
                // The cell starts empty; onBindViewHolder builds its tile on every bind.
                return new LoadErrorListener(cell);
            }
        }
    }
}
