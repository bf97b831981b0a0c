/*
 * Builds one look from two versions of the same input: one passed through per-channel tone curves
 * and one turned gray. The gray copy is then blended over the curved copy with an overlay mode.
 * Both helpers read the inherited width and height, which applyCurvesAndOverlay sets first, and
 * each helper overwrites the inherited current pixel array. The helpers therefore rely on those
 * fields being set before they run.
 */
package com.km.draw.magic.bitfilter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;

public class CurveOverlayFilter extends BaseFilter {

    public Bitmap applyCurvesAndOverlay(Bitmap input) {
        width = input.getWidth();
        height = input.getHeight();
        // Both bitmaps are built from the untouched input; the curves result does not feed the
        // gray pass.
        Bitmap curvesBitmap = applyToneCurves(input);
        Bitmap grayBitmap = applyGrayscale(input);

        return overlayBlend(grayBitmap, curvesBitmap);
    }

    private Bitmap applyToneCurves(Bitmap src) {

        current = BitmapPixels.toPixels(src);
        CurvesFilter filter = new CurvesFilter();
        ToneCurve[] curves = new ToneCurve[3];

        ToneCurve rCurve = new ToneCurve();
        ToneCurve gCurve = new ToneCurve();
        ToneCurve bCurve = new ToneCurve();

        curves[0] = rCurve;
        curves[1] = gCurve;
        curves[2] = bCurve;

        // Control points are written in 0..255 and converted below to 0..1; each index pairs an
        // input level with an output level, here input 62 with output 47.
        rCurve.outputPoints = new float[] { 0, 47, 206, 255 };
        rCurve.inputPoints = new float[] { 0, 62, 189, 255 };

        for (int j = 0; j < rCurve.inputPoints.length; j++) {
            // (v*100/255)/100 equals v/255, so 62 becomes about 0.243 and 255 becomes 1.
            rCurve.inputPoints[j] = (rCurve.inputPoints[j] * 100 / 255) / 100;
            rCurve.outputPoints[j] = (rCurve.outputPoints[j] * 100 / 255) / 100;
        }

        gCurve.outputPoints = new float[] { 0, 61, 199, 255 };
        gCurve.inputPoints = new float[] { 0, 75, 187, 255 };

        for (int j = 0; j < gCurve.inputPoints.length; j++) {
            gCurve.inputPoints[j] = (gCurve.inputPoints[j] * 100 / 255) / 100;
            gCurve.outputPoints[j] = (gCurve.outputPoints[j] * 100 / 255) / 100;
        }

        bCurve.outputPoints = new float[] { 0, 66, 191, 255 };
        bCurve.inputPoints = new float[] { 0, 58, 200, 255 };

        for (int j = 0; j < bCurve.inputPoints.length; j++) {
            bCurve.inputPoints[j] = (bCurve.inputPoints[j] * 100 / 255) / 100;
            bCurve.outputPoints[j] = (bCurve.outputPoints[j] * 100 / 255) / 100;
        }

        filter.setCurves(curves);

        current = filter.filterPixels(current, width, height);
        // Offset 0 and stride width treat current as tightly packed rows at the input size.
        return Bitmap.createBitmap(current, 0/* offset */, width, width, height,
                Bitmap.Config.ARGB_8888);
    }

    private Bitmap applyGrayscale(Bitmap origin) {
        // The pixels are read from a mutable copy, not from origin itself.
        Bitmap grayBitmap = origin.copy(Bitmap.Config.ARGB_8888, true);
        GrayscaleFilter cgFilter = new GrayscaleFilter();
        current = BitmapPixels.toPixels(grayBitmap);
        current = cgFilter.filterPixels(current, width, height);
        return Bitmap.createBitmap(current, 0/* offset */, width, width,
                height, Bitmap.Config.ARGB_8888);

    }

    @SuppressLint("NewApi")
    protected Bitmap overlayBlend(Bitmap base, Bitmap second) {
        // A blank mutable bitmap that second is drawn onto once, leaving second unchanged; base is
        // the blend source drawn over it through the shader.
        Bitmap dest = Bitmap.createBitmap(second.getWidth(), second.getHeight(), Bitmap.Config.ARGB_8888);

        Paint p = new Paint();
        PorterDuff.Mode mode = PorterDuff.Mode.OVERLAY;
        // Below Honeycomb the blend falls back to MULTIPLY, so the result differs by platform
        // version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mode = PorterDuff.Mode.MULTIPLY;
        }
        p.setXfermode(new PorterDuffXfermode(mode));
        // CLAMP repeats edge pixels wherever base is smaller than the drawn rectangle, which is
        // sized from second.
        p.setShader(new BitmapShader(base, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Canvas c = new Canvas();
        c.setBitmap(dest);
        // second goes down first as the destination; the rectangle then paints base through the
        // shader, combined with second by the chosen mode.
        c.drawBitmap(second, 0, 0, null);
        c.drawRect(0, 0, second.getWidth(), second.getHeight(), p);

        return dest;

    }

}
