package app.ui;

import android.content.DialogInterface;

import androidx.media3.common.C;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.TrackSelectionOverride;
import androidx.media3.common.TrackSelectionParameters;

import com.google.common.collect.ImmutableList;
import com.pelmefen.app.PlayerActivity;

import java.util.ArrayList;
import java.util.List;

public final class PlaybackQueueListener implements DialogInterface.OnClickListener {
    public final PlayerActivity activity;
    public final List options;
    public final int trackType;

    public PlaybackQueueListener(PlayerActivity activity, ArrayList options, int trackType) {
        this.activity = activity;
        this.options = options;
        this.trackType = trackType;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PlayerActivity activity = this.activity;
        // Builds on the player's current track selection parameters and writes the changed copy
        // back, so fields not touched here keep their values.
        TrackSelectionParameters parameters = activity.player.getTrackSelectionParameters();
        parameters.getClass();
        TrackSelectionParameters.Builder builder = parameters.buildUpon();
        Object[] option = (Object[]) options.get(which);
        // A null entry ("Off") disables the text track type. Other entries are {group, Integer index}
        // pairs, and a null index throws at getClass.
        if (option == null) {
            builder.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true);
        } else {
            builder.setTrackTypeDisabled(trackType, false);
            TrackGroup group = (TrackGroup) option[0];
            Integer index = (Integer) option[1];
            index.getClass();
            ImmutableList<Integer> indices = ImmutableList.of(index);
            builder.setOverrideForType(new TrackSelectionOverride(group, indices));
        }
        activity.player.setTrackSelectionParameters(builder.build());
    }
}
