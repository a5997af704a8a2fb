/*
 * Records each toggle from a multi-choice dialog into a caller-owned boolean array, indexed by the
 * clicked item's position.
 */
package app.ui;

import android.content.DialogInterface;

public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;
    public final int kind;

    public MultiChoiceListener(boolean[] checked, int kind) {
        this.kind = kind;
        this.checked = checked;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // Both branches store the same way, so which must index into checked.
        switch (kind) {
            case 0: checked[which] = isChecked; break;
            default: checked[which] = isChecked; break;
        }
    }
}
