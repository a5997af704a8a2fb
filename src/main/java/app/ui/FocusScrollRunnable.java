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

	public FocusScrollRunnable(ProgramGuideView view, int mode) {
		this.mode = mode;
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
                    ProgramGuideView guideView = target;
                    // Keep the selected row about a third of the way down the visible area.
                    guideView.offsetY = Math.max(0.0f, Math.min(guideView.maxScrollY(), guideView.selectedIndex * guideView.rowHeight - (guideView.getHeight() - guideView.headerHeight) / 3.0f));
                    // Example: selectedIndex 10, rowHeight 50, height 700, headerHeight 100 gives
                    // 500 − 600/3 = 300. That result is then kept within 0 and maxScrollY.
                    guideView.clampScroll();
                    guideView.invalidate();
                    break;
                }
            }
        }
	}
