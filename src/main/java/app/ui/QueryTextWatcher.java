/*
 * Reacts to each edit of a search field once the text has changed, in one of three ways picked by
 * mode: mode 0 normalises the text and refilters a category list in place, mode 1 reschedules a
 * screen's search runnable on its main handler, and any other mode runs the given Runnable
 * straight away. target holds the object that the chosen branch casts to, so mode and owner must
 * be paired correctly when the watcher is built.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.pelmefen.app.SearchActivity;

import java.util.Locale;

/**
 * Text watcher shared by the search screens; {@link #mode} selects what happens after the text changes.
 */
public final class QueryTextWatcher implements TextWatcher {
	public final int mode;
	public final Object target;

	public QueryTextWatcher(int mode, Object owner) {
		this.mode = mode;
		this.target = owner;
	}

        @Override
        public final void afterTextChanged(Editable s) {
            switch (mode) {
                case 0: {
                    // Trimming and lower-casing with Locale.ROOT makes the query ignore
                    // surrounding spaces and the device locale, e.g. "  News " becomes "news".
                    String text = s.toString().trim().toLowerCase(Locale.ROOT);
                    CategoryNavBar controller = (CategoryNavBar) target;
                    // The normalised query is stored on the controller before filtering, even when
                    // no adapter exists yet.
                    controller.query = text;
                    CategoryAdapter adapter = controller.adapter;
                    if (adapter != null) {
                        // The adapter's items are replaced with a filtered copy of the
                        // controller's full items, so each keystroke filters from the complete
                        // list and not from the previous result.
                        adapter.items = controller.filterByQuery(controller.items);
                        controller.adapter.notifyDataSetChanged();
                        if (controller.adapter.items.size() > 0) {
                            // Jumping back to the top only when results exist keeps the first
                            // match in view after each refilter.
                            controller.list.scrollToPosition(0);
                        }
                    }
                    break;
                }
                case 1: {
                    // Debounce: run the search 350 ms after the last keystroke.
                    SearchActivity activity = (SearchActivity) target;
                    activity.mainHandler.removeCallbacks(activity.searchRunnable);
                    activity.mainHandler.postDelayed(activity.searchRunnable, 350L);
                    break;
                }
                default: {
                    // Any other mode runs the search at once on every change, with no delay.
                    Runnable search = (Runnable) target;
                    search.run();
                    break;
                }
            }
        }

        @Override
        public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Only afterTextChanged is used.
        }

        @Override
        public final void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only afterTextChanged is used.
        }
	}
