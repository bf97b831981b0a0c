package com.km.draw.magic.bitfilter;

import android.graphics.Bitmap;

public class BitmapPixels {

    /**
     * The bitmap's ARGB pixels in row-major order (stride = width).
     */
    public static int[] toPixels(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }
}
