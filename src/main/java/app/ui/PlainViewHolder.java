/*
 * Minimal RecyclerView view holder that wraps the given item view and adds nothing else.
 */
package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class PlainViewHolder extends RecyclerView.ViewHolder {
    public PlainViewHolder(View view) {
        super(view);
    }
}
