/*
 * Abstract base for the app's activities; it adds nothing to the platform Activity class.
 */
package app.ui;

import android.app.Activity;

public abstract class BaseActivity extends Activity { }
