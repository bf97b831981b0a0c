/*
 * Runs a per-pixel mapping over a packed int pixel array row by row. Results go into a new array
 * and the input is left unchanged; subclasses supply mapPixel.
 */
package com.km.draw.magic.bitfilter;

public abstract class PixelFilter {
	private int width;
	private int height;
	protected boolean perPixel = false;

	public int[] filterPixels(int[] original, int sourceWidth, int sourceHeight) {
		width = sourceWidth;
		height = sourceHeight;
		setSize(width, height);

		int offset = 0;
		int[] rowBuffer = new int[width];
		int[] output = new int[width * height];

		for (int y = 0; y < height; ++y) {
			offset = y * width;
			// Copies row y, indices y*width up to y*width+width-1, into the buffer; with width 3,
			// row 2 is indices 6 to 8, so original must hold at least width*height entries.
			for (int x = offset; x < y * width + width; ++x) {
				rowBuffer[x - offset] = original[x];
			}

			for (int x = 0; x < width; ++x) {
				rowBuffer[x] = mapPixel(x, y, rowBuffer[x]);
			}

			for (int x = y * width; x < y * width + width; ++x) {
				output[x] = rowBuffer[x - offset];
			}
		}
		return output;
	}

	public void setSize(int sourceWidth, int sourceHeight) {
		width = sourceWidth;
		height = sourceHeight;
	}

	public abstract int mapPixel(int x, int y, int color);
}
