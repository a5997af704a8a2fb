/*
 * Measuring and layout use the same wrapping rule. A child starts a new row when the gap plus its
 * width would overflow the width inside the padding, but a row's first child is always placed even
 * if it is too wide. GONE children are skipped and take no gap. onMeasure only adds up rows to
 * size the view, while onLayout rebuilds the rows from measured sizes to place each child.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

// Places children left to right and wraps them into rows; each child is centered vertically in its row.
public class FlowLayout extends ViewGroup {
    /**
     * Pixel gaps between neighbours in a row and between rows.
     */
    public final int horizontalGap, verticalGap;

    public FlowLayout(Context context, int horizontalGap, int verticalGap) {
        super(context);
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLineWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child fits on a single row.
        if (mode == MeasureSpec.UNSPECIFIED) {
            maxLineWidth = Integer.MAX_VALUE;
        }
        int lineHeight = 0, lineWidth = 0, maxWidth = 0, totalHeight = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // Each child may be at most one row wide. Math.max keeps the size from going negative
            // when the padding exceeds the given width.
            int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, maxLineWidth), MeasureSpec.AT_MOST);
            int childWidth = 0;
            int childHeight = 0;
            child.measure(ViewGroup.getChildMeasureSpec(childWidthSpec, 0, lp.width), ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();
            if (!first) {
                // Example: with maxLineWidth 100, gap 10 and widths 60 then 40, 60+10+40 = 110 >
                // 100. The 40 starts a new row, and the first row's height plus verticalGap goes
                // into totalHeight.
                if (lineWidth + horizontalGap + childWidth > maxLineWidth) {
                    totalHeight += lineHeight + verticalGap;
                    first = true;
                    lineHeight = 0;
                    lineWidth = 0;
                }
            }
            if (!first) {
                lineWidth += horizontalGap;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            maxWidth = Math.max(maxWidth, lineWidth);
            first = false;
        }
        // EXACTLY keeps the given width; otherwise the view is as wide as its widest row plus
        // padding.
        int measuredWidth = mode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : maxWidth + getPaddingLeft() + getPaddingRight();
        // The last row is never closed in the loop, so its height is added here, with no
        // verticalGap after it.
        int measuredHeight = totalHeight + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measuredWidth, resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows are rebuilt from the final bounds, which can differ from the width onMeasure was
        // given.
        int maxLineWidth = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int count = getChildCount();
        int rowStart = 0;
        while (true) {
            if (rowStart >= count) {
                break;
            }
            int x = getPaddingLeft();
            int rowHeight = 0;
            boolean first = true;
            int rowEnd = rowStart;
            // This first pass finds where the row ends and how tall it is; x counts from the left
            // padding.
            while (rowEnd < count) {
                View child = getChildAt(rowEnd);
                if (child.getVisibility() == View.GONE) {
                    rowEnd++;
                    continue;
                }
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int advance = childWidth + (first ? 0 : horizontalGap);
                if (!first && x + advance - getPaddingLeft() > maxLineWidth) {
                    break;
                }
                x += advance;
                rowHeight = Math.max(rowHeight, childHeight);
                first = false;
                rowEnd++;
            }
            int childLeft = getPaddingLeft();
            first = true;
            for (int i = rowStart; i < rowEnd; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                if (!first) childLeft += horizontalGap;
                // Centers the child in its row: in a 40px row, a 20px child gets top = y + 10.
                int top = y + (rowHeight - child.getMeasuredHeight()) / 2;
                child.layout(childLeft, top, childLeft + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                childLeft += child.getMeasuredWidth();
                first = false;
            }
            y += rowHeight + verticalGap;
            // Continues from the first child not yet placed; the rowStart + 1 fallback keeps the
            // outer loop moving forward.
            rowStart = rowEnd > rowStart ? rowEnd : rowStart + 1;
        }
    }
}
