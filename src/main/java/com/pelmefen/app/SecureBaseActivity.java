/*
 * Sets up every activity that extends this class: onCreate loads the "amore2" preferences and
 * session, picks the orientation, applies immersive full-screen flags and sends the user to
 * LicenseActivity when the signing check fails. dispatchKeyEvent turns remote keys into safe-home,
 * search, throttled D-pad and touch-mode focus recovery. runWithTimeout registers each background
 * job in pendingTasks so that onDestroy can cancel it, and postToMain drops results that arrive
 * after destroyed is set. The static activeCount, kept by onStart and onStop, lets the last
 * stopped activity reset AppState. The other helpers build shared views, dialogs and a PIN pad
 * checked by SafeModeHelper.
 */
package com.pelmefen.app;

import app.ui.AppSession;
import app.ui.AppState;
import app.ui.CancellableTasks;
import app.ui.ShimmerView;
import app.ui.DismissCallback;
import app.ui.LicenseActivity;
import app.ui.SafeModeHelper;
import app.ui.ThreadPools;
import app.ui.UiUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

public abstract class SecureBaseActivity extends Activity {
    /**
     * One static pool of four threads, shared by every instance and never shut down here, so jobs
     * from a finished activity can keep running unless they are cancelled.
     */
    public static final ExecutorService BACKGROUND = Executors.newFixedThreadPool(4);
    /**
     * Bound to this activity. onDestroy clears all its callbacks, which also drops any pending
     * runWithTimeout timeouts.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public SharedPreferences prefs;
    public AppSession appSession;

    public static void runInBackground(Runnable task) {
        BACKGROUND.execute(task);
    }

    public static void runOnAuxExecutor(Runnable task) {
        ThreadPools.listExecutor.execute(task);
    }

    // Posts to the main thread from any thread.
    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // Turns off child clipping through the view tree, except inside scrolling containers.
    public static void disableClipping(View v) {
        // RecyclerView and ScrollView subtrees are not entered, so their children keep clipping
        // while they scroll.
        if (!(v instanceof ViewGroup) || v instanceof RecyclerView || v instanceof ScrollView) return;
        ViewGroup vg = (ViewGroup) v;
        vg.setClipChildren(false);
        vg.setClipToPadding(false);
        for (int i = 0; i < vg.getChildCount(); i++) disableClipping(vg.getChildAt(i));
    }

    /**
     * Guarded by its own monitor, because runWithTimeout changes it from both the lookup pool and
     * the main thread.
     */
    public final java.util.ArrayList<CancellableTasks> pendingTasks = new java.util.ArrayList<>();

