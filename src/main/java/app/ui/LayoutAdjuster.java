/*
 * Layout-change listener whose kind picks the behaviour and the expected type of target. Kind 0
 * recomputes padding for a LiveActivity view, and kind 1 sets a gesture-exclusion strip for a
 * PlayerActivity view. A target of the wrong class throws ClassCastException, and any other kind
 * does nothing.
 */
package app.ui;

import android.graphics.Rect;
import android.view.View;

import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.PlayerActivity;

import java.util.Collections;

public final class LayoutAdjuster implements android.view.View.OnLayoutChangeListener {
	public final int kind;
	public final Object target;

	public LayoutAdjuster(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		switch (kind) {
			case 0: {
				// Pads both sides equally so the content stays centred
				LiveActivity act = (LiveActivity) target;
				// Example: width 1080px with 16dp = 48px gives (1080 - 48) / 2 = 516; a negative
				// result clamps to 0.
				final int pad = Math.max(0, (right - left - UiUtils.dpToPx(act, 16.0F)) / 2);
				// Nothing is posted when the left padding already equals pad, so a repeat layout
				// at the same width queues no task.
				if (view.getPaddingLeft() != pad) {
					view.post(new UiUpdateTask(pad, 1, view));
				}
				break;
			}
			case 1: {
				// Keeps a vertically centred strip at the left edge free of system gestures
				PlayerActivity act = (PlayerActivity) target;
				int maxHalf = UiUtils.dpToPx(act, 100.0F);
				int mid = (bottom - top) / 2;
				// Example: height 1000px and 100dp = 300px give mid 500 and half 300, so the strip
				// spans y 200 to 800 and is 40dp wide.
				int half = Math.min(maxHalf, mid);
				int w = UiUtils.dpToPx(act, 40.0F);
				view.setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, mid - half, w, mid + half)));
				break;
			}
		}
	}
}
