/*
 * Stores a person's details on the actor screen and redraws it. Mode 0 fills the secondary slot
 * and any other mode fills the primary one.
 */
package app.ui;

import com.pelmefen.app.ActorActivity;

public final class ActorSelectionUpdater implements Runnable {
    public final int mode;
    public final ActorActivity activity;
    public final PersonInfo actor;

    public ActorSelectionUpdater(ActorActivity actorActivity, PersonInfo personInfo, int mode) {
    	this.mode = mode;
        this.activity = actorActivity;
        this.actor = personInfo;
    }

    @Override
    public final void run() {
        // Both branches end in renderPerson, so the screen always redraws after whichever slot
        // changed.
        switch (mode) {
        case 0:
        	{ PersonInfo personInfo = this.actor;
            ActorActivity actorActivity = this.activity;
            actorActivity.secondaryInfo = personInfo;
            actorActivity.renderPerson();
            break;}
        default:
        	{PersonInfo personInfo = this.actor;
            ActorActivity actorActivity = this.activity;
            actorActivity.primaryInfo = personInfo;
            actorActivity.renderPerson();
            break;}
        }
    }
}
