/*
 * Bundles one int with one target so that a single Runnable type can be posted for five different
 * updates. The kind decides how the target is cast and what the value means: a list position, a
 * left padding, an item count or an adapter position. A target whose class does not match its kind
 * makes the cast throw ClassCastException. An unknown kind does nothing.
 */
package app.ui;

import android.view.View;

import app.dispatch.HealthDialog;
import com.pelmefen.app.EpisodesActivity;
import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.PlayerActivity;
import com.pelmefen.app.VodActivity;

import java.util.Locale;

/** Runs one of several small UI updates on a target object, selected by kind. */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;

    /**
     * The argument order is value first, then kind.
     */
    public UiUpdateTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int v = value;
        Object t = target;
        switch (kind) {
            case 0:
                AppState.focusPosition(((EpisodesActivity) t).episodeList, v);
                break;
            case 1:
                ((View) t).setPadding(v, 0, 0, 0);
                break;
            case 2:
                LoadingActivity loadingActivity = (LoadingActivity) ((HealthDialog) t).activity;
                loadingActivity.messageText.setText(String.format(Locale.US, "%,d items", v));
                // The bar uses 1000 units per step. Completed steps add (currentStep minus one,
                // clamped at zero) thousands, and the count adds v/100 + 50, capped at 950 so a
                // step never shows as finished. Example: step 3 with 12,000 items gives 2*1000 +
                // min(950, 170) = 2170.
                loadingActivity.progressBar.setProgress(Math.max(0, loadingActivity.currentStep - 1) * 1000 + Math.min(950, (v / 100) + 50));
                break;
            case 3:
                // findViewHolderForAdapterPosition returns null when the row at v is not laid out,
                // so focus is requested only on a row that is bound.
                androidx.recyclerview.widget.RecyclerView.ViewHolder holder = ((PlayerActivity) t).rightList.findViewHolderForAdapterPosition(v);
                if (holder != null) {
                    holder.itemView.requestFocus();
                }
                break;
            case 4:
                // Negative positions are clamped to 0 before scrolling.
                AppState.scrollIntoViewIfNeeded(((VodActivity) t).categoryList, Math.max(0, v));
                break;
        }
    }
}
