/*
 * Keeps one shared effect choice and applies it to a bitmap: the screen calls selectEffect with a
 * tile index, then applyEffect runs the matching bit effect. The choice is static, so it outlasts
 * any one screen, and it starts at 0, desaturate.
 */
package com.km.draw.magic.filter;

import android.graphics.Bitmap;

import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.AmaroFilter;
import com.km.draw.magic.bitfilter.BitmapEffects;
import com.km.draw.magic.bitfilter.CurveOverlayFilter;
import com.km.draw.magic.bitfilter.EarlyBirdFilter;

/**
 * The filter screen's effects, taken from the bit effects: index i is tile i.
 */
public class FilterEffects {
    /**
     * Parallel to filterIcons; both hold six entries, one for each branch of applyEffect.
     */
    static String[] filterNames = { "Black & white", "Old photo", "Green tone", "Amaro", "Lomo-fi",
            "Early bird" };

    static int[] filterIcons = { R.drawable.effect_blackandwhite_normal,
            R.drawable.effect_oldphoto_normal, R.drawable.effect_sepia_normal, R.drawable.effect_amaro,
            R.drawable.effect_lomofi, R.drawable.effect_earlybird };

    private static int selected;

    static void selectEffect(int index) {
        selected = index;
    }

    static Bitmap applyEffect(Bitmap bitmap) {
        // Any index other than 0 to 4 falls to Early bird, so 5 gives it, and so do an
        // out-of-range 9 or -1.
        switch (selected) {
            case 0:
                return BitmapEffects.applyDesaturate(bitmap);
            case 1:
                return BitmapEffects.applySepia(bitmap);
            case 2:
                return BitmapEffects.applyPresetEffect(bitmap);
            case 3:
                return new AmaroFilter().applyFilter(bitmap);
            case 4:
                return new CurveOverlayFilter().applyCurvesAndOverlay(bitmap);
            default:
                return new EarlyBirdFilter().applyFilter(bitmap);
        }
    }
}
