/*
 * Collects per-channel statistics from a packed pixel array in a single constructor pass. It
 * records a 256-bin count for red, green and blue, whether the three counts match, the lowest and
 * highest value used, the smallest and largest bin count, and each channel's mean value.
 * Everything is computed once at construction. Outside the package and subclasses, only
 * getPixelCount is exposed.
 */
package com.km.draw.magic.bitfilter;

public class ColorHistogram {

    /**
     * Indexed as [channel][value], with channel 0 red, 1 green and 2 blue; alpha bits are ignored.
     */
    protected int[][] histogram = null;

    protected int pixelCount = 0;

    /**
     * Stays true only when all three channel histograms are equal bin for bin, as in a gray image.
     */
    protected boolean gray = true;

    /**
     * Holds four entries: one per channel plus, at index 3, the minimum over the three channels;
     * highs mirrors this with the maximum.
     */
    protected int[] lows = null;

    protected int[] highs = null;

    protected int[] minCounts = null;

    protected int[] maxCounts = null;

    protected float[] means = null;

    /**
     * Leaves every array null and pixelCount at 0.
     */
    public ColorHistogram() {
    	
    }

    public ColorHistogram(int[] pixels, int width, int height, int offset, int scansize) {

        histogram = new int[3][256];
        lows = new int[4];
        highs = new int[4];

        minCounts = new int[3];
        maxCounts = new int[3];
        means = new float[3];

        pixelCount = width * height;
        gray = true;

        int r, g, b;
        int ofs = offset;
        // Rows start offset into the array and then step by scansize, so the array may hold an
        // image wider than width.
        for (int y = 0; y < height; y++ , ofs += scansize) {
            for (int x = 0, index = ofs; x < width; x++ , index++) {
                int rgb = pixels[index];
                r = (rgb >> 16) & 0xff;
                g = (rgb >> 8) & 0xff;
                b = rgb & 0xff;
                ++histogram[0][r];
                ++histogram[1][g];
                ++histogram[2][b];
            }
        }

        for (int i = 0; i < 256; i++) {
            if ((histogram[0][i] != histogram[1][i])
                    || (histogram[1][i] != histogram[2][i])) {
                gray = false;
                break;
            }
        }

        // A channel with no counts keeps its low and high at 0.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 256; j++) {
                if (histogram[i][j] > 0) {
                    lows[i] = j;
                    break;
                }
            }
            for (int j = 255; j >= 0; j--) {
                if (histogram[i][j] > 0) {
                    highs[i] = j;
                    break;
                }
            }
            minCounts[i] = Integer.MAX_VALUE;
            maxCounts[i] = 0;
            for (int j = 0; j < 256; j++) {
                minCounts[i] = Math.min(minCounts[i], histogram[i][j]);
                maxCounts[i] = Math.max(maxCounts[i], histogram[i][j]);
                // Sums value times count, so dividing by the pixel count gives the mean; two
                // pixels of 0 and 100 give 50.
                means[i] += j * histogram[i][j];
            }
            means[i] /= pixelCount;
        }
        lows[3] = Math.min(Math.min(lows[0], lows[1]), lows[2]);
        highs[3] = Math.max(Math.max(highs[0], highs[1]), highs[2]);
    }

    public int getPixelCount() {
        return pixelCount;
    }
}
