/*
 * One focus listener shared by several lists and screens. Kind 0 handles season rows, 1 category
 * rows, 2 channel rows, and any other value the terms screen's scroll view. owner and target are
 * cast according to kind, so the constructor arguments must match the kind given.
 */
package app.ui;

import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmefen.app.EpisodesActivity;
import com.pelmefen.app.TermsActivity;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final Object owner, target;

    public FocusChangeHandler(Object owner, Object target, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Object owner = this.owner, target = this.target;
        switch (kind) {
        case 0: {
        	EpisodesAdapter adapter = (EpisodesAdapter) owner;
        	// A holder that is no longer bound reports a negative position, so such events are
        	// ignored.
        	int position = ((RecyclerView.ViewHolder) target).getBindingAdapterPosition();
        	if (hasFocus && position >= 0) {
        	    final EpisodesActivity activity = adapter.activity;
        		// Focusing the season that is already selected schedules nothing.
        		if (!(activity.seasons.get(position)).equals(activity.selectedSeason)) {
        			activity.pendingSeason = activity.seasons.get(position);
        			Handler handler = activity.mainHandler;
        			// Removing the callback before posting it debounces the switch. While focus
        			// moves across seasons less than 300 ms apart, only the last season in
        			// pendingSeason gets selected.
        			handler.removeCallbacks(activity.seasonSelectRunnable);
        			handler.postDelayed(activity.seasonSelectRunnable, 300L); }
        	} }
        break;
        case 1: {
        	CategoryAdapter adapter = (CategoryAdapter) owner;
        	int position = ((ItemHolder) target).getBindingAdapterPosition();
        	// Only focus gains are passed on, and only when a listener has been set.
        	if (hasFocus && position >= 0 && adapter.longPressListener != null)
        		adapter.longPressListener.onResult(position); }
        break;
        case 2: {
        	ChannelListAdapter adapter = (ChannelListAdapter) owner;
        	int position = ((ItemHolder) target).getBindingAdapterPosition();
        	if (hasFocus && position >= 0 && adapter.focusCallback != null) {
        		adapter.focusCallback.onResult(position); }
        } break;
        default: {
        	TermsActivity activity = (TermsActivity) owner;
        	GradientDrawable background;
            // Both states use the same translucent fill; focus only adds a 3dp accent stroke.
            if (hasFocus) {
            	background = UiUtils.roundedBackground(
            			UiUtils.dpToPx(activity, 14), 0x55000000);
            	background.setStroke(UiUtils.dpToPx(activity, 3), 0xFFE91E63); 
            } else {
            	background = UiUtils.roundedBackground(
            			UiUtils.dpToPx(activity, 14), 0x55000000);
            }
        	((ScrollView) target).setBackground(background); }
        }
    }
}
