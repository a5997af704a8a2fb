package app.ui;

public final class ClippedRecyclerView extends androidx.recyclerview.widget.RecyclerView {
    public ClippedRecyclerView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void draw(android.graphics.Canvas canvas) {
        // Let children draw a little beyond the left and right edges
        int inset = UiUtils.dpToPx(getContext(), 10.0F);
        canvas.save();
        // The clip reaches 10 dp past each side edge and keeps the top and bottom unchanged. save
        // and restore stop the wider clip from affecting later drawing.
        canvas.clipRect(-inset, 0, getWidth() + inset, getHeight());
        super.draw(canvas);
        canvas.restore();
    }
}
