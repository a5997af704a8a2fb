/*
 * Draws one of a fixed set of line icons chosen by an integer type, using one shared stroke Paint
 * and one reused Path. The draw method centres the largest square that fits the bounds, scales it
 * to grid units, resets the stroke width and style, then runs the case for iconType; a type with
 * no case draws nothing. Several cases switch the paint to a fill style and leave it that way,
 * which later draws rely on draw resetting. Alpha and colour filter go straight to the paint.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Vector-style icon drawn on a 24x24 grid, scaled to fit the bounds. */
public final class IconDrawable extends Drawable {
    /**
     * Shared by every shape. Its style, text size and alignment keep whatever the last draw left
     * in them.
     */
    public final Paint paint;
    /**
     * Picks the case in draw; 30 and 33 reuse the shapes of 4 and 18 with an extra fill or mark.
     */
    public final int iconType;
    /**
     * Scratch path that is reset before each shape built on it.
     */
    public final Path path;

    /**
     * Colour is the only paint setting passed in. Round caps make zero-length strokes, such as the
     * list points, show as round dots.
     */
    public IconDrawable(int iconType, int color) {
        this.path = new Path();
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.iconType = iconType;
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Builds a closed three-point path and strokes it, filling it too when filled is true. The
     * caller's paint style is saved and restored, so later shapes keep their style. Because it
     * resets the shared path, it must not run in the middle of building another path.
     */
    public final void drawTriangle(Canvas canvas, float x1, float y1, float x2, float y2, float x3, float y3, boolean filled) {
        this.path.reset();
        this.path.moveTo(x1, y1);
        this.path.lineTo(x2, y2);
        this.path.lineTo(x3, y3);
        this.path.close();
        Paint.Style style = this.paint.getStyle();
        if (filled) this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(this.path, this.paint);
        this.paint.setStyle(style);
    }

    @Override
    public void draw(Canvas canvas) {
        // Uses a square of side min(width, height), centred. For 100x60 bounds, size is 60, left
        // is offset 20 and top 0.
        Rect rect = getBounds();
        float size = Math.min(rect.width(), rect.height());
        float left = rect.left + (rect.width() - size) / 2.0f;
        float top = rect.top + (rect.height() - size) / 2.0f;
        canvas.save();
        canvas.translate(left, top);
        // Grid units to pixels: size 48 gives scale 2, so the 1.8 stroke is 3.6 px wide.
        float scale = size / 24.0f;
        canvas.scale(scale, scale);
        // Needed on every call because some cases leave the paint in FILL style.
        this.paint.setStrokeWidth(1.8f);
        this.paint.setStyle(Paint.Style.STROKE);
        // Cases 2, 17, 22 and 25 build directly on this empty path.
        this.path.reset();
        switch (this.iconType) {
            case 1:
                // TV with antenna
                canvas.drawRoundRect(2f,6f,22f,20f,2f,2f,this.paint);
                canvas.drawLine(8f,2f,12f,6f,this.paint);
                canvas.drawLine(16f,2f,12f,6f,this.paint);
                // play triangle inside
                drawTriangle(canvas,10f,10f,15f,13f,10f,16f,false);
                break;
            case 2:
                // clapperboard
                canvas.drawRoundRect(3f,9f,21f,20f,1.5f,1.5f,this.paint);
                this.path.moveTo(3f,9f);
                this.path.lineTo(20f,4.5f);
                canvas.drawPath(this.path,this.paint);
                canvas.drawLine(7.5f,7.8f,9.5f,9f,this.paint);
                canvas.drawLine(12.5f,6.5f,14.5f,9f,this.paint);
                canvas.drawLine(17.5f,5.2f,19.5f,9f,this.paint);
                break;
            case 3:
                // video cards
                canvas.drawRoundRect(6f,3f,22f,15f,1.5f,1.5f,this.paint);
                canvas.drawRoundRect(2f,8f,18f,21f,1.5f,1.5f,this.paint);
                drawTriangle(canvas,8f,11.5f,12.5f,14.5f,8f,17.5f,false);
                break;
            case 4:
            case 30:
                // star, filled for type 30
                boolean filled=(this.iconType==30);
                this.path.reset();
                // Ten points, 36 degrees apart and starting straight up, alternate between outer
                // radius 10 and inner radius 4.2 around the centre 12,12.5.
                for(int i=0;i<10;i++){
                    double angle=-Math.PI/2.0+i*Math.PI/5.0;
                    float radius=(i%2==0)?10f:4.2f;
                    float x=(float)(Math.cos(angle)*radius+12.0);
                    float y=(float)(Math.sin(angle)*radius+12.5);
                    if(i==0)this.path.moveTo(x,y);else this.path.lineTo(x,y);
                }
                this.path.close();
                // The style is not restored here; the next draw resets it.
                if(filled)this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(this.path,this.paint);
                break;
            case 5:
                canvas.drawCircle(12f,12f,9f,this.paint);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(12f,12f,4.5f,this.paint);
                break;
            case 6:
                // list icon
                for(int i=0;i<3;i++){
                    float y=6f+i*6f;
                    canvas.drawLine(8f,y,21f,y,this.paint);
                    canvas.drawPoint(4f,y,this.paint);
                }
                // After the stroked points, filled circles of radius 1.3 at the same centres make
                // each bullet wider than the 1.8 stroke.
                this.paint.setStyle(Paint.Style.FILL);
                for(int i=0;i<3;i++)canvas.drawCircle(4f,6f+i*6f,1.3f,this.paint);
                break;
            case 7:
                canvas.drawCircle(10f,10f,6.5f,this.paint);
                canvas.drawLine(15f,15f,21f,21f,this.paint);
                break;
            case 8:
                canvas.drawCircle(12f,12f,3.2f,this.paint);
                canvas.drawCircle(12f,12f,7f,this.paint);
                // Eight spokes, one every 45 degrees, run from radius 7 to radius 10.
                for(int i=0;i<8;i++){
                    double angle=Math.PI*i/4.0;
                    canvas.drawLine((float)(Math.cos(angle)*7.0+12.0),(float)(Math.sin(angle)*7.0+12.0),
                               (float)(Math.cos(angle)*10.0+12.0),(float)(Math.sin(angle)*10.0+12.0),this.paint);
                }
                break;
            case 9:
                canvas.drawCircle(12f,8f,4f,this.paint);
                // The oval spans y 14 to 30, past the grid. Only its upper half is drawn (start
                // 180, sweep 180), rising from y 22 at the sides to y 14 at the top.
                canvas.drawArc(4f,14f,20f,30f,180f,180f,false,this.paint);
                break;
            case 10:
                // circular arrow (refresh)
                canvas.drawArc(4f,4f,20f,20f,-60f,300f,false,this.paint);
                // The 300-degree arc leaves a gap from -120 to -60 degrees at the top, and this
                // filled head sits at the right end of that gap.
                drawTriangle(canvas,17f,2f,21f,7.5f,15.5f,8.5f,true);
                break;
            case 11:
                // The same open arc with its gap at the top, crossed by a vertical stroke from y
                // 2.5 to y 11.
                canvas.drawArc(4f,5f,20f,21f,-60f,300f,false,this.paint);
                canvas.drawLine(12f,2.5f,12f,11f,this.paint);
                break;
            case 12:
                // lock
                canvas.drawRoundRect(5f,11f,19f,21f,2f,2f,this.paint);
                // The upper half of an oval centred at y 9 ends at x 8 and x 16, and the two short
                // verticals join it to the body at y 11.
                canvas.drawArc(8f,4f,16f,14f,180f,180f,false,this.paint);
                canvas.drawLine(8f,9f,8f,11f,this.paint);canvas.drawLine(16f,9f,16f,11f,this.paint);
                break;
            case 13:
                // play
                drawTriangle(canvas,7f,4f,20f,12f,7f,20f,true);
                break;
            case 14:
                canvas.drawCircle(12f,12f,9.5f,this.paint);
                canvas.drawLine(12f,11f,12f,17f,this.paint);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(12f,7.5f,1.2f,this.paint);
                break;
            case 15:
                // globe
                canvas.drawCircle(12f,12f,9.5f,this.paint);
                canvas.drawOval(7.5f,2.5f,16.5f,21.5f,this.paint);
                canvas.drawLine(2.5f,12f,21.5f,12f,this.paint);
                break;
            case 16:
                canvas.drawRoundRect(1.5f,4f,17f,16f,1.5f,1.5f,this.paint);
                canvas.drawRoundRect(15f,9f,22.5f,21f,1.5f,1.5f,this.paint);
                canvas.drawLine(6f,20f,12f,20f,this.paint);
                break;
            case 17:
                // eye, crossed out
                this.path.moveTo(2f,12f);
                this.path.quadTo(12f,2f,22f,12f);
                this.path.quadTo(12f,22f,2f,12f);
                canvas.drawPath(this.path,this.paint);
                canvas.drawCircle(12f,12f,3f,this.paint);
                canvas.drawLine(4f,20f,20f,4f,this.paint);
                break;
            case 18:
            case 33:
                // clock
                canvas.drawCircle(12f,12f,9.5f,this.paint);
                canvas.drawLine(12f,12f,12f,6.5f,this.paint);
                canvas.drawLine(12f,12f,16f,14f,this.paint);
                // The extra filled triangle sits at the ring's left edge.
                if(this.iconType==33){
                    drawTriangle(canvas,1f,9f,5f,9f,3f,13f,true);
                }
                break;
            case 19:
                canvas.drawRoundRect(2f,5f,22f,19f,2f,2f,this.paint);
                // Text is filled and sized in grid units, centred on x 12 with its baseline at y
                // 15. Fake bold is switched off again, but size and alignment stay set.
                this.paint.setStyle(Paint.Style.FILL);
                this.paint.setTextSize(8.5f);
                this.paint.setTextAlign(Paint.Align.CENTER);
                this.paint.setFakeBoldText(true);
                canvas.drawText("TS",12f,15f,this.paint);
                this.paint.setFakeBoldText(false);
                break;
            case 20:
                canvas.drawRoundRect(3f,6f,18f,21f,2f,2f,this.paint);
                canvas.drawLine(11f,13f,21f,3f,this.paint);
                canvas.drawLine(14f,3f,21f,3f,this.paint);
                canvas.drawLine(21f,3f,21f,10f,this.paint);
                break;
            case 21:
                canvas.drawRoundRect(2f,5f,22f,19f,2f,2f,this.paint);
                canvas.drawLine(5f,12f,10f,12f,this.paint);canvas.drawLine(12f,12f,19f,12f,this.paint);
                canvas.drawLine(5f,15.5f,14f,15.5f,this.paint);canvas.drawLine(16f,15.5f,19f,15.5f,this.paint);
                break;
            case 22:
                // speaker with sound waves
                this.path.moveTo(3f,9f);this.path.lineTo(7f,9f);this.path.lineTo(12f,4f);this.path.lineTo(12f,20f);this.path.lineTo(7f,15f);this.path.lineTo(3f,15f);this.path.close();
                canvas.drawPath(this.path,this.paint);
                // Two 120-degree arcs, from -60 to 60 degrees on ovals of 6 by 8 and 10 by 16
                // units, open to the right of the path.
                canvas.drawArc(11f,8f,17f,16f,-60f,120f,false,this.paint);
                canvas.drawArc(11f,4f,21f,20f,-60f,120f,false,this.paint);
                break;
            case 23:
                // column chart
                for(int i=0;i<4;i++){float x=4f+i*5.3f;canvas.drawLine(x,20f,x,16-i*4,this.paint);}
                break;
            case 24:
                canvas.drawCircle(12f,12f,9.5f,this.paint);
                // Lower arc from 20 to 160 degrees, under two filled dots.
                canvas.drawArc(7f,8f,17f,17f,20f,140f,false,this.paint);
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(9f,9.5f,1.2f,this.paint);canvas.drawCircle(15f,9.5f,1.2f,this.paint);
                break;
            case 25:
                // activity/pulse
                this.path.moveTo(2f,12f);this.path.lineTo(7f,12f);this.path.lineTo(9.5f,6f);this.path.lineTo(13.5f,18f);this.path.lineTo(16f,12f);this.path.lineTo(22f,12f);
                canvas.drawPath(this.path,this.paint);
                break;
            case 26:
                canvas.drawRoundRect(5f,2.5f,19f,21.5f,2f,2f,this.paint);
                for(int i=0;i<4;i++){float y=7f+i*3.5f;canvas.drawLine(8f,y,16f,y,this.paint);}
                break;
            case 27:
                canvas.drawLine(12f,3f,12f,15f,this.paint);
                canvas.drawLine(7f,10f,12f,15f,this.paint);canvas.drawLine(17f,10f,12f,15f,this.paint);
                canvas.drawLine(4f,20f,20f,20f,this.paint);
                break;
            case 28:
                // replay
                canvas.drawArc(3f,3f,21f,21f,30f,300f,false,this.paint);
                drawTriangle(canvas,10f,8.5f,15.5f,12f,10f,15.5f,true);
                drawTriangle(canvas,1f,9f,6f,9f,3.5f,13.5f,true);
                break;
            case 29:
                // Four corner brackets, each made of two 6-unit strokes meeting 3 units in from
                // the grid edge.
                canvas.drawLine(3f,3f,9f,3f,this.paint);canvas.drawLine(3f,3f,3f,9f,this.paint);
                canvas.drawLine(21f,3f,15f,3f,this.paint);canvas.drawLine(21f,3f,21f,9f,this.paint);
                canvas.drawLine(3f,21f,9f,21f,this.paint);canvas.drawLine(3f,21f,3f,15f,this.paint);
                canvas.drawLine(21f,21f,15f,21f,this.paint);canvas.drawLine(21f,21f,21f,15f,this.paint);
                break;
            case 31:
                canvas.drawLine(3f,6f,21f,6f,this.paint);
                canvas.drawRoundRect(6f,6f,18f,21f,2f,2f,this.paint);
                canvas.drawLine(9f,3f,15f,3f,this.paint);
                canvas.drawLine(10f,10f,10f,17f,this.paint);canvas.drawLine(14f,10f,14f,17f,this.paint);
                break;
            case 32:
                canvas.drawLine(12f,4f,12f,20f,this.paint);canvas.drawLine(4f,12f,20f,12f,this.paint);
                break;
            case 34:
                canvas.drawRoundRect(2f,4f,22f,20f,2f,2f,this.paint);
                canvas.drawLine(2f,9f,22f,9f,this.paint);canvas.drawLine(8f,9f,8f,20f,this.paint);
                canvas.drawLine(11.5f,13f,19f,13f,this.paint);canvas.drawLine(11.5f,16.5f,16f,16.5f,this.paint);
                break;
            case 35:
                canvas.drawLine(6f,6f,18f,18f,this.paint);canvas.drawLine(18f,6f,6f,18f,this.paint);
                break;
        }
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // Translucent because only strokes and small fills are painted, leaving the rest of the
        // bounds untouched.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter live on the shared paint, so they affect every later draw.
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
