package com.km.draw.magic.bitfilter;

import android.graphics.Rect;

/**
 * Levels adjustment: stretches [inputBlack, inputWhite] onto [outputBlack, outputWhite], all given
 * in 0..1.
 */
public class LevelsFilter extends RegionFilter {

    private float inputBlack = 0.0f;

    private float inputWhite = 1.0f;

    private float outputBlack = 0.0f;

    private float outputWhite = 1.0f;

    private int[][] lookupTables;

    /**
     * Sets the black input level
     *
     * @param input the black input level
     */
    public void setInputBlack(float input) {
        inputBlack = input;
    }

    /**
     * Sets the white input level
     *
     * @param input the white input level
     */
    public void setInputWhite(float input) {
        inputWhite = input;
    }

    /**
     * Maps every pixel through per-channel lookup tables built from the
     * input and output levels.
     *
     * @param width   width of the image
     * @param height  height of the image
     * @param inPixels the input array of pixels
     * @param transformedSpace the image subregion
     * @return the input array holding the filtered pixels
     */
    @Override
    protected int[] filterRegion(int width, int height, int[] inPixels, Rect transformedSpace) {
        // The histogram is used only for its pixel count; an empty image leaves lookupTables null
        // and pixels unchanged.
        ColorHistogram histogram = new ColorHistogram(inPixels, width, height, 0, width);

        if (histogram.getPixelCount() > 0) {
            lookupTables = new int[3][256];
            float g;
            float iw, ib, ow, ob;

            // Input levels are scaled to 0..255 while output levels stay in 0..1. With inputBlack
            // 0.086 and inputWhite 0.92, level 128 maps to 127 and level 0 to -26 before
            // ColorMath.clamp.
            ib = inputBlack * 255;
            iw = inputWhite * 255;
            ob = outputBlack;
            ow = outputWhite;

            // Keeps the denominator nonzero when both input levels are equal.
            if (ib == iw) {
                iw += 1;
            }

            for (int ir = 0; ir < 3; ir++) {
                for (int i = 0; i < 256; i++) {
                    g = ob + (ow - ob) * (float) (i - ib) / (iw - ib);
                    lookupTables[ir][i] = ColorMath.clamp((int) (g * 255));
                }
            }
        } else {
            lookupTables = null;
        }

        int index = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are rewritten in place; the returned array is inPixels itself.
                inPixels[index] = mapPixel(x, y, inPixels[index]);

                index++;
            }
        }

        // Cleared so a later mapPixel call outside filterRegion returns the pixel unchanged.
        lookupTables = null;

        return inPixels;
    }

    public int mapPixel(int x, int y, int rgb) {
        int newPixel = rgb;

        if (lookupTables != null) {
            int a = rgb & 0xff000000;
            int r = (rgb >> 16) & 0xff;
            int g = (rgb >> 8) & 0xff;
            int b = rgb & 0xff;

            r = lookupTables[0][r];
            g = lookupTables[1][g];
            b = lookupTables[2][b];

            newPixel = a | (r << 16) | (g << 8) | b;
        }

        return newPixel;
    }

    @Override
    public String toString() {
        return "Colors/Levels...";
    }

}
