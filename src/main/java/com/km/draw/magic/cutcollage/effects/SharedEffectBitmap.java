package com.km.draw.magic.cutcollage.effects;

import android.graphics.Bitmap;

/**
 * The bitmap the edit screen's next flip or effect starts from.
 */
public class SharedEffectBitmap {
    public static Bitmap bitmap;
}
