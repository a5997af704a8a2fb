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
        int size = android.view.View.MeasureSpec.getSize(widthMeasureSpec);
        // 16:9 box, shrunk to leave reservedHeight free but not below 55%
        int naturalHeight = size * 9 / 16;
        int height = naturalHeight;
        // Integer.MIN_VALUE is MeasureSpec.AT_MOST. For example, width 1920 gives 1080, and with
        // an at-most height of 1000 and 300 reserved the result is max(594, 700) = 700.
        if (reservedHeight > 0 && android.view.View.MeasureSpec.getMode(heightMeasureSpec) == Integer.MIN_VALUE) {
            height = java.lang.Math.min(naturalHeight, java.lang.Math.max(naturalHeight * 55 / 100, android.view.View.MeasureSpec.getSize(heightMeasureSpec) - reservedHeight));
        }
        // 1073741824 is MeasureSpec.EXACTLY, so children get the computed box.
        super.onMeasure(android.view.View.MeasureSpec.makeMeasureSpec(size, 1073741824), android.view.View.MeasureSpec.makeMeasureSpec(height, 1073741824));
    }
}
