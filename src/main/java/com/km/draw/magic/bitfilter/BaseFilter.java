package com.km.draw.magic.bitfilter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;

/**
 * Shared state and layer steps of the bitmap looks. Subclasses set width and height before any
 * step, and keep their working pixels in pixels or current.
 */
public class BaseFilter {
    protected int width;
    protected int height;
    protected int[] pixels;
    protected int[] current;
    protected Bitmap filteredBitmap;

    /**
     * Overlay layer: neutral mid gray in the centre (overlay leaves the base as it is there),
     * darker towards the corners.
     */
    protected Bitmap createBackground() {
        return vignette(0xff808080, 0xff404040);
    }

    /**
     * Darken layer: white in the centre (darken keeps the base), gray towards the corners.
     */
    protected Bitmap createOverlay() {
        return vignette(0xffffffff, 0xffa0a0a0);
    }

    private Bitmap vignette(int centreColor, int edgeColor) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        float radius = (float) Math.hypot(width, height) / 2;
        paint.setShader(new RadialGradient(width / 2f, height / 2f, radius,
                new int[] { centreColor, centreColor, edgeColor }, new float[] { 0, 0.5f, 1 },
                Shader.TileMode.CLAMP));
        new Canvas(bmp).drawRect(0, 0, width, height, paint);
        return bmp;
    }

    /**
     * Draws layer over a mutable copy of base with the given mode and returns the copy.
     */
    protected Bitmap blend(Bitmap layer, Bitmap base, PorterDuff.Mode mode) {
        Bitmap dest = base.copy(Bitmap.Config.ARGB_8888, true);
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(mode));
        p.setShader(new BitmapShader(layer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(dest).drawRect(0, 0, dest.getWidth(), dest.getHeight(), p);
        return dest;
    }

    /**
     * Returns the bitmap with opacity percent (0..100) applied to its alpha.
     */
    protected Bitmap applyOpacity(Bitmap bitmap, int opacity) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(opacity * 255 / 100);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Last step of a chain; the looks need nothing more here.
     */
    protected Bitmap postProcess(Bitmap bitmap) {
        return bitmap;
    }
}
