/*
 * Lists VOD category names and highlights the entry whose category is currently selected.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelmefen.app.VodActivity;

import java.util.ArrayList;
import java.util.List;

public final class VodListAdapter extends ArrayAdapter<String> {

    public final VodActivity activity;
    /**
     * Runs parallel to values: the entry at each position is the index of that row's category in
     * categoryAdapter.items.
     */
    public final List<Integer> indices;

    public VodListAdapter(VodActivity activity, Context context, ArrayList<String> values, ArrayList<Integer> indices) {
        super(context, android.R.layout.simple_list_item_1, values);
        this.activity = activity;
        this.indices = indices;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The simple_list_item_1 layout has a TextView as its root, so this cast holds for reused
        // and newly inflated rows alike.
        TextView view = (TextView) super.getView(position, convertView, parent);
        VodActivity activity = this.activity;
        // The item is pink when its category key equals selectedCategory, otherwise -1 (opaque
        // white). Calling equals on key requires it to be non-null.
        view.setTextColor(((Category) activity.categoryAdapter.items.get(indices.get(position).intValue())).key.equals(activity.selectedCategory) ? 0xFFFF4081 : Color.WHITE);
        // The single-argument setTextSize uses scaled pixels, so this is 15sp.
        view.setTextSize(15f);
        return view;
    }
}
