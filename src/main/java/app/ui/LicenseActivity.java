package app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shown by SecureBaseActivity when the signing check fails. A plain Activity, so it does not run
 * the check again; it only offers to leave.
 */
public class LicenseActivity extends Activity {
    @Override public final void onCreate(Bundle b) {
        super.onCreate(b);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xFF12081F);
        root.setPadding(UiUtils.dpToPx(this, 48), UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 48), UiUtils.dpToPx(this, 24));
        TextView title = UiUtils.createTextView(this, "This copy isn't official", 24, 0xFFFFFFFF, true);
        title.setGravity(Gravity.CENTER);
        root.addView(title);
        title.setPadding(0, 0, 0, UiUtils.dpToPx(this, 20));
        TextView exit = UiUtils.createButton(this, "Exit", 0, 0xFFE91E63, 0xFFFF7A18);
        exit.setOnClickListener(v -> finishAndRemoveTask());
        root.addView(exit, new LinearLayout.LayoutParams(UiUtils.dpToPx(this, 200), UiUtils.dpToPx(this, 52)));
        setContentView(root);
        exit.requestFocus();
    }
}
