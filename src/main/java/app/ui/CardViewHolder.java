/*
 * Holds a card row's views for a RecyclerView adapter; the constructor only passes the root view
 * on, so whoever creates it must assign each field itself.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CardViewHolder extends RecyclerView.ViewHolder {

    public View divider;
    public ImageView poster;
    public View footer;
    public TextView titleView;
    public TextView genreView;
    public TextView yearView;
    public TextView ratingView;

    public CardViewHolder(View view) {
        super(view);
    }

}
