/*
 * Click handler for guide screen buttons, with the action code fixed at construction. Code 0
 * closes the activity. Code 1 opens a picker over the catalog's categories without "recent",
 * marking locked ones. Any other code re-applies the guide view's channels with the activity's
 * current selection and returns focus to the view. The picker's labels are built in the same order
 * as the category list handed to DialogChoiceListener, so dialog position i matches list element
 * i.
 */
package app.ui;

import android.view.View;

import com.pelmefen.app.GuideActivity;

import java.util.ArrayList;

/**
 * Guide screen buttons: close, category picker and guide reset.
 */
public final class GuideClickListener implements View.OnClickListener {
    public final int action;
    public final GuideActivity activity;

    public GuideClickListener(GuideActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int index;
        GuideActivity guideActivity = this.activity;
        switch (action) {
            case 0:
                guideActivity.finish();
                return;
            case 1:
                // Without a loaded catalog the picker button does nothing.
                if (guideActivity.catalog != null) {
                    ArrayList choices = new ArrayList();
                    // index counts the kept categories so the label array can be sized exactly. It
                    // is then reset and reused as the loop position.
                    index = 0;
                    // The "recent" pseudo-category is not offered in the picker.
                    for (Category category : guideActivity.catalog.buildCategories()) {
                        if (!category.key.equals("recent")) {
                            index++;
                            choices.add(category);
                        }
                    }
                    String[] labels = new String[index];
                    index = 0;
                    while (index < labels.length) {
                        StringBuilder label = new StringBuilder();
                        // Locked categories get a marker prefix; the rest show only the category
                        // name.
                        label.append(guideActivity.catalog.isLockedCategory(((Category) choices.get(index)).key) ? "\ud83d\udd12 " : "");
                        label.append(((Category) choices.get(index)).name);
                        labels[index] = label.toString();
                        index++;
                    }
                    guideActivity.dialogBuilder().setTitle("Guide category").setItems(labels, new DialogChoiceListener(guideActivity, choices, 0)).setNegativeButton("Close", null).show();
                    return;
                }
                return;
            default:
                ProgramGuideView programGuideView = guideActivity.guideView;
                // The guide view's existing channel list is passed back in, so only the selection
                // taken from the activity changes.
                programGuideView.setChannels(programGuideView.channels, guideActivity.getSelection());
                guideActivity.guideView.requestFocus();
                return;
        }
    }
}
