package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

//view holder
public final class RecordingHolder extends A0.g0_2 {
    public ImageView favBadge;

    public ImageView thumb;

    public TextView ratingView;

    public ProgressBar progress;
    
    public TextView titleView;

    /**
     * The constructor leaves every field null; RecordingsPresenter.f assigns them all before
     * returning the holder.
     */
    public RecordingHolder(View view) {
        super(view);
    }
}
