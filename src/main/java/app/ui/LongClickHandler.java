/*
 * Routes a long press on a row to the handler for whichever adapter created it, with kind naming
 * the adapter's type. The first three cases read the holder's bound position and pass it to that
 * adapter's callback. They return true only when the position is valid and a callback exists, so
 * otherwise the system treats the press as unhandled. Every other kind opens the recording menu on
 * the hosting activity.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmefen.app.RecordingsActivity;

// Long-click listener shared by several adapters; kind selects the adapter
public final class LongClickHandler implements View.OnLongClickListener {
    public final RecyclerView.Adapter adapter;
    public final RecyclerView.ViewHolder holder;
    public final int kind; //0 = categories, 1 = focusable list, 2 = poster grid, otherwise recordings

    public LongClickHandler(RecyclerView.Adapter adapter, RecyclerView.ViewHolder holder, int kind) {
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (kind) {
            case 0: {
                //Categories
                CategoryAdapter a = (CategoryAdapter) adapter;
                ItemHolder h = (ItemHolder) holder;
                // getBindingAdapterPosition is negative when the holder is no longer bound, for
                // example during removal, so such presses are ignored.
                int pos = h.getBindingAdapterPosition();
                if (pos >= 0) {
                    Callback cb = a.actionListener;
                    if (cb != null) {
                        cb.onResult(pos);
                        return true;
                    }
                }
                return false;
            }

            case 1: {
                //Items
                ChannelListAdapter a = (ChannelListAdapter) adapter;
                ItemHolder h = (ItemHolder) holder;
                int pos = h.getBindingAdapterPosition();
                if (pos >= 0) {
                    Callback cb = a.longClickCallback;
                    if (cb != null) {
                        cb.onResult(pos);
                        return true;
                    }
                }
                return false;
            }

            case 2: {
                //Poster grid
                PosterGridAdapter a = (PosterGridAdapter) adapter;
                PosterHolder h = (PosterHolder) holder;
                int pos = h.getBindingAdapterPosition();
                if (pos >= 0) {
                    Callback cb = a.longPressListener;
                    if (cb != null) {
                        cb.onResult(pos);
                        return true;
                    }
                }
                return false;
            }

            default: {
                //Recordings
                RowAdapter ra = (RowAdapter) adapter;
                RecordingsActivity a = (RecordingsActivity) ra.host;
                a.showRecordingMenu(holder.getBindingAdapterPosition());
                return true;
            }
        }
    }
}
