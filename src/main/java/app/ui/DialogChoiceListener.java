package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelmefen.app.GuideActivity;
import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.SecureBaseActivity;
import com.pelmefen.app.SettingsActivity;

import app.dispatch.ActionTask;

import java.util.List;

/**
 * Dialog item listener shared by the guide and settings screens; {@link #mode} selects the action.
 */
public final class DialogChoiceListener implements DialogInterface.OnClickListener {
	/**
	 * Mode 0 is a guide category choice whose payload is a List of Category. Any other value is a
	 * settings action whose payload is a Playlist.
	 */
	public final int mode;
	public final SecureBaseActivity activity;
	public final Object payload;

	public DialogChoiceListener(SecureBaseActivity activity, Object payload, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.payload = payload;
	}

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            switch (mode) {
                case 0: {
                    GuideActivity guide = (GuideActivity) activity;
                    List choices = (List) payload;
                    guide.getClass();
                    // which indexes choices, so the list must be in the same order as the dialog
                    // items.
                    String chosenId = ((Category) choices.get(which)).key;
                    // A category the catalogue does not allow gets a PIN dialog carrying an
                    // ActionTask for chosenId instead of opening directly.
                    if (!AppState.canPlayChannel(guide.catalog, chosenId)) {
                        guide.showPinDialog("Enter PIN to open " + ((Category) choices.get(which)).name, new ActionTask(guide, chosenId, 10), null);
                    } else {
                        // lockedKey is cleared only for categories that are not locked. A locked
                        // category that was still allowed keeps it.
                        if (!guide.catalog.isLockedCategory(chosenId)) {
                            AppState.lockedKey = null;
                        }
                        guide.showGuide(-1L, chosenId);
                    }
                    break;
                }
                default: {
                    SettingsActivity settings = (SettingsActivity) activity;
                    settings.getClass();
                    // The clicked item's index is ignored. Only the playlist id is passed, as "pid".
                    settings.startActivity(new Intent(settings, LoadingActivity.class).putExtra("pid", ((Playlist) payload).id));
                    break;
                }
            }
        }
	}
