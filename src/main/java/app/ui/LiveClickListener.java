/*
 * Click handler for LiveActivity controls, where action selects the result. The options are the
 * record dialog, catch-up, the favourite toggle, playing the current channel, opening the guide,
 * and reloading channels. Actions 0 to 3 and the default do nothing without a current channel.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.pelmefen.app.GuideActivity;
import com.pelmefen.app.LiveActivity;

public final class LiveClickListener implements android.view.View.OnClickListener {
	public final int action;
	public final LiveActivity activity;

	public LiveClickListener(LiveActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		LiveActivity act = activity;
		switch (action) {
			case 0:
				if (act.currentChannel != null) UiUtils.showRecordDialog(act, act.catalog, act.currentChannel);
				break;
			case 1:
				if (act.currentChannel != null) UiUtils.startCatchUp(act, act.catalog, act.currentChannel);
				break;
			case 2:
				if (act.currentChannel != null) act.toggleFavourite(act.currentChannel);
				break;
			case 3:
				if (act.currentChannel != null) act.launchPlayer(act.currentChannel);
				break;
			case 4:
				long id = -1L;
				// The guide falls back to pendingChannel and opens even with no channel at all,
				// then passing sid -1.
				StreamItem target = act.currentChannel;
				if (target == null) target = act.pendingChannel;
				if (target != null) {
					id = target.id;
				}
				Intent guideIntent = new Intent(act, GuideActivity.class).putExtra("cat", act.currentCategory).putExtra("sid", id);
				act.startActivity(guideIntent);
				break;
			case 5:
				act.loadChannels();
				break;
			default:
				// Unknown action codes behave like action 3 and play the current channel.
				if (act.currentChannel != null) act.launchPlayer(act.currentChannel);
				break;
		}
	}
}
