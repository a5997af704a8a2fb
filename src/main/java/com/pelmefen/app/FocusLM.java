package com.pelmefen.app;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Focus navigation for RecyclerViews. onInterceptFocusSearch lets a layout manager
 * route each direction to the adapter neighbour and focus that item directly.
 *
 *  • Linear strip: Up/Down move one item; Left/Right are left to normal search.
 *  • Grid: ±1 within a row, ±span up/down. Left at the first column yields to normal
 *    search; Right at the last column (or on the last item) holds on the current item.
 *    Up/Down that fail the search keep focus on the current item.
 */
public final class FocusLM {
    /** Focuses an item: the item itself if focusable, otherwise its first child
     *  (falling back to the item when it has no children). */
    static void focusItem(View item) {
        // A focusable item takes focus itself; otherwise focus goes to its first child only, and a
        // non-ViewGroup that is not focusable gets nothing.
        if (item.isFocusable()) { item.requestFocus(); return; }   // elective card
        if (!(item instanceof ViewGroup)) return;
        View firstChild = ((ViewGroup) item).getChildCount() > 0 ? ((ViewGroup) item).getChildAt(0) : null;
        if (firstChild != null) firstChild.requestFocus();   // passive card (row) → its inner focusable
        else item.requestFocus();
    }
    /**
     * Attaches the layout manager `layoutManager` to `rv` and prepares it for focus navigation:
     * no item animations, a view id, focus after descendants and focus kept across
     * layouts. Returns the RecyclerView for chaining.
     */
    public static RecyclerView setup(RecyclerView rv, RecyclerView.LayoutManager layoutManager) {
        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(null);
        // An id is generated only when none is set, so an id the caller assigned is kept.
        if (rv.getId() == View.NO_ID) rv.setId(View.generateViewId());
        // The RecyclerView takes focus itself only when none of its descendants wants it.
        rv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        // keep the focused item's focus when the list lays out again
        rv.setPreserveFocusAfterLayout(true);
        return rv;
    }

    /**
     * Focus the item at adapterPos (clamped to the adapter range), whether or not it is
     * currently bound. If no holder is bound we scroll to the item, then focus the
     * freshly-bound holder after the next layout.
     */
    public static void focus(RecyclerView rv, int adapterPos) {
        // With no adapter or no items there is nothing to focus, and the clamp below would
        // otherwise give -1.
        if (rv.getAdapter() == null || rv.getAdapter().getItemCount() == 0) return;
        // Clamped into [0, count-1]: with 10 items, 12 becomes 9 and -3 becomes 0.
        final int pos = Math.max(0, Math.min(adapterPos, rv.getAdapter().getItemCount() - 1));
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(pos);
        if (holder != null) { focusItem(holder.itemView); return; }
        // The holder exists only after the scroll's layout pass, so the lookup is repeated in a
        // post; if it is still unbound then, nothing is focused.
        rv.scrollToPosition(pos);
        rv.post(() -> {
            RecyclerView.ViewHolder boundHolder = rv.findViewHolderForAdapterPosition(pos);
            if (boundHolder != null) focusItem(boundHolder.itemView);
        });
    }

    /** adapter position of the item currently hosting `focused` (−1 if not on a child). */
    public static int pos(RecyclerView rv, View focused) {
        if (focused == null) return -1;
        // Null when focused is not inside a direct child of rv; getChildAdapterPosition can itself
        // return -1 (NO_POSITION).
        View itemView = rv.findContainingItemView(focused);
        return itemView != null ? rv.getChildAdapterPosition(itemView) : -1;
    }

