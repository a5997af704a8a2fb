package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

//view holder
public final class PosterHolder extends RecyclerView.ViewHolder {
    public ImageView favBadge;

    public ImageView thumb;

    public TextView ratingView;

    public ProgressBar progress;
    
    public TextView titleView;

    /**
     * The constructor leaves every field null; PosterGridAdapter.onCreateViewHolder assigns them all before
     * returning the holder.
     */
    public PosterHolder(View view) {
        super(view);
    }
}
