/*
 * Builds Android ColorMatrix adjustments for brightness, contrast and saturation. Each takes a
 * value clamped to −100..100 and does nothing at 0. Each apply method post-concatenates its matrix
 * onto the caller's, so the adjustments take effect in the order of the calls. createColorFilter
 * applies contrast, then brightness, then saturation, and wraps the result as a ColorFilter.
 */
package com.km.draw.magic.bitfilter;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

public class ColorMatrixUtils {
    //region /*-----------------CONTRAST TABLE------------------------*/
    private static double[] contrastTable = {
            0, 0.01, 0.02, 0.04, 0.05, 0.06, 0.07, 0.08, 0.1, 0.11,
            0.12, 0.14, 0.15, 0.16, 0.17, 0.18, 0.2, 0.21, 0.22, 0.24,
            0.25, 0.27, 0.28, 0.3, 0.32, 0.34, 0.36, 0.38, 0.4, 0.42,
            0.44, 0.46, 0.48, 0.5, 0.53, 0.56, 0.59, 0.62, 0.65, 0.68,
            0.71, 0.74, 0.77, 0.8, 0.83, 0.86, 0.89, 0.92, 0.95, 0.98, 1, 1.06,
            1.12, 1.18, 1.24, 1.3, 1.36, 1.42, 1.48, 1.54, 1.6, 1.66,
            1.72, 1.78, 1.84, 1.9, 1.96, 2, 2.12, 2.25, 2.37, 2.5, 2.62,
            2.75, 2.87, 3, 3.2, 3.4, 3.6, 3.8, 4, 4.3, 4.7, 4.9, 5,
            5.5, 6, 6.5, 6.8, 7, 7.3, 7.5, 7.8, 8, 8.4, 8.7, 9, 9.4, 9.6,
            9.8, 10
    };
    //endregion

    public static void applyBrightness(ColorMatrix matrix, float brightness) {
        // The clamped value goes into the offset column, which ColorMatrix applies on the 0–255
        // channel scale. So 30 adds 30 to R, G and B and leaves alpha alone.
        brightness = clamp(brightness, 100);

        if (brightness == 0) {
            return;
        }

        float[] mat = new float[]{
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        matrix.postConcat(new ColorMatrix(mat));
    }

    public static void applyContrast(ColorMatrix matrix, int contrast) {
        contrast = (int) clamp(contrast, 100);

        if (contrast == 0) {
            return;
        }

        float c;

        // Negative contrast maps linearly: −50 gives c = 63.5, then f = 0.5 and o = 31.75, so 255
        // becomes 159.25 and 0 becomes 31.75.
        if (contrast < 0) {
            c = contrast / 100f;
            c *= 127f;
            c += 127f;
        } else {
            // The table has 101 entries, one for each value 0..100. Because contrast is clamped to
            // 100, the modulo leaves it unchanged and the index stays in range. Entry 50 is 1,
            // which gives c = 254.
            int index = (contrast % 101);
            if (contrast % 1 == 0)
                c = (float) contrastTable[index];
            else {
                // Linear interpolation between neighbouring table entries
                double weight = (contrast - index);
                c = (float) ((weight * contrastTable[index + 1]) + ((1 - weight) * contrastTable[index]));
            }
            c *= 127f;
            c += 127f;
        }
        // f scales each channel and o shifts it. For 50, c = 254 gives f = 2 and o = −63.5. For
        // every c the value 63.5 maps to itself, since o / (1 − f) = 63.5.
        float f = c / 127f;

        float o = .5f * (127f - c);

        float[] mat = new float[]{
                f, 0, 0, 0, o,
                0, f, 0, 0, o,
                0, 0, f, 0, o,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };

        matrix.postConcat(new ColorMatrix(mat));
    }

    public static void applySaturation(ColorMatrix matrix, float d) {
        d = clamp(d, 100);

        if (d == 0) {
            return;
        }

        float x;

        // Positive values reach x = 4 at 100. Negative values go down to x = 0 at −100, where
        // every row becomes the luminance weights and the image turns gray.
        if (d > 0) {
            x = 1 + ((3 * d) / 100f);
        } else {
            x = 1 + (d / 100f);
        }

        // The three weights sum to 1, so each of the three rows sums to 1 for any x and neutral
        // grays keep their value.
        float lumR = 0.3086f;
        float lumG = 0.6094f;
        float lumB = 0.082f;

        float a0 = ((1 - x) * lumR) + x;
        float a1 = (1 - x) * lumG;
        float a2 = (1 - x) * lumB;
        float a3 = (1 - x) * lumR;
        float a4 = ((1 - x) * lumG) + x;
        float a5 = (1 - x) * lumB;
        float a6 = (1 - x) * lumR;
        float a7 = (1 - x) * lumG;
        float a8 = ((1 - x) * lumB) + x;


        float[] mat = new float[]{
                a0, a1, a2, 0, 0,
                a3, a4, a5, 0, 0,
                a6, a7, a8, 0, 0,
                0, 0, 0, 1, 0,
                0, 0, 0, 0, 1
        };
        matrix.postConcat(new ColorMatrix(mat));
    }

    protected static float clamp(float value, float boundary) {
        return Math.min(boundary, Math.max(-boundary, value));
    }

    /**
     * The int arguments widen to float for brightness and saturation; arguments of zero leave the
     * identity matrix.
     */
    public static ColorFilter createColorFilter(int brightness, int contrast, int saturation) {
        ColorMatrix colorMatrix = new ColorMatrix();

        applyContrast(colorMatrix, contrast);
        applyBrightness(colorMatrix, brightness);
        applySaturation(colorMatrix, saturation);

        return new ColorMatrixColorFilter(colorMatrix);
    }
}
