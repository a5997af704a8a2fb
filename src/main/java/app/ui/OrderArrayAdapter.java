package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public final class OrderArrayAdapter extends ArrayAdapter {
    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView view2 = (TextView) super.getView(i, view, viewGroup);
        view2.setText("Order: " + ((String) getItem(i)));
        view2.setTextColor(-1);
        view2.setTextSize(13.0f);
        view2.setSingleLine(true);
        return view2;
    }

    public OrderArrayAdapter(Context context, int i, Object[] objArr) {
        super(context, i, objArr);
    }
}
