package app.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.PlayerActivity;

import java.util.Collections;

import playercontrols.ControlLayoutManager;
import playercontrols.ControlView;
import playercontrols.LayoutTask;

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
				// This leaves a content area 16dp wide. For example, at 400px width with 16dp =
				// 48px, pad = 176, and it is clamped to 0 when the view is narrower than 16dp.
				final int pad = Math.max(0, (right - left - UiUtils.dpToPx(act, 16.0F)) / 2);
				// Posting only on a change stops the padding update from retriggering this
				// listener endlessly.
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
				// The strip is capped at 200dp tall. For example, with a height of 1000px and
				// 100dp = 300px, the rect spans y 200 to 800.
				int half = Math.min(maxHalf, mid);
				int w = UiUtils.dpToPx(act, 40.0F);
				view.setSystemGestureExclusionRects(Collections.singletonList(new Rect(0, mid - half, w, mid + half)));
				break;
			}
			case 2: {
				// Repositions the open settings popup after a size change
				ControlView p = (ControlView) target;
				// Pure moves are ignored; only a change in width or height repositions the popup.
				if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
					PopupWindow popup = p.settingsPopup;
					if (!popup.isShowing()) break;
					p.resizeSettingsPopup();
					// This puts the popup's right edge popupMargin in from the view's right, and
					// the negative y places it above the anchor.
					int px = p.getWidth() - popup.getWidth() - p.popupMargin;
					popup.update(view, px, -popup.getHeight() - p.popupMargin, -1, -1);
				}
				break;
			}
			default: {
				// Switches to the minimal layout when the controls no longer fit
				ControlLayoutManager n = (ControlLayoutManager) target;
				View wPos = n.rootView;
				int wSize = wPos.getWidth() - wPos.getPaddingLeft() - wPos.getPaddingRight();
				int hSize = wPos.getHeight() - wPos.getPaddingBottom() - wPos.getPaddingTop();
				View wl = n.controlsBar;
				int reqHfromW = ControlLayoutManager.widthWithMargins(wl);
				int res = wl != null ? wl.getPaddingLeft() + wl.getPaddingRight() : 0;
				int wMeasure = reqHfromW - res;
				int hReq = wl == null ? 0 : wl.getHeight();
				if (wl != null) {
					ViewGroup.LayoutParams lp = wl.getLayoutParams();
					if (lp instanceof ViewGroup.MarginLayoutParams) {
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
						hReq += mlp.topMargin + mlp.bottomMargin;
					}
				}
				int reqHeightFromH = (wl != null ? (wl.getPaddingTop() + wl.getPaddingBottom()) : 0);
				int heightMeasure = hReq - reqHeightFromH;
				int reqWfromL = ControlLayoutManager.widthWithMargins(n.startControls);
				int reqWfromR = ControlLayoutManager.widthWithMargins(n.endControls);
				// The required width is the larger of the bar's inner width and the start and end
				// controls side by side.
				int contentMeasure = Math.max(wMeasure, reqWfromL + reqWfromR);
				View rPos = n.edgeBar;
				int rh = rPos == null ? 0 : rPos.getHeight();
				if (rPos != null) {
					ViewGroup.LayoutParams lp2 = rPos.getLayoutParams();
					if (lp2 instanceof ViewGroup.MarginLayoutParams) {
						ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) lp2;
						rh += mlp2.topMargin + mlp2.bottomMargin;
					}
				}
				// The layout stacks when either dimension is no larger than needed. The height
				// must hold the controls bar plus two edge-bar heights.
				boolean stack = wSize <= contentMeasure || hSize <= 2 * rh + heightMeasure;
				// The layout task is posted only when the mode flips, which avoids repeated layout
				// passes.
				if (n.minimalMode != stack) {
					n.minimalMode = stack;
					view.post(new LayoutTask(n, 1));
				}
				boolean widthChanged = !((right - left) == (oldRight - oldLeft));
				if (!n.minimalMode && widthChanged) {
					view.post(new LayoutTask(n, 2));
				}
				break;
			}
		}
	}
}
