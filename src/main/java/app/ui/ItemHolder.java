/*
 * RecyclerView row holder with references to a row's views; the constructor assigns none of them,
 * so they start null.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemHolder extends RecyclerView.ViewHolder {
    public View rootView;
    public ImageView iconImage;
    public TextView titleText;
    public TextView subtitleText;
    public ImageView posterImage;
    public ImageView playImage;
    public ImageView favImage;

    public ItemHolder(View view) {
        super(view);
    }
}
