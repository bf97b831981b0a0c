/*
 * Holds one drawn path with its own copy of the paint it was drawn with, so later changes to the
 * caller's Paint do not change this stroke. draw renders the path with that copy.
 */
package com.km.draw.magic.cutcollage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class StrokePath {
    private Path path;
    private int strokeWidth;
    private int color;

    private Paint paint;


    public StrokePath(Path path, int strokeWidth, int color, Paint paint) {
        super();
        this.paint=new Paint(paint);
        // The Path is kept by reference, so changes the caller makes to it show up on the next
        // draw.
        this.path = path;
        this.strokeWidth = strokeWidth;
        setColor(color);
    }

    public Path getPath() {
        return path;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * The value goes into the color field only; the copied paint stays as it was, so draw output
     * does not change.
     */
    public void setColor(int color) {
        this.color=color;
    }
    public void draw(Canvas canvas)
    {
        canvas.drawPath(path,paint);
    }
}
