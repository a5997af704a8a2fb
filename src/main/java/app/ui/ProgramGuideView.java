/*
 * Draws a scrollable TV programme grid and handles the key and touch input that moves through it.
 * Channels come from setChannels. Each channel's programmes and logo are loaded on the shared
 * executor the first time its row is near the screen, and the results are kept in maps keyed by
 * channel id; the pending sets stop a load from being submitted twice. Time and pixels are linked
 * by windowStart, pixelsPerMs and offsetX, through timeToX and xToTime. Key handling changes
 * selectedIndex and selectedTime and then adjusts the scroll. onDraw paints its layers in a fixed
 * order so that later layers cover earlier ones: grid, channel column, time header, then the NOW
 * line.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import app.common.TickTask;
import app.iptv.EpgProgram;

import com.pelmefen.app.DetailActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Grid programme guide: a channel column on the left and a horizontally and
 * vertically scrollable timeline of programme blocks to the right, under a
 * time header that scrolls with the grid.
 */
public final class ProgramGuideView extends View {

    /** Shared pool for programme and logo loading. */
    public static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public final long startTime;

    /**
     * Holds fling positions as pixel offsets. computeScroll copies them into offsetX and offsetY
     * and then clamps them.
     */
    public final OverScroller scroller;
    public final GestureDetector gestureDetector;

    /**
     * Raw list of StreamItem. The row index is the position in this list, and setChannels replaces
     * it with a copy.
     */
    public ArrayList channels = new ArrayList();

    /**
     * Maps a boxed channel id to a List of EpgProgram. A missing key means the channel is not
     * loaded yet, and onDraw then shows "Loading guide…". pendingPrograms holds the ids already
     * submitted, so each id is queued only once.
     */
    public final HashMap programsByChannel = new HashMap();
    public final HashSet pendingPrograms = new HashSet();
    /**
     * Maps a channel id to its logo Bitmap. pendingLogos stops a second download from being queued
     * for the same id.
     */
    public final HashMap logos = new HashMap();
    public final HashSet pendingLogos = new HashSet();

    /**
     * The timeline runs in absolute milliseconds from windowStart, which is timeline pixel 0, to
     * windowEnd. Scrolling and the left/right keys keep to this range.
     */
    public long windowStart;
    public long windowEnd;

    public float offsetX; // horizontal scroll into the timeline (pixels)
    public float offsetY; // vertical scroll (pixels)

    /**
     * Index of the highlighted row. A border is drawn only while showSelection is true.
     */
    public int selectedIndex;
    public boolean showSelection;
    public int backgroundColor = 0xFF0E0618;
    /**
     * While this is non-null, no programme loads start, and its text replaces the per-row
     * placeholder messages.
     */
    public String statusText;
    /**
     * Increased by setChannels and on detach. Each ProgramLoader receives the value current when
     * it was submitted.
     */
    public int generation;
    public long selectedTime; // time point within the selected row (for which programme)

    public final float channelColumnWidth;
    public final float rowHeight;
    public final float headerHeight;
    public final float panelWidth;
    /**
     * Small layout at density 2: panelWidth is 300 px per 1.8e6 ms, about 1.67e-4 px/ms. The
     * 27-hour window then spans 54 half hours, which is 16200 px.
     */
    public final double pixelsPerMs;
    public final float padding;
    public final float margin;

    public ChannelCallback listener;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint subtitlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint boldPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final RectF selectionRect = new RectF();
    /**
     * Posted when the view is attached and removed when it is detached.
     */
    public final TickTask refreshTask = new TickTask(2, this);
    public final RectF borderRect = new RectF();
    public final IconDrawable recordIcon;