    /**
     * True for every subclass except ActivationActivity. onCreate uses it to choose the
     * orientation.
     */
    public boolean requiresActivation() { return !(this instanceof ActivationActivity); }
    /**
     * Set when a long Center or Enter press has opened search. It stays set until that key's UP
     * arrives, so the rest of the press is swallowed.
     */
    public boolean keyHandled;
    /**
     * Uptime of the last arrow-key DOWN that was let through. The 110 ms repeat throttle measures
     * from it.
     */
    public long lastKeyTime;
    public AlertDialog pinDialog;
    public View pendingFocus;
    public volatile boolean destroyed;
    /**
     * Counts started activities across all instances. onStop never lets it go below 0.
     */
    public static int activeCount;
    @Override public void onCreate(Bundle b) {
        // Set before super.onCreate so that subclasses can read prefs and appSession right away.
        prefs = getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE);
        appSession = AppSession.getInstance(this);
        // Full user rotation only applies to ActivationActivity on a non-TV device. Every other
        // case is locked to sensor landscape.
        setRequestedOrientation(!AppState.isTvDevice(this) && !requiresActivation()
                ? ActivityInfo.SCREEN_ORIENTATION_FULL_USER : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        super.onCreate(b);
        getWindow().getDecorView().setBackgroundColor(0xFF12081F);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // When the check fails, the new task is cleared so LicenseActivity becomes the only
        // screen, and this activity finishes.
        if (!AppState.isSigningValid(this)) {
            startActivity(new Intent(this, LicenseActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }
    @Override public void onDestroy() {
        // Set first, so any postToMain runnable already queued sees it and skips its work.
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        java.util.ArrayList<CancellableTasks> pending;
        // The list is copied and cleared under the lock, then cancelAll runs outside it, so
        // cancellation never holds the monitor that runWithTimeout workers need.
        synchronized (pendingTasks) { pending = new java.util.ArrayList<>(pendingTasks); pendingTasks.clear(); }
        for (CancellableTasks task : pending) task.cancelAll();
        super.onDestroy();
    }
    @Override public void onStart() { super.onStart(); activeCount++; }
    @Override public void onStop() {
        super.onStop();
        activeCount = Math.max(0, activeCount - 1);
        // The last started activity went to the background: reset the shared session state.
        if (activeCount == 0 && !isChangingConfigurations()) {
            AppState.uiForced = false; AppState.lockedKey = null; AppState.lastGroup = null; AppState.refreshCounter++;
        }
    }
    /**
     * Re-applies the onCreate immersive flags each time the window regains focus. It is final, so
     * subclasses cannot change this.
     */
    @Override public final void onWindowFocusChanged(boolean hasFocus) { super.onWindowFocusChanged(hasFocus); if (hasFocus) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE); }
    public boolean allowsQuickSearch() { return !(this instanceof RecordingsActivity); }
    public boolean allowsMenuSearch() { return !(this instanceof RecordingsActivity); }
    /**
     * Subclasses return their current tab. A negative value turns off long-press and key-driven
     * search in dispatchKeyEvent.
     */
    public int getSelectedTab() { return 0; }
    public View getPendingFocus() { return pendingFocus; }
    /**
     * Stored as well as focused now, so dispatchKeyEvent can return focus to this view when a
     * D-pad key arrives in touch mode.
     */
    public final void setPendingFocus(View v) { pendingFocus = v; if (v != null) v.requestFocus(); }
    public final void openSearch(int tab) { startActivity(new Intent(this, SearchActivity.class).putExtra("tab", tab).putExtra("kb", true)); }
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_MENU) {
            // When "safeOn" is true (also the default when unset), every MENU event is consumed
            // here and only the first DOWN opens safe home. The MENU search further down is only
            // reached when safeOn is false.
            if (getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("safeOn", true)) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) SafeModeHelper.launchSafeHome(this);
                return true;
            }
        }
        // Only the third auto-repeat of a held rewind key counts, so a short press still reaches
        // the player.
        if (code == KeyEvent.KEYCODE_MEDIA_REWIND && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 3) {
            if (getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getBoolean("safeOn", true)) { SafeModeHelper.launchSafeHome(this); return true; }
        }
        if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
            if (allowsQuickSearch()) {
                View cur = getCurrentFocus();
                // repeatCount 1 is the first auto-repeat, so this detects a long press.
                // Long-clickable views are skipped so they keep their own long-press action.
                if ((cur == null || !cur.isLongClickable()) && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 1) {
                    int tab = getSelectedTab();
                    if (tab >= 0) {
                        keyHandled = true;
                        openSearch(tab);
                        return true;
                    }
                }
                // After a long press opened search, swallow the rest of that press.
                if (keyHandled && (event.getAction() == KeyEvent.ACTION_UP || event.getRepeatCount() > 0)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) keyHandled = false;
                    return true;
                }
            }
        }
        // DOWN is consumed as well, so the search opens only once, on UP.
        if (code == KeyEvent.KEYCODE_SEARCH
                || (code == KeyEvent.KEYCODE_MENU && allowsMenuSearch())) {
            int tab = getSelectedTab();
            if (tab >= 0) {
                if (event.getAction() == KeyEvent.ACTION_UP) openSearch(tab);
                return true;
            }
        }
        boolean shouldThrottle = code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN || code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT || code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER;
        // Only arrow keys are throttled. A repeat that comes less than 110 ms after the last
        // accepted press is dropped, for example 80 ms after. Center and Enter are left out so
        // long-press detection still sees every repeat.
        if (shouldThrottle && code != KeyEvent.KEYCODE_DPAD_CENTER && code != KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            long now = SystemClock.uptimeMillis();
            if (event.getRepeatCount() > 0 && now - lastKeyTime < 110) return true;
            lastKeyTime = now;
        }
        // In touch mode, the first D-pad or Enter DOWN only moves focus to the pending view and is
        // consumed, so it does not also act on whatever view the key would reach.
        if (shouldThrottle && event.getAction() == KeyEvent.ACTION_DOWN && getWindow().getDecorView().isInTouchMode()) {
            View pending = getPendingFocus();
            if (pending != null && pending.isShown()) { pending.requestFocusFromTouch(); return true; }
        }
        return super.dispatchKeyEvent(event);
    }
    /**
     * Clipping is turned off on every tree passed here before it is attached.
     */
    @Override public void setContentView(View v) { disableClipping(v); super.setContentView(v); }
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm == null) return;
        View v = getCurrentFocus();
        // Two hides are sent: one with the focused view's token (or the decor's when nothing has
        // focus) and one with the decor's token.
        imm.hideSoftInputFromWindow((v == null ? getWindow().getDecorView() : v).getWindowToken(), 0);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }
    // Runs work on the lookup pool; onFailure runs if it throws or is not done within 15 s.
    public final void runWithTimeout(final Callable work, final Runnable onFailure) {
        // The task is registered before submission, so onDestroy can cancel it even if it has not
        // started yet.
        final CancellableTasks task = new CancellableTasks();
        final AtomicBoolean done = new AtomicBoolean();
        synchronized (pendingTasks) { pendingTasks.add(task); }
        // The success, error and timeout paths each try to claim done with compareAndSet. Only the
        // first one to claim it acts, so onFailure and the result never both run.
        Runnable timeout = () -> {
            if (!done.compareAndSet(false, true)) return;
            synchronized (pendingTasks) { pendingTasks.remove(task); }
            task.cancelAll();
            if (onFailure != null) postToMain(onFailure);
        };
        mainHandler.postDelayed(timeout, 15000);
        task.future = ThreadPools.lookupExecutor.submit(new Callable<Void>() {
            @Override public Void call() {
                try {
                    // Only a Runnable result is delivered, posted to the main thread. Any other
                    // return value just means the work succeeded with nothing to run.
                    Object result = work.call();
                    if (done.compareAndSet(false, true)) {
                        mainHandler.removeCallbacks(timeout);
                        synchronized (pendingTasks) { pendingTasks.remove(task); }
                        if (result instanceof Runnable) postToMain((Runnable) result);
                    }
                } catch (Exception e) {
                    if (done.compareAndSet(false, true)) {
                        mainHandler.removeCallbacks(timeout);
                        synchronized (pendingTasks) { pendingTasks.remove(task); }
                        if (onFailure != null) postToMain(onFailure);
                    }
                }
                return null;
            }
        });
    }
    /**
     * Returns a suffix with a leading space, meant to follow a message. For example, an
     * IllegalStateException gives " (error: IllegalStateException)".
     */
    public static String describeError(Throwable t) {
        if (t instanceof OutOfMemoryError) return " (not enough memory)";
        if (t instanceof SQLiteDatabaseLockedException || t instanceof SQLiteDiskIOException) return " (database busy)";
        return " (error: " + t.getClass().getSimpleName() + ")";
    }
    /**
     * destroyed is checked when the runnable runs, not when it is posted, so work queued just
     * before onDestroy is still dropped.
     */
    public final void postToMain(Runnable task) { mainHandler.post(new Runnable() { @Override public void run() { if (!destroyed) task.run(); } }); }
    public final void showToast(String text) { Toast.makeText(this, text, Toast.LENGTH_SHORT).show(); }
    public void toast(String text) { showToast(text); }
    public final TextView createRetryView(String text, float size, final Runnable onRetry) {
        // The label is the given text followed by "  ·  Retry ↻". A focusable selector background
        // makes it reachable with the D-pad.
        TextView retry = UiUtils.createTextView(this, text + "  ·  Retry ↻", size, 0xFFFF4081, true);
        retry.setPadding(UiUtils.dpToPx(this, 2), UiUtils.dpToPx(this, 4), UiUtils.dpToPx(this, 12), UiUtils.dpToPx(this, 4));
        retry.setFocusable(true); retry.setClickable(true);
        retry.setBackground(UiUtils.createSelector(this));
        retry.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { onRetry.run(); } });
        return retry;
    }
    public final AlertDialog.Builder dialogBuilder() { return new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK); }
    /**
     * Same as dialogBuilder: a dark device-default AlertDialog builder.
     */
    public final AlertDialog.Builder createDialogBuilder() { return dialogBuilder(); }
    public final void showPinDialog(final String prompt, final Runnable action, final DismissCallback dismiss) {
        final StringBuilder pin = new StringBuilder();
        // A one-element array, so the key and dismiss lambdas can share a flag saying whether the
        // PIN was accepted.
        final boolean[] ok = {false};
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 18), UiUtils.dpToPx(this, 24), UiUtils.dpToPx(this, 14));
        content.setBackground(UiUtils.roundedBackground(UiUtils.dpToPx(this, 18), 0xF2160A26));
        TextView promptView = UiUtils.createTextView(this, "🔒 " + prompt, 19, 0xFFFFFFFF, true);
        promptView.setGravity(Gravity.CENTER);
        content.addView(promptView);
        // Row that shows the digits entered so far.
        final LinearLayout dots = new LinearLayout(this);
        dots.setGravity(Gravity.CENTER);
        dots.setPadding(0, UiUtils.dpToPx(this, 12), 0, UiUtils.dpToPx(this, 12));
        content.addView(dots, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(3);
        content.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView hint = UiUtils.createTextView(this, "Default PIN is 0000. Change it in Settings.", 12, 0x99FFFFFF, false);
        hint.setPadding(0, UiUtils.dpToPx(this, 10), 0, 0);
        content.addView(hint);
        AlertDialog d = dialogBuilder().setView(content).create();
        // Without a stored PIN hash, the length of the plain PIN is used.
        final int legacyLen = getApplicationContext().getSharedPreferences("amore2", MODE_PRIVATE).getString("pinHash", "").isEmpty()
                ? AppState.getPrefs(this).getString("pin", "0000").length() : 0;
        // Rebuilds the dot row from scratch with one dot per digit entered, so it stays correct
        // after deletes and resets.
        final Runnable refresh = () -> {
            dots.removeAllViews();
            for (int i = 0; i < pin.length(); i++) {
                TextView dot = UiUtils.createTextView(this, "●", 22, 0xFFFF5A8A, true);
                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.setMargins(UiUtils.dpToPx(this, 7), 0, UiUtils.dpToPx(this, 7), 0);
                dots.addView(dot, p);
            }
        };
        final Consumer<String> pressKey = key -> {
            if (key.equals("ok")) {
                // A wrong PIN clears all entered digits rather than only the last one.
                if (!SafeModeHelper.verifyPin(this, pin.toString())) {
                    pin.setLength(0); refresh.run();
                    showToast("Wrong PIN");
                    return;
                }
                // Dismiss runs before action, and the dismiss listener reports ok[0] as true.
                ok[0] = true; d.dismiss(); action.run();
                return;
            }
            if (key.equals("del")) {
                if (pin.length() > 0) pin.setLength(pin.length() - 1);
            } else if (legacyLen == 0 || pin.length() < legacyLen) {
                pin.append(key);
            }
            refresh.run();
        };
        // With three columns these form the rows 1-2-3, 4-5-6, 7-8-9 and del-0-ok.
        String[] keys = {"1","2","3","4","5","6","7","8","9","del","0","ok"};
        TextView first = null;
        for (String k : keys) {
            boolean isOk = k.equals("ok");
            TextView b = UiUtils.createButton(this, k.equals("del") ? "⌫" : (isOk ? "OK" : k), 0, isOk ? 0xFFE91E63 : 0xFF3A2D52, isOk ? 0xFFFF7A18 : 0xFF5A4775);
            b.setTextSize(20);
            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            p.width = UiUtils.dpToPx(this, 72); p.height = UiUtils.dpToPx(this, 52);
            p.setMargins(UiUtils.dpToPx(this, 5), UiUtils.dpToPx(this, 5), UiUtils.dpToPx(this, 5), UiUtils.dpToPx(this, 5));
            b.setLayoutParams(p);
            b.setOnClickListener(v -> pressKey.accept(k));
            grid.addView(b);
            if (first == null) first = b;
        }
        // Hardware digits map by their offset from KEYCODE_0 (KEYCODE_7 gives "7"). Other keys
        // return false, so the dialog still handles D-pad and Back itself.
        d.setOnKeyListener((dialogInterface, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                pressKey.accept(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DEL) { pressKey.accept("del"); return true; }
            return false;
        });
        d.setOnDismissListener(dialog -> { pinDialog = null; if (dismiss != null) dismiss.onDismiss(ok[0]); });
        final TextView firstKey = first;
        // Focus goes to the first button, "1", from touch, so D-pad navigation starts on the
        // keypad even in touch mode.
        d.setOnShowListener(new DialogInterface.OnShowListener() { @Override public void onShow(DialogInterface dialogInterface) { if (firstKey != null) firstKey.requestFocusFromTouch(); } });
        refresh.run();
        d.show();
        // The dialog is stored after show. The dismiss listener clears it again.
        pinDialog = d;
    }
    public final FrameLayout wrapWithOverlay(ViewGroup content) {
        FrameLayout frame = new FrameLayout(this);
        // The overlay is added first, so it is drawn beneath the content.
        frame.addView(new ShimmerView(this, false), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return frame;
    }
    public final LinearLayout createHeader(String title) {
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 10), UiUtils.dpToPx(this, 20), UiUtils.dpToPx(this, 6));
        TextView titleView = UiUtils.createTextView(this, title, 22, 0xFFFFFFFF, true);
        // The title has weight 1 and width 0, so it fills the free width and views that callers
        // add later sit at the right edge.
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return header;
    }
    public final TextView createSearchButton(final int tab) {
        TextView b = UiUtils.createButton(this, "Search", 7, 0xFF5E35B1, 0xFF8E24AA);
        b.setId(View.generateViewId());
        // The button stores its tab and opens search on that tab with the keyboard extra set, like
        // the key shortcuts.
        b.setOnClickListener(v -> openSearch(tab));
        return b;
    }
}
