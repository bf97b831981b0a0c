// Replacement for the maker's native blur library, which is not rebuilt here: the same blur done
// in Java (three box-blur passes each way, close to a Gaussian). Each call returns a new bitmap
// and leaves its input as it was.
package com.dexati.ndk;

import android.graphics.Bitmap;

public class NativeBlurProcess {
    /**
     * A radius of 0 or less gives an unblurred copy.
     */
    public static Bitmap blur(Bitmap src, int radius) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < 3 && radius > 0; i++) {
            pass(pixels, tmp, h, w, w, 1, radius);
            pass(tmp, pixels, w, h, 1, w, radius);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Averages each pixel with its radius neighbours on its line (edges repeated). Line l starts at
     * l * lineStep; its pixels are step apart.
     */
    private static void pass(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        int div = 2 * radius + 1;
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int[] sum = new int[4];
            for (int i = -radius; i <= radius; i++) add(sum, in[base + clamp(i, length) * step], 1);
            for (int i = 0; i < length; i++) {
                out[base + i * step] = (sum[0] / div) << 24 | (sum[1] / div) << 16 | (sum[2] / div) << 8 | sum[3] / div;
                add(sum, in[base + clamp(i + radius + 1, length) * step], 1);
                add(sum, in[base + clamp(i - radius, length) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int pixel, int sign) {
        sum[0] += sign * (pixel >>> 24);
        sum[1] += sign * (pixel >> 16 & 0xff);
        sum[2] += sign * (pixel >> 8 & 0xff);
        sum[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
