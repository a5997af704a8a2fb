package app.ui;

import android.text.TextUtils;
import android.widget.TextView;

import app.dispatch.ActionTask;
import app.dispatch.Content;
import com.pelmefen.app.ContinueActivity;
import com.pelmefen.app.HomeActivity;
import com.pelmefen.app.LiveActivity;
import com.pelmefen.app.PlayerActivity;
import com.pelmefen.app.SecureBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Update job chosen by mode, and the types of owner and payload depend on it. Mode 0: HomeActivity
 * with a Context. Mode 1: LiveActivity with an EPG list. Mode 2: LiveActivity with a category.
 * Mode 3: PlayerActivity with programmes.
 */
public final class ActivityUpdateTask implements Runnable {
    public final long itemId;
    public final Object payload;
    public final int mode;
    public final Object owner;

    public ActivityUpdateTask(SecureBaseActivity activityUpdateTask2, long j, List list, int i) {
        this.mode = i;
        this.owner = activityUpdateTask2;
        this.itemId = j;
        this.payload = list;
    }

    public ActivityUpdateTask(Object owner, Object payload, long itemId, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.payload = payload;
        this.itemId = itemId;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Holds the counts of movies, series and channels. Any failure reports all zeros
                // rather than partial counts.
                int[] iArr = new int[3];
                android.content.Context context = (android.content.Context) payload;
                SecureBaseActivity activityUpdateTask = (HomeActivity) owner;
                activityUpdateTask.getClass();
                try {
                    Content loadContent = ContinueActivity.loadContent(context, itemId);
                    iArr[0] = ((ArrayList) loadContent.m).size();
                    iArr[1] = ((ArrayList) loadContent.s).size();
                    iArr[2] = ((ArrayList) loadContent.cont).size();
                } catch (Exception unused) {
                    iArr = new int[3];
                }
                activityUpdateTask.postToMain(new ActionTask(activityUpdateTask, iArr, 12));
                return;
            case 1:
                LiveActivity activityUpdateTask2 = (LiveActivity) owner;
                List<app.iptv.EpgProgram> list2 = (List) payload;
                StreamItem streamItem = activityUpdateTask2.currentChannel;
                // The guide is drawn only if the selected channel is still the one this data was
                // loaded for. A late result after switching channel is dropped.
                if (streamItem != null && streamItem.id == itemId) {
                    activityUpdateTask2.guideContainer.removeAllViews();
                    if (list2.isEmpty()) {
                        activityUpdateTask2.guideContainer.addView(UiUtils.createTextView(activityUpdateTask2, "No programme information", 13f, -1996488705, false));
                    } else {
                        app.iptv.EpgProgram appEpgProgram = EpgCache.findCurrentProgram(list2);
                        // Starts at the running programme. A failed indexOf (-1) is clamped to 0.
                        int iMax = appEpgProgram != null ? Math.max(0, list2.indexOf(appEpgProgram)) : 0;
                        long jCurrentTimeMillis = System.currentTimeMillis();
                        if (appEpgProgram == null) {
                            // With no running programme, programmes that have already ended are
                            // skipped. If every programme has ended, the last four are shown. For
                            // example, with 10 ended programmes, display starts at index 6.
                            while (iMax < list2.size() && list2.get(iMax).endMillis <= jCurrentTimeMillis) {
                                iMax++;
                            }
                            if (iMax >= list2.size()) {
                                iMax = Math.max(0, list2.size() - 4);
                            }
                        }
                        int iMin = 0;
                        // At most four rows are shown.
                        while (iMax < list2.size() && iMin < 4) {
                            app.iptv.EpgProgram appEpgProgram2 = list2.get(iMax);
                            // Identity comparison marks the running programme, which gets a
                            // highlighted row with a progress bar.
                            boolean z2 = appEpgProgram2 == appEpgProgram;
                            TextView textViewCreateTextView = UiUtils.createTextView(activityUpdateTask2, UiUtils.formatTime(activityUpdateTask2, appEpgProgram2.startMillis) + " ~ " + UiUtils.formatTime(activityUpdateTask2, appEpgProgram2.endMillis) + "   " + appEpgProgram2.title, 13f, z2 ? -1 : -1140850689, z2);
                            textViewCreateTextView.setSingleLine(true);
                            textViewCreateTextView.setEllipsize(TextUtils.TruncateAt.END);
                            textViewCreateTextView.setPadding(UiUtils.dpToPx(activityUpdateTask2, 8f), UiUtils.dpToPx(activityUpdateTask2, 3f), UiUtils.dpToPx(activityUpdateTask2, 8f), UiUtils.dpToPx(activityUpdateTask2, 3f));
                            if (!z2) {
                                activityUpdateTask2.guideContainer.addView(textViewCreateTextView);
                            } else {
                                android.widget.LinearLayout linearLayout = new android.widget.LinearLayout(activityUpdateTask2);
                                linearLayout.setOrientation(1);
                                linearLayout.setBackground(UiUtils.createGradient(-1427562909, 1442806296, UiUtils.dpToPx(activityUpdateTask2, 6f), android.graphics.drawable.GradientDrawable.Orientation.LEFT_RIGHT));
                                linearLayout.addView(textViewCreateTextView);
                                long j = appEpgProgram2.endMillis;
                                long j2 = appEpgProgram2.startMillis;
                                // Progress of the running programme, clamped to [0, 1]
                                float fMax = j > j2 ? Math.max(0.0f, Math.min(1.0f, (float) (jCurrentTimeMillis - j2) / (j - j2))) : 0.0f;
                                android.widget.LinearLayout linearLayout2 = new android.widget.LinearLayout(activityUpdateTask2);
                                linearLayout2.setBackgroundColor(872415231);
                                android.view.View view = new android.view.View(activityUpdateTask2);
                                view.setBackgroundColor(-1);
                                // The bar is split into two weighted parts: filled fMax and empty
                                // 1 - fMax. At 10:15 in a 10:00-11:00 slot these are 0.25 and
                                // 0.75. A slot whose end is not after its start shows as empty.
                                linearLayout2.addView(view, new android.widget.LinearLayout.LayoutParams(0, -1, fMax));
                                linearLayout2.addView(new android.view.View(activityUpdateTask2), new android.widget.LinearLayout.LayoutParams(0, -1, 1.0f - fMax));
                                android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(-1, UiUtils.dpToPx(activityUpdateTask2, 2f));
                                layoutParams.setMargins(UiUtils.dpToPx(activityUpdateTask2, 8f), 0, UiUtils.dpToPx(activityUpdateTask2, 8f), UiUtils.dpToPx(activityUpdateTask2, 3f));
                                linearLayout.addView(linearLayout2, layoutParams);
                                activityUpdateTask2.guideContainer.addView(linearLayout);
                            }
                            iMin++;
                            iMax++;
                        }
                    }
                }
                return;
            case 2:
                LiveActivity activityUpdateTask3 = (LiveActivity) owner;
                StreamCatalog streamCatalog = activityUpdateTask3.playlist;
                String category = (String) payload;
                ArrayList list3 = streamCatalog.itemsFor(category);
                // Position of itemId within the category's items. It falls back to 0 when the item
                // is not in the list.
                int i3 = 0;
                while (true) {
                    if (i3 >= list3.size()) {
                        i3 = 0;
                        break;
                    }
                    if (((StreamItem) list3.get(i3)).id == itemId) {
                        break;
                    } else {
                        i3++;
                    }
                }
                activityUpdateTask3.postToMain(new ActivityTask2(activityUpdateTask3, list3, category, i3, 3));
                return;
            case 3:
                Object obj = owner;
                PlayerActivity activityUpdateTask4 = (PlayerActivity) obj;
                StreamItem streamItem2 = activityUpdateTask4.currentItem;
                // The programmes are applied only if the item playing is still the one they were
                // loaded for.
                if (streamItem2 != null && streamItem2.id == itemId) {
                    activityUpdateTask4.epgList = (List) payload;
                    activityUpdateTask4.updateNowNext();
                    return;
                }
                return;
        }
    }
}
