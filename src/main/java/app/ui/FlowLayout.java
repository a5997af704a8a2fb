package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

// Places children left to right and wraps them into rows; each child is centered vertically in its row.
public class FlowLayout extends ViewGroup {
    public final int h, v;

    public FlowLayout(Context c, int h, int v) {
        super(c);
        this.h = h;
        this.v = v;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            w = Integer.MAX_VALUE;
        }
        int lineHeight = 0, lineWidth = 0, maxWidth = 0, totalHeight = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams lp = c.getLayoutParams();
            int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, w), MeasureSpec.AT_MOST);
            int childWidth = 0;
            int childHeight = 0;
            c.measure(ViewGroup.getChildMeasureSpec(childWidthSpec, 0, lp.width), ViewGroup.getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            childWidth = c.getMeasuredWidth();
            childHeight = c.getMeasuredHeight();
            if (!first) {
                if (lineWidth + h + childWidth > w) {
                    totalHeight += lineHeight + v;
                    first = true;
                    lineHeight = 0;
                    lineWidth = 0;
                }
            }
            if (!first) {
                lineWidth += h;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
            maxWidth = Math.max(maxWidth, lineWidth);
            first = false;
        }
        int measuredWidth = mode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : maxWidth + getPaddingLeft() + getPaddingRight();
        int measuredHeight = totalHeight + lineHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measuredWidth, resolveSize(measuredHeight, heightMeasureSpec));
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int mw = r - l - getPaddingLeft() - getPaddingRight();
        int y = getPaddingTop();
        int n = getChildCount();
        int s = 0;
        while (true) {
            if (s >= n) {
                break;
            }
            int x = getPaddingLeft();
            int rowH = 0;
            boolean first = true;
            int e = s;
            while (e < n) {
                View c = getChildAt(e);
                if (c.getVisibility() == View.GONE) {
                    e++;
                    continue;
                }
                int cw = c.getMeasuredWidth();
                int ch = c.getMeasuredHeight();
                int adv = cw + (first ? 0 : h);
                if (!first && x + adv - getPaddingLeft() > mw) {
                    break;
                }
                x += adv;
                rowH = Math.max(rowH, ch);
                first = false;
                e++;
            }
            int cx = getPaddingLeft();
            first = true;
            for (int i = s; i < e; i++) {
                View c = getChildAt(i);
                if (c.getVisibility() == View.GONE) {
                    continue;
                }
                if (!first) cx += h;
                int top = y + (rowH - c.getMeasuredHeight()) / 2;
                c.layout(cx, top, cx + c.getMeasuredWidth(), top + c.getMeasuredHeight());
                cx += c.getMeasuredWidth();
                first = false;
            }
            y += rowH + v;
            s = e > s ? e : s + 1;
        }
    }
}
