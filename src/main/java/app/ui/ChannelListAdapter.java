/*
 * Shows a list of StreamItem entries as RecyclerView rows built entirely in code, each with a
 * number, a logo, a title and three small indicator icons. onCreateViewHolder builds every row the
 * same way and attaches click, long-click and focus listeners that receive this adapter and the
 * holder. onBindViewHolder then rewrites each view's state for the item at that position, because
 * holders are reused across items. Header items appear as dimmed, non-interactive labels. Other
 * rows take their highlight from selectedId and their indicators from the catalog, favoriteIds and
 * the item's archive flag.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ChannelListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Elements are cast to StreamItem wherever they are read, so any other element type fails with
     * ClassCastException at bind time.
     */
    public List items;
    
    public final Context context;
    
    public final StreamCatalog catalog;
    
    public final boolean loadImages;
    
    /**
     * Id of the highlighted row; the initial -1 highlights nothing unless some item has id -1.
     */
    public long selectedId = -1L;
    
    /**
     * Lookups use Long.valueOf(item.id), so entries must be Long objects; an Integer with the same
     * value never matches, and the indicator stays hidden.
     */
    public Set favoriteIds = new HashSet();
    
    public final Callback clickCallback;
    
    public final Callback longClickCallback;
    
    public final Callback focusCallback;
    
    public ChannelListAdapter(Context context, StreamCatalog catalog, List items, Callback openCategory, Callback toggleFav, Callback showOpts)
    {
        // RecyclerView accepts this only before the adapter has observers, so it is set first;
        // getItemId then becomes the key for reusing views and animating changes.
        setHasStableIds(true);
        this.context = context;
        this.catalog = catalog;
        this.items = items;
        this.clickCallback = openCategory;
        this.longClickCallback = toggleFav;
        this.focusCallback = showOpts;
        // Read once here, so changing the "lowData" preference later has no effect on an existing
        // adapter; a missing preference means images load.
        this.loadImages = !AppState.getPrefs(context).getBoolean("lowData", false);
    }
    
    
    
    @Override
    public int getItemCount()
    {
        return this.items.size();
    }
    
    
    
    @Override
    public long getItemId(int position)
    {
        // With stable ids on, each item's id must stay the same across data changes and differ
        // from every other item's id, headers included.
        return ((StreamItem) this.items.get(position)).id;
    }
    
    
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        ItemHolder itemHolder = (ItemHolder) holder;
        StreamItem item = (StreamItem) this.items.get(position);
        itemHolder.titleText.setText(item.name);
        // For example, a header shows nothing, an item with number 101 shows "101", and an item
        // with number 0 at position 4 shows "5".
        int number = item.number;
        String numberText;
        if(item.header)
        {
            numberText = "";
        }
        else if(number > 0)
        {
            numberText = String.valueOf(number);
        }
        else
        {
            numberText = String.valueOf(position + 1);
        }
        itemHolder.subtitleText.setText(numberText);
        boolean header = item.header;
        // Focus and click state are set on every bind, because a recycled holder may last have
        // shown the other kind of item.
        boolean focusable = !item.header;
        itemHolder.rootView.setFocusable(focusable);
        itemHolder.rootView.setClickable(!item.header);
        // Header rows are dimmed and cannot be focused or clicked
        float alpha;
        if(item.header)
        {
            alpha = 0.55F;
        }
        else
        {
            alpha = 1.0F;
        }
        itemHolder.rootView.setAlpha(alpha);
        // Headers drop the logo slot entirely (GONE, not INVISIBLE), so no empty gap is left in
        // their row.
        itemHolder.posterImage.setVisibility(header ? View.GONE : View.VISIBLE);
        byte flagVisibility;
        if(!item.header && item.hasArchive)
        {
            flagVisibility = View.VISIBLE;
        }
        else
        {
            flagVisibility = View.GONE;
        }
        itemHolder.favImage.setVisibility(flagVisibility);
        // Both branches set text size, color, activated state and both of these indicator icons,
        // so a reused row never keeps values from its previous item.
        if(item.header)
        {
            itemHolder.titleText.setTextColor(-5005861);
            itemHolder.titleText.setTextSize(13.0F);
            itemHolder.rootView.setActivated(false);
            itemHolder.iconImage.setVisibility(View.GONE);
            itemHolder.playImage.setVisibility(View.GONE);
        }
        else
        {
            itemHolder.titleText.setTextSize(16.0F);
            TextView titleView = itemHolder.titleText;
            int color;
            // Selection is matched by id, not position, so the highlight stays with the item when
            // the list order changes.
            if(item.id == selectedId)
            {
                color = -8062;
            }
            else
            {
                color = -1;
            }
            titleView.setTextColor(color);
            itemHolder.rootView.setActivated(item.id == selectedId);
            // The icon shows for locked items and the star for ids in favoriteIds; favImage, the
            // catch-up clock, instead follows item.hasArchive.
            itemHolder.iconImage.setVisibility((catalog.isLockedItem(item)) ? View.VISIBLE : View.GONE);
            itemHolder.playImage.setVisibility((favoriteIds.contains(Long.valueOf(item.id))) ? View.VISIBLE : View.GONE);
            Context ctx = this.context;
            // Logos load only when image loading is on and the item has a URL; in every other case
            // the else branch shows the fixed icon.
            if(loadImages && item.logoUrl != null)
            {
                RequestBuilder<Drawable> request = Glide.with(ctx).load(item.logoUrl);
                // The requested size matches the poster layout params in onCreateViewHolder; keep
                // the two in step.
                // ALL keeps the downloaded logo as well as this row-sized copy, since the guide
                // asks for the same logo at another size.
                RequestBuilder<Drawable> sized = request.override(UiUtils.dpToPx(ctx, 40.0F), UiUtils.dpToPx(ctx, 34.0F))
                                              .diskCacheStrategy(DiskCacheStrategy.ALL);
                ColorDrawable backdrop = new ColorDrawable(587202559);
                // The flat backdrop replaces a failed load, while the icon drawable stands in
                // until the image arrives.
                RequestBuilder<Drawable> styled = sized.error(backdrop)
                                              .placeholder(new IconDrawable(1, 1442840575));
                styled.into(itemHolder.posterImage);
            }
            else
            {
                RequestManager manager = Glide.with(ctx);
                ImageView poster = itemHolder.posterImage;
                // Clearing cancels any Glide request still pending on this reused view; without
                // it, a logo requested for the previous item could arrive later and overwrite the
                // icon.
                manager.clear(poster);
                itemHolder.posterImage.setImageDrawable(new IconDrawable(1, 1442840575));
            }
        }
    }
    
    
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Context context = this.context;
        // viewType and parent are not used: every row is built the same way.
        LinearLayout row = AppState.createRowLayout(context, 48);
        ItemHolder holder = new ItemHolder(row);
        holder.rootView = row;
        TextView numberLabel = AppState.createLabel(context, 14.0F, -13184);
        holder.subtitleText = numberLabel;
        // The 44dp minimum keeps titles lined up whether the number has one digit or four.
        numberLabel.setMinWidth(UiUtils.dpToPx(context, 44.0F));
        holder.subtitleText.setGravity(Gravity.CENTER);
        row.addView(holder.subtitleText);
        holder.posterImage = new ImageView(context);
        holder.posterImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 40.0F), UiUtils.dpToPx(context, 34.0F));
        params.setMargins(UiUtils.dpToPx(context, 4.0F), 0, UiUtils.dpToPx(context, 10.0F), 0);
        row.addView(holder.posterImage, params);
        TextView title = AppState.createLabel(context, 16.0F, -1);
        holder.titleText = title;
        // Width 0 with weight 1 gives the title all the remaining space, which pushes the three
        // icons to the end of the row.
        LinearLayout.LayoutParams weightParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
        row.addView(title, weightParams);
        if(AppState.isTvDevice(context))
        {
            AppState.styleRow(context, row, holder.titleText);
        }
        ImageView icon = new ImageView(context);
        holder.iconImage = icon;
        icon.setImageDrawable(new IconDrawable(12, -30080));
        weightParams = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 18.0F), UiUtils.dpToPx(context, 18.0F));
        row.addView(holder.iconImage, weightParams);
        holder.favImage = new ImageView(context);
        holder.favImage.setImageDrawable(new IconDrawable(18, -11677471));
        params = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 16.0F), UiUtils.dpToPx(context, 16.0F));
        params.setMargins(UiUtils.dpToPx(context, 6.0F), 0, 0, 0);
        row.addView(holder.favImage, params);
        holder.playImage = new ImageView(context);
        holder.playImage.setImageDrawable(new IconDrawable(30, -13784));
        params = new LinearLayout.LayoutParams(UiUtils.dpToPx(context, 18.0F), UiUtils.dpToPx(context, 18.0F));
        params.setMargins(UiUtils.dpToPx(context, 6.0F), 0, 0, 0);
        row.addView(holder.playImage, params);
        // Listeners are attached once per holder, not in onBindViewHolder, and receive the holder
        // rather than a position, since the holder moves between items.
        RowClickListener clickListener = new RowClickListener(this, holder, 7);
        row.setOnClickListener(clickListener);
        LongClickHandler longClickListener = new LongClickHandler(this, holder, 1);
        row.setOnLongClickListener(longClickListener);
        View.OnFocusChangeListener focusListener = new FocusChangeHandler(this, holder, 2);
        row.setOnFocusChangeListener(focusListener);
        return holder;
    }
    
    /**
     * Returns false for any position outside 0..size-1 as well as for headers; for example, -1 and
     * getItemCount() both give false, so callers can probe a neighbour without checking bounds
     * first.
     */
    public boolean isSelectableAt(int position)
    {
        return position >= 0 && position < this.items.size() && !((StreamItem) this.items.get(position)).header;
    }
}
