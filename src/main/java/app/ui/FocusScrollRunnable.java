package app.ui;

/**
 * Runnable for {@link ProgramGuideView}: mode 0 requests focus, any other mode scrolls
 * the selected row into view.
 */
public final class FocusScrollRunnable implements Runnable {
	/**
	 * Mode 0 requests focus. Any other value scrolls the selected row into view.
	 */
	public final int mode;
	public final ProgramGuideView target;

	public FocusScrollRunnable(ProgramGuideView view, int focusscrollrunnable) {
		this.mode = focusscrollrunnable;
		this.target = view;
	}

        @Override
        public final void run() {
            switch (mode) {
                case 0: {
                    ProgramGuideView guideView = target;
                    guideView.requestFocus();
                    break;
                }
                default: {
                    ProgramGuideView guideView2 = target;
                    // Keep the selected row about a third of the way down the visible area.
                    guideView2.offsetY = Math.max(0.0f, Math.min(guideView2.maxScrollY(), guideView2.selectedIndex * guideView2.rowHeight - (guideView2.getHeight() - guideView2.headerHeight) / 3.0f));
                    // Example: selectedIndex 10, rowHeight 50, height 700, headerHeight 100 gives
                    // 500 − 600/3 = 300. That result is then kept within 0 and maxScrollY.
                    guideView2.clampScroll();
                    guideView2.invalidate();
                    break;
                }
            }
        }
	}
