package app.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder with no fields or methods of its own. It only wraps view.
 */
public final class LoadErrorListener extends RecyclerView.ViewHolder {
    public LoadErrorListener(View view) {
        super(view);
    }
}
