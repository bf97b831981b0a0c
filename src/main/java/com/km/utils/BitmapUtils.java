package com.km.utils;

import android.graphics.Bitmap;

public class BitmapUtils {

    public enum ScaleMode {
        FIT
    }

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect ratio. The result has the
     * fitted size, not the requested one, and the input is left as it is (not recycled).
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, ScaleMode mode) {
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int scaledHeight = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }
}
