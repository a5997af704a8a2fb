package app.ui;

import android.view.View;

import app.dispatch.HealthDialog;
import com.pelmefen.app.EpisodesActivity;
import com.pelmefen.app.LoadingActivity;
import com.pelmefen.app.PlayerActivity;
import com.pelmefen.app.VodActivity;

import java.util.Locale;

/** Runs one of several small UI updates on a target object, selected by kind. */
public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;

    /**
     * The argument order (value, kind) differs from the field order.
     */
    public UiUpdateTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int v = value;
        Object t = target;
        switch (kind) {
            case 0:
                AppState.focusPosition(((EpisodesActivity) t).episodeList, v);
                break;
            case 1:
                ((View) t).setPadding(v, 0, 0, 0);
                break;
            case 2:
                LoadingActivity loadingActivity = (LoadingActivity) ((HealthDialog) t).owner;
                // Locale.US groups digits with commas, for example 12345 gives "12,345 items".
                loadingActivity.messageText.setText(String.format(Locale.US, "%,d items", v));
                // Each dot step owns 1000 progress units and the item count fills at most 950 of
                // them. Example: dotCount 3 and v 5000 give 2000 + 100 = 2100, while v 100000 caps
                // at 2000 + 950.
                loadingActivity.progressBar.setProgress(Math.max(0, loadingActivity.dotCount - 1) * 1000 + Math.min(950, (v / 100) + 50));
                break;
            case 3:
                A0.g0_2 heldAt = ((PlayerActivity) t).recyclerView.F(v);
                // A null result is skipped, so nothing gains focus.
                if (heldAt != null) {
                    heldAt.a.requestFocus();
                }
                break;
            case 4:
                // A negative position is clamped to 0.
                AppState.scrollIntoViewIfNeeded(((VodActivity) t).categoryList, Math.max(0, v));
                break;
            default:
                // audio focus change: 1 gain, -1 loss, -2 transient loss, -3 transient loss that may duck
                y.d_2 audioFocusManager = ((y.c_2) t).b;
                switch (v) {
                    case -3:
                    case -2:
                        // -3 only calls b(4). -2 calls e0 with 0 and then b(3).
                        if (v != -2) {
                            audioFocusManager.b(4);
                            break;
                        } else {
                            y.A_2 playerRef = audioFocusManager.c;
                            if (playerRef != null) {
                                playerRef.a.e0(0, 1, playerRef.a.G());
                            }
                            audioFocusManager.b(3);
                            break;
                        }
                    case -1:
                        y.A_2 playerRef2 = audioFocusManager.c;
                        if (playerRef2 != null) {
                            // Unlike the transient cases, loss also calls a() before b(1).
                            playerRef2.a.e0(-1, 2, playerRef2.a.G());
                        }
                        audioFocusManager.a();
                        audioFocusManager.b(1);
                        break;
                    case 1:
                        audioFocusManager.b(2);
                        y.A_2 playerRef3 = audioFocusManager.c;
                        if (playerRef3 != null) {
                            playerRef3.a.e0(1, 1, playerRef3.a.G());
                            break;
                        }
                        break;
                    default:
                        // Any other value is only logged.
                        A0.c_2.i(v, "Unknown focus change type: ", "AudioFocusManager");
                        break;
                }
        }
    }
}
