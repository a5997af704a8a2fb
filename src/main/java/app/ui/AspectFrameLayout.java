package app.ui;

public final class AspectFrameLayout extends android.widget.FrameLayout {
    /**
     * A value of 0 or less turns the shrinking off.
     */
    public int reservedHeight;

    public AspectFrameLayout(android.content.Context context) {
        super(context);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        // 16:9 box, shrunk to leave reservedHeight free but not below 55%
        int naturalHeight = width * 9 / 16;
        int height = naturalHeight;
        // For example, width 1920 gives 1080, and with
        // an at-most height of 1000 and 300 reserved the result is max(594, 700) = 700.
        if (reservedHeight > 0 && android.view.View.MeasureSpec.getMode(heightMeasureSpec) == android.view.View.MeasureSpec.AT_MOST) {
            height = java.lang.Math.min(naturalHeight, java.lang.Math.max(naturalHeight * 55 / 100, android.view.View.MeasureSpec.getSize(heightMeasureSpec) - reservedHeight));
        }
        // Both sizes EXACTLY, so children get the computed box.
        super.onMeasure(android.view.View.MeasureSpec.makeMeasureSpec(width, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(height, android.view.View.MeasureSpec.EXACTLY));
    }
}
