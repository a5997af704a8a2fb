/*
 * Draws one of a fixed set of line icons with plain Canvas calls, picked by the type code given to
 * the constructor, so no font or image asset is needed. draw centres a 24-unit square in the
 * bounds, scales the canvas to it, and the switch strokes that icon's shapes with one shared paint
 * and path. The helpers tri and star build into that same path and paint, which is why draw resets
 * the path, stroke width and style before every icon. setAlpha and setColorFilter go straight to
 * the paint, so they apply to every later draw.
 */
package com.pelmefen.app;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Self-contained vector icon drawable — no external font or asset. Strokes line
 * icons on a 24×24 grid in the colour given to the constructor.
 */
public final class Icon extends Drawable {
    /**
     * Codes passed to the constructor and matched by the switch in draw; any other value draws
     * nothing. STAR and STAR_FILLED share one case, as do CLOCK and HISTORY, and the second of
     * each pair adds a fill or an arrowhead.
     */
    public static final int TV = 1, MOVIE = 2, SERIES = 3, STAR = 4, REC = 5, LIST = 6,
        SEARCH = 7, GEAR = 8, USER = 9, RELOAD = 10, EXIT = 11, LOCK = 12, PLAY = 13,
        INFO = 14, GLOBE = 15, LAYOUT = 16, EYE = 17, CLOCK = 18, FORMAT = 19,
        EXTERNAL = 20, SUB = 21, AUDIO = 22, DATA = 23, KIDS = 24, HEALTH = 25,
        DOC = 26, UPDATE = 27, CATCHUP = 28, FULL = 29, STAR_FILLED = 30, TRASH = 31,
        ADD = 32, HISTORY = 33;   // ADD = plus, HISTORY = clock with a back-arrow
    /**
     * paint and p are reused by draw, tri and star instead of being allocated on each draw, so
     * every case must leave them in a state the next drawing step expects.
     */
    final int type; final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); final Path p = new Path();

    /**
     * Round caps and joins are set once here; the style set here is set again at the start of each
     * draw.
     */
    public Icon(int type, int color) {
        this.type = type;
        paint.setColor(color); paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND); paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override public void draw(Canvas c) {
        // s is the largest square that fits, centred on the shorter side; for bounds 100×60 at
        // (0,0), s = 60, ox = 20, oy = 0 and the grid scale is 2.5.
        Rect b = getBounds(); float s = Math.min(b.width(), b.height());
        float ox = b.left + (b.width() - s) / 2f, oy = b.top + (b.height() - s) / 2f;
        c.save(); c.translate(ox, oy); c.scale(s / 24f, s / 24f);   // design in a 24×24 grid
        // The reset is needed because REC, LIST, INFO, KIDS, FORMAT and a filled star leave the
        // paint in a fill style; without it the next draw would fill outlines.
        paint.setStrokeWidth(1.8f); paint.setStyle(Paint.Style.STROKE); p.reset();
        switch (type) {
            case TV: c.drawRoundRect(2, 6, 22, 20, 2, 2, paint); c.drawLine(8, 2, 12, 6, paint); c.drawLine(16, 2, 12, 6, paint);
                tri(c,10,10, 15,13, 10,16, false); break;    // live = play in a screen
            case MOVIE: c.drawRoundRect(3, 9, 21, 20, 1.5f, 1.5f, paint);
                p.moveTo(3, 9); p.lineTo(20, 4.5f); c.drawPath(p, paint);   // clapperboard
                c.drawLine(7.5f,7.8f, 9.5f,9, paint); c.drawLine(12.5f,6.5f, 14.5f,9, paint); c.drawLine(17.5f,5.2f, 19.5f,9, paint); break;
            case SERIES: c.drawRoundRect(6, 3, 22, 15, 1.5f, 1.5f, paint); c.drawRoundRect(2, 8, 18, 21, 1.5f, 1.5f, paint);
                tri(c,8,11.5f, 12.5f,14.5f, 8,17.5f, false); break;   // stacked seasons
            case STAR: case STAR_FILLED: star(c, type == STAR_FILLED); break;
            case REC: c.drawCircle(12, 12, 9, paint); paint.setStyle(Paint.Style.FILL); c.drawCircle(12, 12, 4.5f, paint); break;
            // The points are drawn with round caps, then covered by filled circles once the style
            // is switched to FILL.
            case LIST: for (int i = 0; i < 3; i++) { float y = 6 + i * 6; c.drawLine(8, y, 21, y, paint); c.drawPoint(4, y, paint); }
                paint.setStyle(Paint.Style.FILL); for (int i = 0; i < 3; i++) c.drawCircle(4, 6 + i * 6, 1.3f, paint); break;
            case SEARCH: c.drawCircle(10, 10, 6.5f, paint); c.drawLine(15, 15, 21, 21, paint); break;
            case GEAR: c.drawCircle(12, 12, 3.2f, paint); c.drawCircle(12, 12, 7, paint);
                // Eight spokes every 45° from radius 7 to 10 around (12,12); for i = 0 the spoke
                // runs from (19,12) to (22,12).
                for (int i = 0; i < 8; i++) { double a = i * Math.PI / 4; c.drawLine((float)(Math.cos(a)*7 + 12), (float)(Math.sin(a)*7 + 12),
                    (float)(Math.cos(a)*10 + 12), (float)(Math.sin(a)*10 + 12), paint); } break;
            case USER: c.drawCircle(12, 8, 4, paint); c.drawArc(4, 14, 20, 30, 180, 180, false, paint); break;
            case RELOAD: c.drawArc(4, 4, 20, 20, -60, 300, false, paint); tri(c,17,2, 21,7.5f, 15.5f,8.5f, true); break;   // refresh arc
            case EXIT: c.drawArc(4, 5, 20, 21, -60, 300, false, paint); c.drawLine(12, 2.5f, 12, 11, paint); break;   // power ring
            case LOCK: c.drawRoundRect(5, 11, 19, 21, 2, 2, paint); c.drawArc(8, 4, 16, 14, 180, 180, false, paint);
                c.drawLine(8, 9, 8, 11, paint); c.drawLine(16, 9, 16, 11, paint); break;
            case PLAY: tri(c, 7,4, 20,12, 7,20, true); break;   // play button
            case INFO: c.drawCircle(12, 12, 9.5f, paint); c.drawLine(12, 11, 12, 17, paint);
                paint.setStyle(Paint.Style.FILL); c.drawCircle(12, 7.5f, 1.2f, paint); break;   // ⓘ
            case GLOBE: c.drawCircle(12, 12, 9.5f, paint); c.drawOval(7.5f, 2.5f, 16.5f, 21.5f, paint); c.drawLine(2.5f, 12, 21.5f, 12, paint); break;
            case LAYOUT: c.drawRoundRect(1.5f, 4, 17, 16, 1.5f, 1.5f, paint); c.drawRoundRect(15, 9, 22.5f, 21, 1.5f, 1.5f, paint); c.drawLine(6, 20, 12, 20, paint); break;
            case EYE: p.moveTo(2, 12); p.quadTo(12, 2, 22, 12); p.quadTo(12, 22, 2, 12); c.drawPath(p, paint);   // eye, struck through
                c.drawCircle(12, 12, 3, paint); c.drawLine(4, 20, 20, 4, paint); break;
            case CLOCK: case HISTORY: c.drawCircle(12, 12, 9.5f, paint); c.drawLine(12, 12, 12, 6.5f, paint); c.drawLine(12, 12, 16, 14, paint);
                // HISTORY adds a filled arrowhead on the left side of the clock face.
                if (type == HISTORY) tri(c,1,9, 5,9, 3,13, true); break;   // clock · history = clock with a back-arrow
            case CATCHUP: c.drawArc(3, 3, 21, 21, 30, 300, false, paint); tri(c,10,8.5f, 15.5f,12, 10,15.5f, true);
                tri(c,1,9, 6,9, 3.5f,13.5f, true); break;   // catch up: circular arrow + play
            case FULL: c.drawLine(3, 3, 9, 3, paint); c.drawLine(3, 3, 3, 9, paint); c.drawLine(21, 3, 15, 3, paint); c.drawLine(21, 3, 21, 9, paint);
                c.drawLine(3, 21, 9, 21, paint); c.drawLine(3, 21, 3, 15, paint); c.drawLine(21, 21, 15, 21, paint); c.drawLine(21, 21, 21, 15, paint); break;  // fullscreen: 4 corner brackets
            // Text size 8.5 is in grid units because the canvas is already scaled; the size and
            // centre alignment stay on the paint, but only this case draws text.
            case FORMAT: c.drawRoundRect(2, 5, 22, 19, 2, 2, paint); paint.setStyle(Paint.Style.FILL); paint.setTextSize(8.5f);
                paint.setTextAlign(Paint.Align.CENTER); paint.setFakeBoldText(true); c.drawText("TS", 12, 15, paint); paint.setFakeBoldText(false); break;   // video frame + container label
            case EXTERNAL: c.drawRoundRect(3, 6, 18, 21, 2, 2, paint);
                c.drawLine(11, 13, 21, 3, paint); c.drawLine(14, 3, 21, 3, paint); c.drawLine(21, 3, 21, 10, paint); break;
            case SUB: c.drawRoundRect(2, 5, 22, 19, 2, 2, paint);   // frame with subtitle lines
                c.drawLine(5, 12, 10, 12, paint); c.drawLine(12, 12, 19, 12, paint);
                c.drawLine(5, 15.5f, 14, 15.5f, paint); c.drawLine(16, 15.5f, 19, 15.5f, paint); break;
            case AUDIO: p.moveTo(3, 9); p.lineTo(7, 9); p.lineTo(12, 4); p.lineTo(12, 20); p.lineTo(7, 15); p.lineTo(3, 15); p.close();
                c.drawPath(p, paint);   // speaker
                c.drawArc(11, 8, 17, 16, -60, 120, false, paint); c.drawArc(11, 4, 21, 20, -60, 120, false, paint); break;   // sound waves
            case DATA: for (int i = 0; i < 4; i++) { float x = 4 + i * 5.3f, h = 4 + i * 4f; c.drawLine(x, 20, x, 20 - h, paint); }   // bars
                break;
            case KIDS: c.drawCircle(12, 12, 9.5f, paint); c.drawArc(7, 8, 17, 17, 20, 140, false, paint);   // smiley
                paint.setStyle(Paint.Style.FILL); c.drawCircle(9, 9.5f, 1.2f, paint); c.drawCircle(15, 9.5f, 1.2f, paint); break;
            case HEALTH: p.moveTo(2, 12); p.lineTo(7, 12); p.lineTo(9.5f, 6); p.lineTo(13.5f, 18); p.lineTo(16, 12); p.lineTo(22, 12);
                c.drawPath(p, paint); break;   // pulse
            case DOC: c.drawRoundRect(5, 2.5f, 19, 21.5f, 2, 2, paint);   // page w/ lines
                for (int i = 0; i < 4; i++) { float y = 7 + i * 3.5f; c.drawLine(8, y, 16, y, paint); } break;
            case UPDATE: c.drawLine(12, 3, 12, 15, paint); c.drawLine(7, 10, 12, 15, paint); c.drawLine(17, 10, 12, 15, paint);   // ↓ onto a line
                c.drawLine(4, 20, 20, 20, paint); break;
            case ADD: c.drawLine(12, 4, 12, 20, paint); c.drawLine(4, 12, 20, 12, paint); break;   // +
            case TRASH: c.drawLine(3, 6, 21, 6, paint); c.drawRoundRect(6, 6, 18, 21, 2, 2, paint);   // bin with lid
                c.drawLine(9, 3, 15, 3, paint); c.drawLine(10, 10, 10, 17, paint); c.drawLine(14, 10, 14, 17, paint); break;
        }
        // Undoes the translate and scale so the caller's canvas comes back unchanged.
        c.restore();
    }
    /**
     * Resets the shared path, so a case must draw any path it built in p before calling tri; the
     * old style is put back afterwards so later strokes in the same case stay outlines.
     */
    void tri(Canvas c, float x1,float y1, float x2,float y2, float x3,float y3, boolean fill) {
        p.reset(); p.moveTo(x1,y1); p.lineTo(x2,y2); p.lineTo(x3,y3); p.close();
        Paint.Style old = paint.getStyle(); if (fill) paint.setStyle(Paint.Style.FILL_AND_STROKE);
        c.drawPath(p, paint); paint.setStyle(old);
    }
    /**
     * Builds a ten-point star in the shared path; unlike tri it does not restore the style after
     * filling, relying on the reset at the top of draw.
     */
    void star(Canvas c, boolean fill) {
        p.reset();
        for (int i = 0; i < 10; i++) {
            // Even i are outer tips at radius 10 and odd i inner corners at 4.2, stepping 36° from
            // the top; i = 0 gives (12, 2.5) and i = 5 gives (12, 16.7).
            double a = -Math.PI / 2 + i * Math.PI / 5, r = (i % 2 == 0) ? 10 : 4.2f;
            float x = (float)(Math.cos(a) * r + 12), y = (float)(Math.sin(a) * r + 12.5);
            if (i == 0) p.moveTo(x, y); else p.lineTo(x, y);
        }
        p.close(); if (fill) paint.setStyle(Paint.Style.FILL_AND_STROKE);
        c.drawPath(p, paint);
    }
    @Override public void setAlpha(int a) { paint.setAlpha(a); }
    @Override public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }
    /**
     * Reported as translucent because only the strokes are painted and the rest of the bounds
     * stays transparent.
     */
    @Override public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}
