package app.ui;

import com.pelmefen.app.DetailActivity;

/**
 * mode 0 expects a DetailActivity owner and uses a 12 dp radius. Any other mode expects a
 * PosterGridAdapter owner and uses 10 dp. The outline follows the current view size.
 */
public final class RoundOutlineProvider extends android.view.ViewOutlineProvider {
    public final Object owner;
    public final int mode;

    public RoundOutlineProvider(int mode, Object owner) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void getOutline(android.view.View view, android.graphics.Outline outline) {
        switch (mode) {
            case 0:
                int width = view.getWidth();
                int height = view.getHeight();
                DetailActivity activity = (DetailActivity) owner;
                outline.setRoundRect(0, 0, width, height, UiUtils.dpToPx(activity, 12.0F));
                return;
            default:
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), UiUtils.dpToPx(((PosterGridAdapter) owner).context, 10.0F));
                return;
        }
    }
}
