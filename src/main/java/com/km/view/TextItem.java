/*
 * Measures the text's bounds to size the box that hit tests use, and draws the text under the same
 * centre, scale and turn as that box.
 */
package com.km.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A line of text as a movable item, drawn centred on the item's centre.
 */
public class TextItem extends StickerItem {
    private final String text;
    private final Paint paint;

    public TextItem(String text, Paint paint, Resources r) {
        super(textBounds(text, paint).width(), textBounds(text, paint).height(), r);
        this.text = text;
        this.paint = paint;
    }

    private static Rect textBounds(String text, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(180 * rotation / (float) Math.PI);
        canvas.scale(scaleX, scaleY);
        Rect bounds = textBounds(text, paint);
        // Text is drawn from its baseline, so the bounds' centre is moved onto the origin; for
        // example, bounds with top -30 and bottom 10 give y = 10, which puts the glyphs from -20
        // to 20.
        canvas.drawText(text, -bounds.exactCenterX(), -bounds.exactCenterY(), paint);
        canvas.restore();
    }
}
