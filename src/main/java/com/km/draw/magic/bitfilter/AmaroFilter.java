/*
 * Recolors a bitmap through per-channel tone curves, then blends the curved image with the bitmap
 * from createBackground. applyFilter fills the inherited width, height, pixels and filteredBitmap
 * fields in a fixed order: the size must be set before the pixels pass through the curves and
 * before the bitmap is rebuilt from them. buildCurves makes a fresh CurvesFilter on each call,
 * with three curves whose 0–255 control points are scaled to 0–1.
 */
package com.km.draw.magic.bitfilter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;

public class AmaroFilter extends BaseFilter {
    private final String filterName = "Amaro";

    /**
     * NewApi lint is suppressed here because the one use of OVERLAY is guarded by the SDK check
     * below.
     */
    @SuppressLint("NewApi")
    public Bitmap applyFilter(Bitmap source)
    {
        Log.i(filterName, String.valueOf(source.getWidth()));
        Log.i(filterName, String.valueOf(source.getHeight()));
        width = source.getWidth();
        height = source.getHeight();
        // pixels is replaced by the curve output. The same width and height drive both
        // filterPixels and createBitmap, whose stride equals width, so rows are packed with no
        // padding.
        pixels = BitmapPixels.toPixels(source);
        pixels = buildCurves().filterPixels(pixels, width, height);
        filteredBitmap = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
        Bitmap bitmap = createBackground();
        PorterDuff.Mode mode;
        // OVERLAY is used from Honeycomb (API 11) on, and earlier releases fall back to MULTIPLY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mode = PorterDuff.Mode.OVERLAY;
        } else {
            mode = PorterDuff.Mode.MULTIPLY;
        }
        return blend(bitmap, filteredBitmap, mode);
    }


    private CurvesFilter buildCurves()
    {
        CurvesFilter curvesFilter = new CurvesFilter();
        ToneCurve[] curves = new ToneCurve[3];
        ToneCurve redCurve = new ToneCurve();
        curves[0] = redCurve;
        ToneCurve greenCurve = new ToneCurve();
        curves[1] = greenCurve;
        ToneCurve blueCurve = new ToneCurve();
        curves[2] = blueCurve;
        // Red lifts the shadows: input 0 maps to output 26, which is about 0.102 after scaling,
        // while 255 maps to 251.
        redCurve.outputPoints = new float[] { 26.0F, 43.0F, 64.0F, 114.0F, 148.0F, 177.0F, 193.0F, 202.0F, 208.0F, 218.0F, 229.0F, 241.0F, 251.0F };
        redCurve.inputPoints = new float[] { 0.0F, 15.0F, 32.0F, 65.0F, 83.0F, 109.0F, 127.0F, 146.0F, 170.0F, 195.0F, 215.0F, 234.0F, 255.0F };
        // Multiplying by 100 and then dividing by 255 and by 100 nets a plain division by 255, so
        // 127 becomes 0.498. Inputs and outputs share indexes, so each pair of arrays must have
        // the same length, 13 here.
        for (int i = 0; i < redCurve.inputPoints.length; i++)
        {
            redCurve.inputPoints[i] *= 100.0F;
            redCurve.inputPoints[i] /= 255.0F;
            redCurve.inputPoints[i] /= 100.0F;
            redCurve.outputPoints[i] *= 100.0F;
            redCurve.outputPoints[i] /= 255.0F;
            redCurve.outputPoints[i] /= 100.0F;
        }
        // Green keeps both ends fixed at 0 and 255 and brightens the midtones, for example 115
        // becomes 188.
        greenCurve.outputPoints = new float[] { 0.0F, 32.0F, 72.0F, 123.0F, 147.0F, 188.0F, 205.0F, 210.0F, 222.0F, 224.0F, 235.0F, 246.0F, 255.0F };
        greenCurve.inputPoints = new float[] { 0.0F, 26.0F, 49.0F, 72.0F, 89.0F, 115.0F, 147.0F, 160.0F, 177.0F, 189.0F, 215.0F, 234.0F, 255.0F };
        for (int j = 0; j < greenCurve.inputPoints.length; j++)
        {
            greenCurve.inputPoints[j] *= 100.0F;
            greenCurve.inputPoints[j] /= 255.0F;
            greenCurve.inputPoints[j] /= 100.0F;
            greenCurve.outputPoints[j] *= 100.0F;
            greenCurve.outputPoints[j] /= 255.0F;
            greenCurve.outputPoints[j] /= 100.0F;
        }
        // Blue compresses the range: input 1 maps to 29 and 255 maps to 247.
        blueCurve.outputPoints = new float[] { 29.0F, 72.0F, 124.0F, 147.0F, 162.0F, 175.0F, 184.0F, 189.0F, 195.0F, 203.0F, 216.0F, 237.0F, 247.0F };
        blueCurve.inputPoints = new float[] { 1.0F, 30.0F, 57.0F, 74.0F, 87.0F, 108.0F, 130.0F, 152.0F, 172.0F, 187.0F, 215.0F, 239.0F, 255.0F };
        for (int k = 0; k < blueCurve.inputPoints.length; k++)
        {
            blueCurve.inputPoints[k] *= 100.0F;
            blueCurve.inputPoints[k] /= 255.0F;
            blueCurve.inputPoints[k] /= 100.0F;
            blueCurve.outputPoints[k] *= 100.0F;
            blueCurve.outputPoints[k] /= 255.0F;
            blueCurve.outputPoints[k] /= 100.0F;
        }
        // Passing three curves selects the per-channel branch of CurvesFilter.initTables.
        curvesFilter.setCurves(curves);
        return curvesFilter;
    }
}
