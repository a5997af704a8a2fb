/*
 * An ArrayAdapter whose rows show each item as "Order: " plus its value, in white, 13sp,
 * single-line text. Both casts must hold: the resource layout's root has to be a TextView, and
 * every item has to be a String.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class OrderArrayAdapter extends ArrayAdapter {
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) super.getView(position, convertView, parent);
        textView.setText("Order: " + ((String) getItem(position)));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(13.0f);
        textView.setSingleLine(true);
        return textView;
    }

    public OrderArrayAdapter(Context context, int resource, Object[] items) {
        super(context, resource, items);
    }
}
