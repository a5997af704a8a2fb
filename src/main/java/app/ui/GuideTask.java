package app.ui;

import app.dispatch.ActionTask;

import com.pelmefen.app.GuideActivity;

/**
 * Guide steps: kind 0 loads the live catalogue for GuideActivity off the UI thread, kind 1 clamps
 * a ProgramGuideView's scroll once it has been laid out, other kinds close the guide after a
 * failed load.
 */
public final class GuideTask implements Runnable {
    public final Object target;
    public final int kind;

    public GuideTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                GuideActivity activity = (GuideActivity) target;
                StreamCatalog catalog;
                try {
                    catalog = StreamCatalog.getCached(activity, activity.playlistId, 0);
                } catch (Throwable t) {
                    activity.postToMain(new GuideTask(activity, 2));
                    return;
                }
                // ActionTask 9 stores the catalogue and shows the guide.
                activity.postToMain(new ActionTask(activity, catalog, 9));
                break;
            }
            case 1: {
                // setChannels may run before layout, when the width is still 0; the scroll is
                // clamped again with the real size.
                ProgramGuideView view = (ProgramGuideView) target;
                view.clampScroll();
                view.invalidate();
                break;
            }
            default: {
                // The catalogue could not be loaded: the guide has nothing to show.
                GuideActivity activity = (GuideActivity) target;
                activity.showToast("Couldn't load channels");
                activity.finish();
                break;
            }
        }
    }
}
