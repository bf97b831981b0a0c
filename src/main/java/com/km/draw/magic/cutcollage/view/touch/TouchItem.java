package com.km.draw.magic.cutcollage.view.touch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.km.draw.magic.cutcollage.view.touch.ImageItem.ItemEditor;

/**
 * A picture placed on the cut view by its centre, scale and angle (radians), which the touch
 * controller edits. ImageItem, PathItem and StickerItem are its kinds.
 */
public abstract class TouchItem {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float centerX, centerY, scaleX = 1, scaleY = 1, angle;
    /** Set by TouchController on the item last touched. */
    boolean selected;

    TouchItem(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    public boolean containsPoint(float x, float y) {
        // Turns the point back by the item's angle about its centre, then tests the scaled box.
        float[] p = {x - centerX, y - centerY};
        Matrix m = new Matrix();
        m.setRotate((float) -Math.toDegrees(angle));
        m.mapPoints(p);
        return Math.abs(p[0]) <= bitmap.getWidth() * Math.abs(scaleX) / 2
                && Math.abs(p[1]) <= bitmap.getHeight() * Math.abs(scaleY) / 2;
    }

    public boolean setPosition(ItemEditor e) {
        float sx = e.updateScaleXY ? e.scaleX : e.scale;
        float sy = e.updateScaleXY ? e.scaleY : e.scale;
        if (e.xOff == centerX && e.yOff == centerY && sx == scaleX && sy == scaleY && e.angle == angle)
            return false;
        centerX = e.xOff;
        centerY = e.yOff;
        scaleX = sx;
        scaleY = sy;
        angle = e.angle;
        return true;
    }

    /** Unscaled and unturned, with the top-left corner at (left, top). */
    void placeAt(float left, float top) {
        centerX = left + bitmap.getWidth() / 2f;
        centerY = top + bitmap.getHeight() / 2f;
        scaleX = scaleY = 1;
        angle = 0;
    }

    public boolean isSelected() {
        return selected;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }
}
