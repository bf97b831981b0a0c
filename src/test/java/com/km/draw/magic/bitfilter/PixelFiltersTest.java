package com.km.draw.magic.bitfilter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the pixel filters that the effect tiles rest on. */
@RunWith(RobolectricTestRunner.class)
public class PixelFiltersTest {

    @Test
    public void lookupTablesFollowTheirCurvesAndClampEachChannel() {
        assertEquals(0, ColorMath.clamp(-26));
        assertEquals(255, ColorMath.clamp(323));
        assertEquals(128, ColorMath.clamp(128));

        // Early bird's contrast: white would reach 323 and spill into the next channel unclamped.
        ContrastFilter contrast = new ContrastFilter();
        contrast.setGain(1.2f);
        contrast.setContrast(1.1f);
        assertArrayEquals(new int[] { 0xffffffff, 0x80000000, 0xff9c9c9c },
                contrast.filterPixels(new int[] { 0xffffffff, 0x80000000, 0xff808080 }, 3, 1));

        // Red inverted, green through (0.5, 0.75), blue identity.
        ToneCurve red = new ToneCurve();
        red.inputPoints = new float[] { 0, 1 };
        red.outputPoints = new float[] { 1, 0 };
        ToneCurve green = new ToneCurve();
        green.inputPoints = new float[] { 0, 0.5f, 1 };
        green.outputPoints = new float[] { 0, 0.75f, 1 };
        CurvesFilter curves = new CurvesFilter();
        curves.setCurves(new ToneCurve[] { red, green, new ToneCurve() });
        int[] out = curves.filterPixels(new int[] { 0x40808080, 0xff400040 }, 2, 1);
        assertEquals(0x40, out[0] >>> 24);
        assertEquals(255 - 128, Color.red(out[0]), 1);
        assertEquals(191, Color.green(out[0]), 1);
        assertEquals(128, Color.blue(out[0]));
        assertEquals(255 - 64, Color.red(out[1]), 1);
        assertEquals(64, Color.blue(out[1]));

        // Levels 0.086..0.92 stretch onto 0..255: below black is 0, above white 255, alpha kept.
        LevelsFilter levels = new LevelsFilter();
        levels.setInputBlack(0.086f);
        levels.setInputWhite(0.92f);
        assertArrayEquals(new int[] { 0xff000000, 0xffffffff, 0xff007fff, 0x40000c1f },
                levels.applyTo(new int[] { 0xff000000, 0xffffffff, 0xff0080ff, 0x40102030 }, 4, 1));

        // Hue shifts go round the 360-degree wheel: red back 30 is rose, rose on 60 is orange.
        assertEquals(128, Color.blue(new HsbAdjustFilter(-30, 0, 0).filterPixels(new int[] { Color.RED }, 1, 1)[0]), 1);
        assertEquals(128, Color.green(new HsbAdjustFilter(60, 0, 0).filterPixels(new int[] { 0xffff0080 }, 1, 1)[0]), 2);
    }

    @Test
    public void looksKeepTheirDefiningTraits() {
        int gray = new GrayscaleFilter().filterPixels(new int[] { 0x80ff0000 }, 1, 1)[0];
        assertEquals(0x804c4c4c, gray);

        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        // Amaro's red curve starts at 26: black turns dark red, and the corners are darker.
        Bitmap amaro = new AmaroFilter().applyFilter(picture);
        int centre = amaro.getPixel(20, 20);
        assertTrue(Color.red(centre) > 20 && Color.green(centre) < 5 && Color.blue(centre) < 5);
        assertTrue(Color.red(amaro.getPixel(0, 0)) < Color.red(centre));

        // Early bird multiplies with cream: a gray turns warm.
        picture.eraseColor(Color.rgb(100, 100, 100));
        int warm = new EarlyBirdFilter().applyFilter(picture).getPixel(20, 20);
        assertTrue(Color.red(warm) > Color.green(warm) && Color.green(warm) > Color.blue(warm));

        // Lomo-fi's curves and gray overlay raise contrast: dark grays darker, light ones lighter.
        picture.eraseColor(Color.rgb(50, 50, 50));
        assertTrue(Color.green(new CurveOverlayFilter().applyCurvesAndOverlay(picture).getPixel(5, 5)) < 30);
        picture.eraseColor(Color.rgb(200, 200, 200));
        assertTrue(Color.green(new CurveOverlayFilter().applyCurvesAndOverlay(picture).getPixel(5, 5)) > 220);
    }
}