    /**
     * large picks the bigger set of dp sizes. Every size is multiplied by the display density.
     */
    public ProgramGuideView(Context context, long startTime, boolean large) {
        super(context);
        this.startTime = startTime;
        float density = getResources().getDisplayMetrics().density;
        channelColumnWidth = (large ? 210 : 176) * density;
        panelWidth = (large ? 170 : 150) * density;
        rowHeight = (large ? 54 : 46) * density;
        headerHeight = (large ? 34 : 28) * density;
        padding = 1.5f * density;
        margin = 8f * density;

        // Scale: panelWidth pixels per half hour.
        pixelsPerMs = panelWidth / 1.8E06;

        float titleSize = (large ? 14f : 12.5f) * density;
        titlePaint.setColor(0xFFFFFFFF);
        titlePaint.setTextSize(titleSize);
        // set() copies every titlePaint setting, so it must come after titlePaint is configured.
        // The bold typeface is applied afterwards.
        boldPaint.set(titlePaint);
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        subtitlePaint.setColor(0xB3FFFFFF);
        subtitlePaint.setTextSize((large ? 11.5f : 10.5f) * density);

        recordIcon = new IconDrawable(28, 0xFF80DEEA);

        setFocusable(true);
        // Focusable for D-pad navigation but not in touch mode, so a touch does not give it focus.
        setFocusableInTouchMode(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PlatformCompat.disableFocusHighlight(this);
        }

        scroller = new OverScroller(context);

        // Window: from three hours before the current half hour to a day after it.
        long now = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(now);
        long day = 86_400_000L, half = 1_800_000L;
        long local = now + offset;
        // ((local % half) + half) % half is a non-negative remainder even for negative values.
        // Example: local 14:47 leaves 17 min, so the slot is 14:30 local, and subtracting offset
        // turns it back into UTC millis. The window then runs from 11:30 today to 14:30 tomorrow.
        long slotStart = local - ((local % half) + half) % half - offset;
        windowStart = slotStart - 3L * 60 * 60 * 1000;
        windowEnd = slotStart + day;

        gestureDetector = new GestureDetector(context, new ViewGestureListener(this));
    }

    // ---- data ----

    /** Convert a programme list into parallel start/end arrays. */
    public static long[][] toTimeArrays(List programs) {
        // Index i of both arrays matches position i of the list. Every element must be an
        // EpgProgram or the cast throws.
        long[] s = new long[programs.size()], e = new long[programs.size()];
        for (int i = 0; i < s.length; i++) {
            s[i] = ((EpgProgram) programs.get(i)).startMillis;
            e[i] = ((EpgProgram) programs.get(i)).endMillis;
        }
        return new long[][]{s, e};
    }

    /**
     * Returns "Today", "Tomorrow" or "Yesterday" relative to now, and "" for any other day. The
     * result is used as the header's day prefix.
     */
    public static String dayLabel(long timeMillis, long now) {
        Calendar target = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        target.setTimeInMillis(timeMillis);
        today.setTimeInMillis(now);
        // DAY_OF_YEAR never exceeds 366, so year*400 plus the day gives a distinct number per
        // calendar day. The neighbours are computed on the calendar, so they hold across a new year.
        int t = target.get(Calendar.YEAR) * 400 + target.get(Calendar.DAY_OF_YEAR);
        int d = today.get(Calendar.YEAR) * 400 + today.get(Calendar.DAY_OF_YEAR);
        if (t == d) return "Today";
        // add() changes the same Calendar, so after +1 it holds tomorrow and the following -2
        // takes it to yesterday. These steps must run in this order.
        today.add(Calendar.DAY_OF_YEAR, 1);
        if (t == today.get(Calendar.YEAR) * 400 + today.get(Calendar.DAY_OF_YEAR)) return "Tomorrow";
        today.add(Calendar.DAY_OF_YEAR, -2);
        if (t == today.get(Calendar.YEAR) * 400 + today.get(Calendar.DAY_OF_YEAR)) return "Yesterday";
        return "";
    }

    /** Loaded programmes of the channel at the given row, or null. */
    public final List programsFor(int channelIndex) {
        // Returns null both for an index outside channels and for a channel whose programmes have
        // not arrived.
        return channelIndex >= 0 && channelIndex < channels.size()
                ? (List) programsByChannel.get(Long.valueOf(((StreamItem) channels.get(channelIndex)).id))
                : null;
    }

