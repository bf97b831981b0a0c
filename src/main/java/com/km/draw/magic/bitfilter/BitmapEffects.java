/*
 * Static helpers that each return a new ARGB_8888 bitmap the same size as the source, with a color
 * effect applied. Sepia and the channel mix compute every pixel in Java from fixed channel
 * weights. Desaturation instead lets a Canvas draw the source through a ColorMatrix filter.
 * applyPresetEffect only passes fixed arguments to applyChannelMix.
 */
package com.km.draw.magic.bitfilter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

public class BitmapEffects {

    /**
     * Reads all pixels into one array with a single getPixels call, rewrites each entry in place
     * and writes the array back with one setPixels call; alpha passes through unchanged.
     */
    public static Bitmap applySepia(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap bmpSepia = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        int A, R, G, B;
        int[] pixels = new int[width * height];

        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int index = 0;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                index = y * width + x;

                int pixel = pixels[index];
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);

                // Each output channel mixes all three inputs. For R=G=B=200 this gives tr=270,
                // tg=240 and tb=187, so only red needs the cap below. Weights and inputs are never
                // negative, so no lower bound is needed.
                int tr = (int) (0.393 * R + 0.769 * G + 0.189 * B);
                int tg = (int) (0.349 * R + 0.686 * G + 0.168 * B);
                int tb = (int) (0.272 * R + 0.534 * G + 0.131 * B);

                if (tr > 255)
                    tr = 255;
                if (tg > 255)
                    tg = 255;
                if (tb > 255)
                    tb = 255;

                pixels[index] = Color.argb(A, tr, tg, tb);

            }
        }

        bmpSepia.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpSepia;
    }

    /**
     * Draws the whole source at the origin through a color matrix with saturation 0, which turns
     * each pixel gray while keeping the source size.
     */
    public static Bitmap applyDesaturate(Bitmap bitmap) {
        Bitmap bmpSaturate = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvasResult = new Canvas(bmpSaturate);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);

        canvasResult.drawBitmap(bitmap, 0, 0, paint);

        return bmpSaturate;
    }

    public static Bitmap applyPresetEffect(Bitmap src) {
        int depth = 40;
        double red = 0.88;
        double green = 2.45;
        double blue = 1.43;

        return applyChannelMix(src, depth, red, green, blue);
    }

    /**
     * Replaces each pixel's color with its weighted gray value plus a per-channel offset of depth
     * times that channel's factor, capped at 255, and keeps alpha. Pixels are read and written one
     * at a time, column by column.
     */
    public static Bitmap applyChannelMix(Bitmap src, int depth, double red,
                                         double green, double blue) {
        int width = src.getWidth();
        int height = src.getHeight();
        Log.v("bitmap", "src " + src);
        Bitmap bmpResult = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);

        int A, R, G, B;
        int gray;

        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // get pixel color
                int color = src.getPixel(x, y);
                A = Color.alpha(color);
                R = Color.red(color);
                G = Color.green(color);
                B = Color.blue(color);

                // get color on each channel
                gray = (int) (0.3 * R + 0.59 * G + 0.11 * B);

                // combine with depth
                R = (int) (gray + depth * red);
                // With the preset values (depth 40, factors 0.88, 2.45 and 1.43), a pixel of gray
                // 100 becomes R=135, G=198, B=157, whatever its original hue.
                if (R > 255) {
                    R = 255;
                }
                G = (int) (gray + depth * green);
                if (G > 255) {
                    G = 255;
                }
                B = (int) (gray + depth * blue);
                if (B > 255) {
                    B = 255;
                }

                // apply on current pixel
                bmpResult.setPixel(x, y, Color.argb(A, R, G, B));
            }
        }

        return bmpResult;
    }
}
