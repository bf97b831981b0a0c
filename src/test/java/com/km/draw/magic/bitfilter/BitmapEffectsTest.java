/*
 * Checks applySepia's channel weights on a two-pixel bitmap, one white and one (100, 50, 20).
 */
package com.km.draw.magic.bitfilter;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapEffectsTest {

    @Test
    public void sepiaWeighsEachChannelAndCapsWhite() {
        Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, Color.WHITE);
        src.setPixel(1, 0, Color.rgb(100, 50, 20));
        Bitmap out = BitmapEffects.applySepia(src);
        // White's weights sum to 1.351 and 1.203 for red and green, so both cap at 255; blue's
        // 0.937 × 255 = 238.9 truncates to 238.
        assertEquals(Color.rgb(255, 255, 238), out.getPixel(0, 0));
        assertEquals(Color.rgb((int) (0.393 * 100 + 0.769 * 50 + 0.189 * 20),
                (int) (0.349 * 100 + 0.686 * 50 + 0.168 * 20),
                (int) (0.272 * 100 + 0.534 * 50 + 0.131 * 20)), out.getPixel(1, 0));
    }
}
