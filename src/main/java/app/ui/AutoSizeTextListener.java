/*
 * On every layout change, checks whether a label and a list's children fit inside a container, and
 * shrinks them one step when they do not. Text size is reduced first. Only once the text reaches
 * its floor does the anchor view shrink. Each step makes a single reduction, posts a
 * PlaylistRefresher with mode 7 to the container and returns, so each callback adjusts at most
 * once.
 */
package app.ui;

import android.text.Layout;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.dispatch.PlaylistRefresher;
import com.pelmefen.app.HomeActivity;

public final class AutoSizeTextListener implements View.OnLayoutChangeListener {
    public final HomeActivity activity;
    public final FrameLayout container;
    public final LinearLayout list;
    public final android.view.View anchor;
    public final android.widget.TextView label;
    public final boolean hasEndView;

    public AutoSizeTextListener(HomeActivity activity, FrameLayout container, LinearLayout list, android.view.View anchor, android.widget.TextView label, boolean hasEndView) {
        this.activity = activity;
        this.container = container;
        this.list = list;
        this.anchor = anchor;
        this.label = label;
        this.hasEndView = hasEndView;
    }

    // Shrinks the label text, then the anchor view, until the content fits the container.
    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        HomeActivity activity = this.activity;
        activity.getClass();
        FrameLayout frameLayout = this.container;
        int width = frameLayout.getWidth();
        // A container that has not been measured yet, with zero width or height, is skipped,
        // because the fit tests below would compare against zero.
        if (width == 0) {
            return;
        }
        if (frameLayout.getHeight() == 0) {
            return;
        }
        android.widget.TextView textView = this.label;
        int padding = textView.getPaddingLeft() + textView.getPaddingRight();
        int childHeight = 0;
        // The text width is the container width minus the label padding and 8dp. With an end view,
        // the anchor's width is also subtracted. For example, a 300px container with 20px padding,
        // 16px for 8dp and a 40px anchor leaves 224px.
        int textWidth = width - padding - UiUtils.dpToPx(activity, 8.0f);
        android.view.View anchor = this.anchor;
        int endWidth = this.hasEndView ? anchor.getWidth() : 0;
        boolean ellipsized = false;
        int availableWidth = textWidth - endWidth;
        // The widest single word is measured, because a word wider than the available width cannot
        // be broken by word wrapping.
        String[] words = textView.getText().toString().split(" ");
        float widestWord = 0.0f;
        for (String word : words) {
            widestWord = Math.max(widestWord, textView.getPaint().measureText(word));
        }
        // Children that are GONE are ignored. With an end view the tallest visible child counts;
        // otherwise heights add up. For example, visible heights 30 and 40 give 40 or 70.
        for (int i = 0; i < this.list.getChildCount(); i++) {
            android.view.View child = this.list.getChildAt(i);
            if (child.getVisibility() != View.GONE) {
                int height = child.getHeight();
                if (this.hasEndView) {
                    childHeight = Math.max(childHeight, height);
                } else {
                    childHeight += height;
                }
            }
        }
        Layout layout = textView.getLayout();
        // Only the last line's ellipsis count is checked. The null and line-count guards are
        // needed because getLayout returns null before the text has been laid out.
        if (layout != null && layout.getLineCount() > 0 && layout.getEllipsisCount(layout.getLineCount() - 1) > 0) {
            ellipsized = true;
        }
        // Any one of the three conditions triggers a shrink. Text drops by 1dp while it is above
        // 10dp. After that, the anchor shrinks by 4dp per pass while its height is above 18dp.
        if (widestWord > availableWidth || ellipsized || childHeight > frameLayout.getHeight() - UiUtils.dpToPx(activity, 6.0f)) {
            if (textView.getTextSize() > UiUtils.dpToPx(activity, 10.0f)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() - UiUtils.dpToPx(activity, 1.0f));
                frameLayout.post(new PlaylistRefresher(7, frameLayout));
                return;
            }
            if (anchor.getLayoutParams().height > UiUtils.dpToPx(activity, 18.0f)) {
                int size = anchor.getLayoutParams().height - UiUtils.dpToPx(activity, 4.0f);
                // The new LinearLayout params are square, and they replace any margins or weight
                // the anchor had before.
                anchor.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                frameLayout.post(new PlaylistRefresher(7, frameLayout));
            }
        }
    }
}
