package app.widget;

/** What one picker row needs: its dialog, the entries and the entry already selected. */
public final class PickerState {
    public final PickerDialog dialog;
    public final Object[] items;
    public final int selected;

    public PickerState(PickerDialog dialog, Object[] items, int selected) {
        this.dialog = dialog;
        this.items = items;
        this.selected = selected;
    }
}
