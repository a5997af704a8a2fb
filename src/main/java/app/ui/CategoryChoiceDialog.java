/*
 * Shows a multi-choice dialog over the settings screen's categories. Mode 0 edits which categories
 * are hidden and any other mode edits which are locked. The checked array starts from the current
 * flags. That same array goes to the toggle listener and to the Save listener, so toggles reach
 * the save step through it, and Cancel just closes the dialog.
 */
package app.ui;

import com.pelmefen.app.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public final class CategoryChoiceDialog implements Runnable {
	public final int mode;
	public final SettingsActivity activity;
	public final List items;
	public final int index;

	public CategoryChoiceDialog(SettingsActivity activity, ArrayList categories,
                        int requestCode, int mode) {
    	this.mode = mode;  
		this.activity = activity;
	   	this.items = categories;
	   	// The request code is not used for display; it is only passed on to the save listener.
	   	this.index = requestCode;
	}

	@Override
	public final void run() {
        switch (mode) {
        case 0: {
        	SettingsActivity activity = this.activity;
        	int size = items.size();
        	String[] names = new String[size];
        	boolean[] checked = new boolean[items.size()];
        	for (int i = 0; i < size; i++) { 
        		// Each row label is the name plus the count in parentheses. For example, name
        		// "News" with count 12 becomes "News  (12)".
        		names[i] = ((Category) items.get(i)).name + "  (" + ((Category) items.get(i)).count + ")"; 
        		checked[i] = ((Category) items.get(i)).hidden; } 
        	activity.dialogBuilder()
            .setTitle("Hidden categories")
            .setMultiChoiceItems(names, checked,
                    new MultiChoiceListener(checked, 0))
            .setPositiveButton("Save",
                    new SaveChoiceListener(activity, names, index,
                    		(ArrayList) items, checked, 0))
            .setNegativeButton("Cancel", null)
            .show();
        	} break;
        // Same flow as mode 0, but the locked flag is read and saved instead of hidden.
        default: {
        	SettingsActivity activity = this.activity;
        	int size = items.size();
        	String[] names = new String[size];
        	boolean[] checked = new boolean[items.size()];
        	for (int i = 0; i < size; i++) { 
        		names[i] = ((Category) items.get(i)).name + "  (" + ((Category) items.get(i)).count + ")"; 
        		checked[i] = ((Category) items.get(i)).locked; } 
        	activity.dialogBuilder()
            .setTitle("Locked categories")
            .setMultiChoiceItems(names, checked,
                    new MultiChoiceListener(checked, 1))
            .setPositiveButton("Save",
                    new SaveChoiceListener(activity, names, index,
                    		(ArrayList) items, checked, 1))
            .setNegativeButton("Cancel", null)
            .show();
        	} 
        }
    }
}
