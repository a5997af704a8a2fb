/*
 * Shows categories as single horizontal rows, each holding a thin colour bar, an optional lock
 * icon, the name and a count. onCreateViewHolder builds the row once and switches to a tighter
 * layout on landscape phones. onBindViewHolder then fills the row from the Category at that
 * position. Selection is kept as a key in selectedId, and the row whose key matches is marked
 * activated. Clicks, long presses and focus changes go to small listener objects that receive this
 * adapter and the holder; the long-press one calls actionListener with the bound position.
 */
package app.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

// Category list adapter
public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds Category objects; every method here casts elements to Category and reads key, so a
     * null key throws.
     */
    public List items;
    /**
     * Compared against each item's key when binding; null leaves every row unactivated. A change
     * only shows after the affected rows are rebound.
     */
    public String selectedId;
    public final Context context;
    public final Callback selectListener;
    public final Callback actionListener;
    public final Callback longPressListener;

    public CategoryAdapter(Context ctx, ArrayList items, String selectedId, Callback selectListener, LiveItemClickListener actionListener, Callback longPressListener) {
        setHasStableIds(true);
        this.items = items; this.selectedId = selectedId;
        this.context = ctx;
        this.selectListener = selectListener; this.actionListener = actionListener;
        this.longPressListener = longPressListener;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        // Stable ids come from the key's hash, so a row keeps its id when the list is reordered or
        // refiltered.
        String id = ((Category) items.get(position)).key;
        return id.hashCode();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemHolder vh = (ItemHolder) holder;
        Category item = (Category) items.get(position);
        vh.titleText.setText(item.name);
        vh.subtitleText.setText(String.valueOf(item.count));

        vh.rootView.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(context, 3.0F), item.color));
        // The lock icon shows for an item flagged locked, and also for the item whose key is
        // "locked" whatever its flag.
        vh.iconImage.setVisibility((item.locked || "locked".equals(item.key)) ? View.VISIBLE : View.GONE);
        boolean active = item.key.equals(selectedId);
        vh.itemView.setActivated(active);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context ctx = context;
        LinearLayout row = AppState.createRowLayout(ctx, 48);
        ItemHolder holder = new ItemHolder(row);
        // Compact mode replaces the fixed 48dp row with wrap-content height and a 38dp floor, so
        // two-line titles fit.
        boolean compact = AppState.isLandscapePhone(ctx);
        if (compact) {
            row.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            row.setMinimumHeight(UiUtils.dpToPx(ctx, 38.0F));
            row.setPadding(UiUtils.dpToPx(ctx, 4.0F), UiUtils.dpToPx(ctx, 5.0F), UiUtils.dpToPx(ctx, 8.0F), UiUtils.dpToPx(ctx, 5.0F));
        }
        // rootView holds the thin colour bar, not the row; onBindViewHolder() sets its background from the
        // category colour.
        holder.rootView = new View(ctx);
        LinearLayout.LayoutParams barLp;
        if (compact) {
            // The compact bar spans the full row height at 3dp wide; otherwise it is a fixed 5 ×
            // 30dp block.
            barLp = new LinearLayout.LayoutParams(UiUtils.dpToPx(ctx, 3.0F), LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            barLp = new LinearLayout.LayoutParams(UiUtils.dpToPx(ctx, 5.0F), UiUtils.dpToPx(ctx, 30.0F));
        }
        barLp.setMargins(UiUtils.dpToPx(ctx, 2.0F), 0, UiUtils.dpToPx(ctx, (compact ? 8.0F : 10.0F)), 0);
        row.addView(holder.rootView, barLp);
        holder.iconImage = new ImageView(ctx);
        holder.iconImage.setImageDrawable(new IconDrawable(12, 0xFFFF8A80));
        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(UiUtils.dpToPx(ctx, 16.0F), UiUtils.dpToPx(ctx, 16.0F));
        imgLp.setMargins(0, 0, UiUtils.dpToPx(ctx, 6.0F), 0);
        row.addView(holder.iconImage, imgLp);
        float textSize = compact ? 12.5F : 16.0F;
        holder.titleText = AppState.createLabel(ctx, textSize, 0xFFFFFFFF);
        if (compact) {
            holder.titleText.setSingleLine(false);
            holder.titleText.setMaxLines(2);
            holder.titleText.setLineSpacing(0.0F, 1.05F);
        }
        // Zero width with weight 1 makes the title take all the space left between the icon and
        // the count.
        LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        row.addView(holder.titleText, titleLp);
        if (AppState.isTvDevice(ctx)) {
            AppState.styleRow(ctx, row, holder.titleText);
        }
        float subSize = compact ? 11.5F : 13.0F;
        holder.subtitleText = AppState.createLabel(ctx, subSize, 0xBBFFFFFF);
        // In compact or TV layouts the count is right-aligned in at least 30dp, which keeps counts
        // of different lengths in one column.
        if (compact || AppState.isTvDevice(ctx)) {
            holder.subtitleText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            holder.subtitleText.setMinWidth(UiUtils.dpToPx(ctx, 30.0F));
            holder.subtitleText.setPadding(UiUtils.dpToPx(ctx, 6.0F), 0, 0, 0);
        }
        row.addView(holder.subtitleText);
        // The numbers passed to the listeners choose their behaviour; in LongClickHandler, 0 is
        // the category case.
        row.setOnClickListener(new RowClickListener(this, holder, 6));
        row.setOnLongClickListener(new LongClickHandler(this, holder, 0));
        row.setOnFocusChangeListener(new FocusChangeHandler(this, holder, 1));
        return holder;
    }

    public final int indexOfId(String targetId) {
        // Linear scan that returns the first index whose key equals targetId. It returns -1 when
        // none does, including for a null targetId.
        for (int i = 0; i < items.size(); i++) {
            if (((Category) items.get(i)).key.equals(targetId)) {
                return i;
            }
        }
        return -1;
    }
}
