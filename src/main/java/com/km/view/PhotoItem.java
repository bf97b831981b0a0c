package com.km.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The frame over the photo: a shape (the window the sharp photo shows through) and a hand overlay
 * drawn on top, moved together. StickerView draws it in two passes around the photo.
 */
public class PhotoItem extends StickerItem {
    private final Bitmap shape;
    private final Bitmap hand;
    private final Paint windowPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint handPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public PhotoItem(Bitmap shape, Bitmap hand, Resources r) {
        super(shape.getWidth(), shape.getHeight(), r);
        this.shape = shape;
        this.hand = hand;
        // Clears what is under the shape, so the photo that StickerView paints next with
        // DST_OVER shows only through this window.
        windowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }

    /**
     * Nothing selects a photo item.
     */
    public boolean isSelected() {
        return false;
    }

    /**
     * window: cut the shape's window out of what is drawn so far; overlay: draw the hand on top.
     */
    public void draw(Canvas canvas, boolean window, boolean overlay) {
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.rotate(180 * rotation / (float) Math.PI);
        canvas.scale(scaleX, scaleY);
        if (window) canvas.drawBitmap(shape, -shape.getWidth() / 2f, -shape.getHeight() / 2f, windowPaint);
        if (overlay) canvas.drawBitmap(hand, -hand.getWidth() / 2f, -hand.getHeight() / 2f, handPaint);
        canvas.restore();
    }
}
