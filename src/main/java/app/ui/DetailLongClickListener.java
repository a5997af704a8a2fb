package app.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.pelmefen.app.DetailActivity;
import com.pelmefen.app.R;

public final class DetailLongClickListener implements View.OnLongClickListener {
    public final DetailActivity activity;
    public final LinearLayout container; public final String[] fallbackTexts; // [0]=text shown when the container has no tags
    public DetailLongClickListener(DetailActivity activity, LinearLayout container, String[] fallbackTexts) { this.activity = activity; this.container = container; this.fallbackTexts = fallbackTexts; }
    @Override
    public final boolean onLongClick(View v) {
        // The plain tag wins, then the String stored under key R.id.ikon, then fallbackTexts[0].
        // That keyed tag must hold a String, and the array must not be empty.
        Object tag = container.getTag();
        Object cachedTag = container.getTag(R.id.ikon);
        String text = tag != null
                ? "Photo: " + tag
                : cachedTag != null ? (String) cachedTag : fallbackTexts[0];
        // Returning true consumes the long press, so no click follows.
        activity.showToast(text); return true;
    }
}