    /**
     * Copies the list and bumps generation. The selection falls back to row 0 when selectedId is
     * not found. The programme and logo maps are not cleared, so a channel loaded earlier draws at
     * once.
     */
    public final void setChannels(ArrayList channels, long selectedId) {
        this.channels = new ArrayList(channels);
        generation++;

        selectedIndex = 0;
        for (int i = 0; i < this.channels.size(); i++) {
            if (((StreamItem) this.channels.get(i)).id == selectedId) {
                selectedIndex = i;
                break;
            }
        }
        // Window: from three hours before the current half hour to a day after it.
        long now = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(now);
        long day = 86_400_000L, half = 1_800_000L;
        long local = now + offset;
        long slotStart = local - ((local % half) + half) % half - offset;
        windowStart = slotStart - 3L * 60 * 60 * 1000;
        windowEnd = slotStart + day;
        // Select the current time and scroll to half an hour before its slot.
        long current = System.currentTimeMillis();
        selectedTime = current;
        long currentOffset = TimeZone.getDefault().getOffset(current);
        long localCurrent = current + currentOffset;
        // Example: now 14:47 rounds down to 14:30, then minus half is 14:00. With windowStart at
        // 11:30 that is 5 half hours, so offsetX is 5 × panelWidth and 14:00 sits at the left edge
        // of the grid.
        offsetX = (float) ((localCurrent - ((localCurrent % half) + half) % half - currentOffset - half - windowStart)
                * pixelsPerMs);
        // GuideTask runs on the UI thread after this call returns.
        post(new GuideTask(this, 1));
        invalidate();
    }

    // ---- geometry ----

    /** Horizontal pixel → absolute time (milliseconds) at the current scroll. */
    public final long xToTime(float x) {
        // Inverse of timeToX. At x = channelColumnWidth with offsetX 0, the result is windowStart.
        return windowStart + (long) ((x - channelColumnWidth + offsetX) / pixelsPerMs);
    }

    /** Absolute time (milliseconds) → horizontal pixel at the current scroll. */
    public final float timeToX(long time) {
        // The timeline starts right of the channel column, so the column width is added before
        // subtracting the scroll.
        return channelColumnWidth + (float) ((time - windowStart) * pixelsPerMs) - offsetX;
    }

    public final float maxScrollY() {
        float viewportHeight = getHeight() - headerHeight;
        // Zero when every row fits below the header, which disables vertical scrolling.
        return Math.max(0, channels.size() * rowHeight - viewportHeight);
    }

    /** Clamp both scroll offsets into their valid range. */
    public final void clampScroll() {
        // The timeline width is the window length times pixelsPerMs. offsetX is kept within [0,
        // totalWidth − viewportWidth], or 0 when the timeline is narrower than the viewport.
        float totalWidth = (float) ((windowEnd - windowStart) * pixelsPerMs);
        float viewportWidth = getWidth() - channelColumnWidth;
        offsetX = Math.max(0, Math.min(Math.max(0, totalWidth - viewportWidth), offsetX));
        offsetY = Math.max(0, Math.min(maxScrollY(), offsetY));
    }

    /** Keep the OverScroller-driven fling inside the current bounds. */
    @Override
    public final void computeScroll() {
        // Runs only while the scroller is animating. Each frame the fling position is clamped and
        // another frame is requested.
        if (scroller.computeScrollOffset()) {
            offsetX = scroller.getCurrX();
            offsetY = scroller.getCurrY();
            clampScroll();
            postInvalidateOnAnimation();
        }
    }

    // ---- input ----

    /** Move the row selection and scroll the viewport so the active row stays visible. */
    public final void moveSelection(int delta) {
        showSelection = true;
        // With an empty list, size−1 is −1 and the outer max gives 0. handleKey returns before
        // this point when channels is empty.
        selectedIndex = Math.max(0, Math.min(channels.size() - 1, selectedIndex + delta));
        float activeTop = selectedIndex * rowHeight;
        float viewHeight = getHeight() - headerHeight;
        // Scrolls only as far as needed. Example: rowHeight 92, view height 544, row 7 has top
        // 644; if offsetY is 0, the new offsetY is 644+92−544 = 192, which brings the row's bottom
        // to the viewport's bottom.
        if (activeTop < offsetY) {
            offsetY = activeTop;
        } else if (activeTop + rowHeight > offsetY + viewHeight) {
            offsetY = activeTop + rowHeight - viewHeight;
        }
        clampScroll();
        // The new row may have a different programme at selectedTime, so the horizontal scroll is
        // checked again.
        ensureSelectionVisible();
        invalidate();
    }

    /** Programme under the given clock time on a channel, or null. */
    public final EpgProgram programAt(long time, int channelIndex) {
        // Linear scan that returns the first programme whose [start, computed end) contains time.
        // It returns null when nothing is loaded or nothing matches.
        List programs = programsFor(channelIndex);
        if (programs == null || programs.isEmpty()) return null;
        long[][] times = toTimeArrays(programs);
        long[] s = times[0], e = times[1];
        int idx = -1;
        for (int i = 0; i < s.length; i++) {
            long end = UiUtils.computeEndTime(s, e, i);
            if (s[i] <= time && time < end) { idx = i; break; }
        }
        return idx < 0 ? null : (EpgProgram) programs.get(idx);
    }