    public static class Linear extends LinearLayoutManager {
        public Linear(Context ctx) { super(ctx); }
        /**
         * Set when attached; until then intercept sees null and returns null, which leaves the
         * move to normal search.
         */
        RecyclerView rv;
        @Override public void onAttachedToWindow(RecyclerView view) { super.onAttachedToWindow(view); rv = view; }
        @Override public View onInterceptFocusSearch(View focused, int dir) { return FocusLM.intercept(this, rv, focused, dir, 1); }
        @Override
        public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                     boolean focusedChildVisible) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
        @Override
        public View onFocusSearchFailed(View focused, int dir, RecyclerView.Recycler recycler, RecyclerView.State state) {
            // A failed Up/Down keeps focus on the current item; Left/Right return null, so focus
            // may leave the list.
            return (dir == View.FOCUS_UP || dir == View.FOCUS_DOWN) ? focused : null;
        }
    }

    public static class Grid extends GridLayoutManager {
        public Grid(Context ctx, int span) { super(ctx, span); }
        RecyclerView rv;
        @Override public void onAttachedToWindow(RecyclerView view) { super.onAttachedToWindow(view); rv = view; }
        /**
         * The span count is read on every search, so a changed span count applies to the next key
         * press.
         */
        @Override public View onInterceptFocusSearch(View focused, int dir) { return FocusLM.intercept(this, rv, focused, dir, getSpanCount()); }
        @Override
        public View onFocusSearchFailed(View focused, int dir, RecyclerView.Recycler recycler, RecyclerView.State state) {
            return (dir == View.FOCUS_UP || dir == View.FOCUS_DOWN) ? focused : null;
        }
    }

    /**
     * Adapter-position offset for a focus direction.
     * @param span 1 for a linear strip (Down/Up move one item, Left/Right give 0).
     *             For a grid: Down/Up move a whole row (±span); Right/Left move
     *             within the row (±1).
     */
    static int step(int dir, int span, boolean forward) {
        if (dir == View.FOCUS_DOWN) return span;     // a grid moves one whole row
        if (dir == View.FOCUS_UP) return -span;
        // In a linear strip, Left/Right give 0, which leaves them to normal search.
        if (span > 1) {   // horizontal within the row
            if (dir == View.FOCUS_RIGHT) return 1;
            if (dir == View.FOCUS_LEFT)  return -1;
        }
        return 0;
    }

    /** @return the view to focus, the current item to hold focus there,
     *          or null to yield to normal search. */
    static View intercept(RecyclerView.LayoutManager layoutManager, RecyclerView rv, View focused, int dir, int span) {
        if (rv == null || focused == null) return null;
        View current = layoutManager.findContainingItemView(focused);
        if (current == null) return null;
        // getPosition is the adapter position, so the row and column arithmetic below uses adapter
        // indices.
        int pos = layoutManager.getPosition(current);
        int count = layoutManager.getItemCount();
        int step = step(dir, span, true);
        if (step == 0) return null;   // no route for this direction → normal search
        if (span > 1 && (dir == View.FOCUS_LEFT || dir == View.FOCUS_RIGHT)) {     // bound to the row
            // The column comes from the position alone, which assumes each item fills one span
            // cell: span 4, pos 6 gives col 2.
            int col = pos % span;
            if (dir == View.FOCUS_LEFT && col == 0) return null;                   // left edge → normal search
            if (dir == View.FOCUS_RIGHT && (col == span - 1 || pos == count - 1))  // hold at the right edge
                return current;
        }
        int target = pos + step;
        // Up from the first row gives a negative target.
        if (target < 0) return null;                     // top edge → normal search
        if (target >= count) {
            // off the end: hold on the current item, except moving down in a grid from a row
            // above the last one, which lands on the last item of the short last row.
            if (dir != View.FOCUS_DOWN || span <= 1) return current;
            // Example: span 4, count 10, last row (10-1)/4 = 2. Down from pos 6 (row 1) overshoots
            // to 10, so it lands on 9. Down from pos 9 (row 2) holds.
            if (pos / span < (count - 1) / span) target = count - 1; else return current;
        }

        View targetView = layoutManager.findViewByPosition(target);
        // A laid-out item that is not focusable (a passive card) takes the post path below, so
        // focusItem can reach its inner child.
        if (targetView != null && targetView.isFocusable()) { rv.smoothScrollToPosition(target); return targetView; }
        // target not laid out: jump to it, then focus it once bound
        rv.scrollToPosition(target);
        final int dest = target;
        rv.post(() -> {   // after the layout: the target holder is now bound → focus it
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(dest);
            if (holder != null) focusItem(holder.itemView);
        });
        // Returning current keeps focus where it is until the posted focusItem runs.
        return current;   // current keeps focus until the post focuses the target
    }
}
