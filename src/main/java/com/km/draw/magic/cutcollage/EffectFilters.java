package com.km.draw.magic.cutcollage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * The edit screen's colour effects that bitfilter.BitmapEffects does not have (sepia and black
 * and white are taken from there). Each returns a new bitmap and keeps the alpha of the input.
 */
public class EffectFilters {

    /**
     * Gray, tinted brown and faded: the darkest tone is lifted to a dull brown.
     */
    public static Bitmap oldPhoto(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        matrix.postConcat(new ColorMatrix(new float[]{
                0.75f, 0, 0, 0, 50,
                0, 0.65f, 0, 0, 35,
                0, 0, 0.5f, 0, 20,
                0, 0, 0, 1, 0}));
        return apply(src, matrix);
    }

    /**
     * Half the colour, warmer (more red, less blue) and a little faded.
     */
    public static Bitmap vintage(Bitmap src) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.5f);
        matrix.postConcat(new ColorMatrix(new float[]{
                0.9f, 0, 0, 0, 30,
                0, 0.85f, 0, 0, 20,
                0, 0, 0.7f, 0, 10,
                0, 0, 0, 1, 0}));
        return apply(src, matrix);
    }

    private static Bitmap apply(Bitmap src, ColorMatrix matrix) {
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(src, 0, 0, paint);
        return result;
    }
}
