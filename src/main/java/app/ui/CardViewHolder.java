package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.BaseViewHolder;

/**
 * Holds the views of one card. The constructor sets none of these fields, so they stay null until
 * assigned.
 */
public final class CardViewHolder extends BaseViewHolder {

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
