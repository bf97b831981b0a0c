package com.km.utils;

import android.graphics.Bitmap;

import com.dexati.ndk.NativeBlurProcess;

/**
 * The background effect of the PIP style: the photo blurred, as FrameSelector blurs it otherwise.
 * Each call returns a new bitmap.
 */
public class ImageEffects {
    private static final int DEFAULT_RADIUS = 20;

    public static Bitmap process(Bitmap bitmap) {
        return process(bitmap, DEFAULT_RADIUS);
    }

    public static Bitmap process(Bitmap bitmap, int radius) {
        return NativeBlurProcess.blur(bitmap, radius);
    }
}