    /** Outline the current selection rectangle. */
    public final void drawSelectionBorder(Canvas canvas, float density) {
        // Outlines whatever selectionRect holds. onDraw uses that same RectF as its working rect,
        // so this must be called right after the block it frames has been set. The inset of 1.25
        // dp is half the 2.5 dp stroke, so the stroke stays inside the block.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2.5f * density);
        p.setColor(0xFFFFFFFF);
        RectF border = borderRect;
        border.set(selectionRect);
        float inset = 1.25f * density;
        border.inset(inset, inset);
        canvas.drawRoundRect(border, 7f * density, 7f * density, p);
    }

    public final boolean handleKey(KeyEvent event) {
        // A key press on the unfocused guide reveals the selection.
        if (!showSelection && !isFocused() && event.getAction() == KeyEvent.ACTION_DOWN) {
            showSelection = true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || channels.isEmpty()) return false;
        int key = event.getKeyCode();
        // Number of whole visible rows minus one, but at least 1. Example: (600−56)/92 is 5, so a
        // page moves 4 rows.
        int pageRows = Math.max(1, (int) ((getHeight() - headerHeight) / rowHeight) - 1);

        if (key == KeyEvent.KEYCODE_DPAD_UP) {
            // On the first row, UP hides the selection and returns false, leaving the key to
            // super.onKeyDown.
            if (selectedIndex == 0) { showSelection = false; invalidate(); return false; }
            moveSelection(-1);
            return true;
        }
        if (key == KeyEvent.KEYCODE_DPAD_DOWN) {
            moveSelection(1);
            return true;
        }
        if (key == KeyEvent.KEYCODE_PAGE_UP || key == KeyEvent.KEYCODE_CHANNEL_UP) {
            moveSelection(-pageRows);
            return true;
        }
        if (key == KeyEvent.KEYCODE_PAGE_DOWN || key == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            moveSelection(pageRows);
            return true;
        }
        if (key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT) {
            showSelection = true;
            // Snap selection to programme boundaries
            List programs = programsFor(selectedIndex);
            if (programs == null) programs = new ArrayList();
            long[][] times = toTimeArrays(programs);
            long[] s = times[0], e = times[1];
            // The step starts from the selected time, not the wall clock.
            long now = selectedTime;
            int dir = key == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1;
            // maxTime is one minute before windowEnd, so the selection stays inside the window.
            long minTime = windowStart, maxTime = windowEnd - 60_000L;

            int currentIdx = -1;
            for (int i = 0; i < s.length; i++) {
                long end = UiUtils.computeEndTime(s, e, i);
                if (s[i] <= now && now < end) { currentIdx = i; break; }
            }
            long newTime;
            if (s.length == 0) {
                // No EPG – free step in 30-minute intervals.
                newTime = now + dir * 30_000L * 60;
            } else if (currentIdx >= 0) {
                // Example: programmes 14:00–15:00 and 15:00–16:00 with the selection at 14:20, so
                // currentIdx is 0. RIGHT goes to 15:00. LEFT has no earlier programme, so it goes
                // to max(windowStart, 13:30).
                if (dir > 0 && currentIdx + 1 < s.length) newTime = s[currentIdx + 1];
                else if (dir > 0) newTime = UiUtils.computeEndTime(s, e, currentIdx);
                else if (currentIdx > 0) newTime = Math.max(s[currentIdx - 1], minTime);
                else newTime = Math.max(minTime, s[currentIdx] - 30_000L * 60);
            } else {
                // The selected time lies in a gap. RIGHT goes to the first programme starting
                // after it. LEFT goes to the start of the last programme ending at or before it.
                // If neither exists, the step is ±30 min.
                newTime = now + dir * 30_000L * 60;
                if (dir > 0) {
                    for (int i = 0; i < s.length; i++) if (s[i] > now) { newTime = s[i]; break; }
                } else {
                    for (int i = s.length - 1; i >= 0; i--) if (UiUtils.computeEndTime(s, e, i) <= now) { newTime = Math.max(s[i], minTime); break; }
                }
            }
            // These checks force movement in the pressed direction, and the result is then clamped
            // to [windowStart, windowEnd − 1 min]. Clamping can leave the time unchanged at either
            // end of the window.
            if (dir > 0 && newTime <= now) newTime = now + 30_000L * 60;
            if (dir < 0 && newTime >= now) newTime = now - 30_000L * 60;
            newTime = Math.max(minTime, Math.min(maxTime, newTime));
            selectedTime = newTime;
            ensureSelectionVisible();
            invalidate();
            return true;
        }
        if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER
                || key == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // Fires only on the first key-down, so holding the key does not repeat the action. The
            // programme passed may be null when nothing is loaded at selectedTime. The key counts
            // as consumed even when there is no listener.
            if (event.getRepeatCount() == 0 && listener != null) {
                showSelection = true;
                invalidate();
                listener.onResult((StreamItem) channels.get(selectedIndex),
                        programAt(selectedTime, selectedIndex));
            }
            return true;
        }
        return false;
    }

    /** Make sure the time point at the selected programme's start is in view. */
    public final void ensureSelectionVisible() {
        long time = selectedTime;
        EpgProgram program = programAt(time, selectedIndex);
        // Uses the programme's start, but no earlier than windowStart, so a long programme is
        // shown from its start rather than from the selected time. In a gap it uses the selected
        // time itself.
        long anchor = program != null ? Math.max(program.startMillis, windowStart) : time;
        float x = timeToX(anchor);
        float right = getWidth() - panelWidth * 0.8f;
        // Anchor left of the grid: scroll back to it plus a margin. Anchor past the right limit:
        // scroll so it sits 0.8 panelWidth from the right edge. Example: x = 900 with width 1000
        // and panelWidth 300 gives a limit of 760, so offsetX grows by 140.
        if (x < channelColumnWidth) {
            offsetX -= (channelColumnWidth - x) + margin;
        } else if (x > right) {
            offsetX = x - right + offsetX;
        }
        clampScroll();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Stops parent containers from taking over a drag that starts on the guide.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public final boolean onKeyDown(int key, KeyEvent e) {
        return handleKey(e) || super.onKeyDown(key, e);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Started on attach and stopped in onDetachedFromWindow.
        post(refreshTask);
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(refreshTask);
        generation++; // invalidate in-flight loads
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFocusChanged(boolean gained, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gained, direction, previouslyFocusedRect);
        // The selection border follows focus. When focus is gained, a selected time earlier than
        // the window is moved up to windowStart.
        showSelection = gained;
        if (gained) {
            // Keep the selected time inside the loaded window.
            selectedTime = Math.max(selectedTime, windowStart);
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Paints the layers in order: grid, then the channel column over it, then the header, then
        // the NOW line on top.
        int width = getWidth(), height = getHeight();
        long now = System.currentTimeMillis();
        float density = getResources().getDisplayMetrics().density;
        canvas.clipRect(0, 0, width, height);
        if (backgroundColor != 0) canvas.drawColor(backgroundColor);

        if (channels.isEmpty()) {
            titlePaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No channels in this category", width / 2f, height / 2f, titlePaint);
            titlePaint.setTextAlign(Paint.Align.LEFT);
            return;
        }

        // Visible row range.
        int firstRow = Math.max(0, (int) (offsetY / rowHeight));
        // Example: offsetY 100, height 600, header 56, rowHeight 92 gives rows 1 to 6. The last
        // row may be only partly visible.
        int lastRow = Math.min(channels.size() - 1, (int) ((offsetY + height - headerHeight) / rowHeight));

        // Prefetch this screen plus a small lookahead off the UI thread.
        for (int i = firstRow; i <= Math.min(channels.size() - 1, lastRow + 5); i++) {
            // Queues a load only when statusText is null and the id is neither loaded nor pending.
            // The id is marked pending before the task is submitted.
            if (i < 0 || i >= channels.size()) continue;
            StreamItem channel = (StreamItem) channels.get(i);
            long channelId = channel.id;
            if (statusText == null && !programsByChannel.containsKey(channelId) && !pendingPrograms.contains(channelId)) {
                pendingPrograms.add(channelId);
                // Captures the generation so the loader can be matched against later setChannels
                // calls or a detach.
                int gen = generation;
                Context appContext = getContext().getApplicationContext();
                executor.execute(new ProgramLoader(this, appContext, channelId, gen, channel));
            }
        }

        // ---------- programme grid (clipped to panel minus channel column) ----------
        canvas.save();
        // Limits drawing to the grid area, so blocks that extend past the edge are cut at the
        // channel column and header.
        canvas.clipRect(channelColumnWidth, headerHeight, width, height);
        RectF rect = selectionRect;
        Paint fill = fillPaint;
        TextPaint titleText = titlePaint, subtitleText = subtitlePaint, boldText = boldPaint;
        float pad = padding, marginSize = margin;

        for (int ri = firstRow; ri <= lastRow; ri++) {
            float rowTop = headerHeight + ri * rowHeight - offsetY;
            List programs = programsFor(ri);
            boolean isActive = ri == selectedIndex;

            // With no programmes, one placeholder block spans the whole row. Its message is
            // statusText if set, otherwise it depends on whether the list is missing or empty.
            if (programs == null || programs.isEmpty()) {
                rect.set(channelColumnWidth + pad, rowTop + pad, width - pad, rowTop + rowHeight - pad);
                fill.setColor(0x14FFFFFF);
                float r = 7f * density;
                canvas.drawRoundRect(rect, r, r, fill);
                if (isActive && showSelection) drawSelectionBorder(canvas, density);
                String msg = statusText;
                if (msg == null) msg = programs == null ? "Loading guide…" : "No programme information";
                canvas.drawText(msg, 4 * density + (channelColumnWidth + marginSize),
                        rowTop + rowHeight / 2f + titleText.getTextSize() / 3f, subtitleText);
                continue;
            }

            // The arrays are rebuilt once per row on every frame.
            long[][] times = toTimeArrays(programs);
            for (int pi = 0; pi < programs.size(); pi++) {
                EpgProgram program = (EpgProgram) programs.get(pi);
                long start = program.startMillis;
                long end = UiUtils.computeEndTime(times[0], times[1], pi);
                float left = timeToX(start);
                float right = timeToX(end);
                if (right < channelColumnWidth || left > width) continue; // off-screen

                int state = UiUtils.programState(start, end, now);
                // The left edge is pulled to the column edge, so text in a block that starts
                // off-screen is still readable. The right edge is left to the clip.
                left = Math.max(left, channelColumnWidth) + pad;
                right -= pad;
                float blockWidth = right - left;
                // Blocks narrower than 2 px are skipped entirely, including their selection
                // border.
                if (blockWidth < 2) continue;
                float r = 7f * density;
                rect.set(left, rowTop + pad, right, rowTop + rowHeight - pad);

                // State 1 gets a horizontal gradient across the block. The shader is cleared
                // afterwards so later fills are flat.
                if (state == 1) {
                    fill.setColor(0xFFFFFFFF);
                    fill.setShader(new LinearGradient(left, 0, right, 0, 0x9EE91E63, 0x61FF7A18, Shader.TileMode.CLAMP));
                    canvas.drawRoundRect(rect, r, r, fill);
                    fill.setShader(null);
                } else {
                    fill.setColor(state == 0 ? 0x0DFFFFFF : 0x1CFFFFFF);
                    canvas.drawRoundRect(rect, r, r, fill);
                }
                // The border goes only on the block of the selected row that contains
                // selectedTime. It is drawn after the fill and before the text.
                if (isActive && showSelection && start <= selectedTime && selectedTime < end) drawSelectionBorder(canvas, density);

                // ── text
                float textX = left + marginSize - pad;
                float textWidth = right - textX - marginSize / 2f;
                // Text is skipped when less than 8 dp is free. The fill and border are already
                // drawn.
                if (textWidth < 8 * density) continue;
                float titleX = textX;
                float titleWidth = textWidth;
                int textAlpha = state == 0 ? 192 : 0xFF;

                // Icon on past programmes of channels with an archive
                if (state == 0 && ((StreamItem) channels.get(ri)).hasArchive) {
                    float iconSize = titleText.getTextSize();
                    float iconTop = rowTop + 0.18f * rowHeight;
                    recordIcon.setBounds((int) textX, (int) iconTop,
                            (int) (textX + iconSize), (int) (iconTop + iconSize));
                    recordIcon.draw(canvas);
                    float shift = iconSize + 4 * density;
                    titleX += shift;
                    titleWidth -= shift;
                }

                (state == 1 ? boldText : titleText).setAlpha(textAlpha);
                if (titleWidth > 0) {
                    String title = TextUtils.ellipsize(program.title,
                            state == 1 ? boldText : titleText, titleWidth, TextUtils.TruncateAt.END).toString();
                    canvas.drawText(title, titleX, rowTop + rowHeight * 0.45f,
                            state == 1 ? boldText : titleText);
                }
                (state == 1 ? boldText : titleText).setAlpha(0xFF);

                String timeText = UiUtils.formatTime(getContext(), start) + " – " + UiUtils.formatTime(getContext(), end);
                canvas.drawText(TextUtils.ellipsize(timeText, subtitleText, textWidth, TextUtils.TruncateAt.END).toString(),
                        textX, rowTop + rowHeight * 0.80f, subtitleText);
            }
        }
        canvas.restore();

        // ---------- channel column (sticky over the grid) ----------
        canvas.save();
        // Drawn after the grid and clipped to its own strip, so it stays fixed while the grid
        // scrolls horizontally.
        canvas.clipRect(0, headerHeight, channelColumnWidth, height);
        for (int ri = firstRow; ri <= lastRow; ri++) {
            float rowTop = headerHeight + ri * rowHeight - offsetY;
            StreamItem channel = (StreamItem) channels.get(ri);
            boolean isActive = ri == selectedIndex;
            float top = rowTop + pad, bottom = rowTop + rowHeight - pad;
            rect.set(0, top, channelColumnWidth - pad, bottom);
            fill.setColor(isActive ? 0x73AB47BC : 0xFF170B26);
            float r = 8f * density;
            canvas.drawRoundRect(rect, r, r, fill);
            // Refills the left corners as a rectangle, so only the right side of the cell stays
            // rounded.
            canvas.drawRect(0, top, r, bottom, fill); // square off the rounded left edge

            // Channel number, left of the logo
            subtitleText.setColor(0xFFFFCC80);
            String numStr = channel.number > 0 ? String.valueOf(channel.number) : "";
            float numX = 0;
            canvas.drawText(numStr, numX + r, rowTop + rowHeight / 2f + subtitleText.getTextSize() / 3f, subtitleText);

            subtitleText.setColor(0xB3FFFFFF);
            float gap = 4 * density;
            // The number slot is the width of "00000" plus a gap, so logos line up in every row
            // whatever the number's length.
            float numW = subtitleText.measureText("00000") + gap;
            float logoX = numW + numX + r;
            float logoHeight = rowHeight * 0.5f;
            float logoWidth = logoHeight * 1.5f;

            // Logo: cached bitmap, else an initials/colour placeholder, with
            // an off-thread download kicked off once per channel.
            Bitmap logo = (Bitmap) logos.get(channel.id);
            // A download is requested once per channel id, and pendingLogos is only added to here.
            // Channels with no logo URL keep the placeholder.
            if (logo == null && channel.logoUrl != null && !channel.logoUrl.isEmpty() && !pendingLogos.contains(channel.id)) {
                pendingLogos.add(channel.id);
                Context app = getContext().getApplicationContext();
                // The requested size is 0.66 row height tall and 1.5 times that wide. It is then
                // drawn scaled into a box 0.5 row height tall.
                executor.execute(new LogoLoader(this, app, channel, (int) (0.66f * rowHeight * 1.5f), (int) (0.66f * rowHeight)));
            }
            rect.set(logoX, rowTop + (rowHeight - logoHeight) / 2f, logoX + logoWidth,
                    rowTop + (rowHeight + logoHeight) / 2f);
            if (logo != null) {
                // Fits the bitmap inside the box and keeps its aspect ratio. Example: 200×100 into
                // 69×46 gives a scale of min(0.345, 0.46) = 0.345, so it is drawn at 69×34.5,
                // centred.
                float scale = Math.min(rect.width() / logo.getWidth(), rect.height() / logo.getHeight());
                float dw = logo.getWidth() * scale, dh = logo.getHeight() * scale;
                canvas.drawBitmap(logo, null, new RectF(rect.centerX() - dw / 2, rect.centerY() - dh / 2,
                        rect.centerX() + dw / 2, rect.centerY() + dh / 2), null);
            } else {
                // The name's hash modulo 10 picks the placeholder colour, so a given name always
                // gets the same colour.
                fill.setColor(StreamCatalog.categoryColors[Math.abs(channel.name.hashCode()) % 10]);
                canvas.drawRoundRect(rect, gap, gap, fill);
                boldText.setTextSize(0.42f * logoHeight);
                boldText.setTextAlign(Paint.Align.CENTER);
                String initials = DetailActivity.initials(
                        channel.name.replaceAll("^[A-Z]{2,3}\\s*[|:-]\\s*",""));
                canvas.drawText(initials, rect.centerX(),
                        rect.centerY() + boldText.getTextSize() / 3f, boldText);
                // boldText also draws bold titles in the grid, so its alignment and size are restored
                // after the placeholder.
                boldText.setTextAlign(Paint.Align.LEFT);
                boldText.setTextSize(titlePaint.getTextSize());
            }

            // Channel name
            float nameX = 7 * density + logoWidth + logoX;
            canvas.drawText(TextUtils.ellipsize(channel.name, titlePaint,
                            channelColumnWidth - nameX - 6 * density, TextUtils.TruncateAt.END).toString(),
                    nameX, rowTop + rowHeight / 2f + titlePaint.getTextSize() / 3f, titlePaint);
        }
        canvas.restore();

        // ---------- time header (clipped, scrolls with the grid) ----------
        fill.setColor(0xFF1B0F2C);
        // The header band is painted after the grid and column, so it covers anything drawn above
        // headerHeight.
        canvas.drawRect(0, 0, width, headerHeight, fill);
        subtitleText.setColor(0xFFFFFFFF);
        subtitleText.setTypeface(Typeface.DEFAULT_BOLD);
        DateFormat sdf = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        canvas.save();
        canvas.clipRect(channelColumnWidth, 0, width, headerHeight);
        // Print a tick every 30 min across the visible time range
        long tick = xToTime(channelColumnWidth);
        long offsetTime = TimeZone.getDefault().getOffset(now);
        long halfHour = 1_800_000L;
        long local = tick + offsetTime;
        tick = local - ((local % halfHour) + halfHour) % halfHour - offsetTime;
        // Draws one tick every 30 min until the tick's x passes the right edge. The clip hides
        // labels cut off at the column.
        while (timeToX(tick) < width) {
            float labelX = timeToX(tick);
            fill.setColor(0x2EFFFFFF);
            canvas.drawRect(labelX, 0, labelX + density, headerHeight, fill);
            canvas.drawText(UiUtils.formatTime(getContext(), tick),
                    labelX + 7f * density, headerHeight / 2f + subtitleText.getTextSize() / 3f, subtitleText);
            tick += halfHour;
        }
        canvas.restore();
        // Day and date of the time at the centre of the grid
        long centerTime = xToTime((width - channelColumnWidth) / 2f + channelColumnWidth);
        String dayLabel = dayLabel(centerTime, now);
        // For days other than the three named ones, dayLabel returns "", so the text begins with "
        // · ".
        canvas.drawText(dayLabel + " · " + sdf.format(new Date(centerTime)),
                10 * density, headerHeight / 2f + subtitleText.getTextSize() / 3f, subtitleText);
        subtitleText.setTypeface(Typeface.DEFAULT);
        subtitleText.setColor(0xB3FFFFFF);

        // ---------- NOW divider (red line + time label) ----------
        float nowX = timeToX(now);
        // The NOW line is drawn only when the current time falls within the visible grid.
        if (nowX >= channelColumnWidth && nowX <= width) {
            fill.setColor(0xFFFF4081);
            float radius = 4f * density;
            // Starts a little above the header's bottom edge so it meets the label, and runs to
            // the bottom of the view.
            canvas.drawRect(nowX - density, headerHeight - radius, nowX + density, height, fill);
            String nowStr = "NOW " + UiUtils.formatTime(getContext(), now);
            subtitleText.setColor(0xFFFFFFFF);
            subtitleText.setTypeface(Typeface.DEFAULT_BOLD);
            float nowLabelWidth = 8 * density + subtitleText.measureText(nowStr);
            // The label is centred on the line but clamped to stay between the channel column and
            // the right edge.
            float nowLabelX = Math.max(channelColumnWidth,
                    Math.min(width - nowLabelWidth, nowX - nowLabelWidth / 2f));
            rect.set(nowLabelX, headerHeight - subtitleText.getTextSize() - 7 * density,
                    nowLabelWidth + nowLabelX, headerHeight - 2 * density);
            canvas.drawRoundRect(rect, radius, radius, fill);
            canvas.drawText(nowStr, nowLabelX + radius, headerHeight - 5.5f * density, subtitleText);
            subtitleText.setTypeface(Typeface.DEFAULT);
            subtitleText.setColor(0xB3FFFFFF);
        }

    }

}
