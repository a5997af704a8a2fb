package app.ui;

import android.view.View;

import app.base.BaseViewHolder;

/**
 * A view holder with no fields or methods of its own. It only wraps view.
 */
public final class LoadErrorListener extends BaseViewHolder {
    public LoadErrorListener(View view) {
        super(view);
    }
}
