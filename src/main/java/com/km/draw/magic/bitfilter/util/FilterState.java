package com.km.draw.magic.bitfilter.util;

import android.graphics.Bitmap;

import com.km.draw.magic.R;

/**
 * What the bit effects screen shares: the loaded picture and its effect tiles.
 */
public class FilterState {
    public static Bitmap sourceBitmap;

    /**
     * Drawable ids of the tiles, in strip order. Shuffle picks from all but the last, so the
     * original sits last.
     */
    public static int[] effectIds = {
            R.drawable.effect_blackandwhite_normal, R.drawable.effect_oldphoto_normal,
            R.drawable.effect_sepia_normal, R.drawable.effect_amaro, R.drawable.effect_lomofi,
            R.drawable.effect_earlybird, R.drawable.gallery_filter1, R.drawable.gallery_filter2,
            R.drawable.gallery_filter3, R.drawable.gallery_filter4, R.drawable.gallery_filter5,
            R.drawable.gallery_filter6, R.drawable.gallery_filter7, R.drawable.gallery_filter8,
            R.drawable.gallery_filter9, R.drawable.gallery_filter10, R.drawable.gallery_filter11,
            R.drawable.gallery_filter12, R.drawable.gallery_filter13, R.drawable.effect_orignal_normal };

    public static String[] effectNames = {
            "Black & white", "Old photo", "Green tone", "Amaro", "Lomo-fi", "Early bird",
            "Mosaic 1", "Mosaic 2", "Mosaic 3", "Mosaic 4", "Mosaic 5", "CGA", "Sketch", "Invert",
            "Hue", "Hue 2", "Poster", "Toon", "Hue poster", "Original" };
}
