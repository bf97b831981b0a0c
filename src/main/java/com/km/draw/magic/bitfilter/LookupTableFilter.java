/*
 * Maps each colour channel of every pixel through a 256-entry lookup table. The table is built
 * from curve on the first filterPixels call and then reused by mapPixel for every pixel.
 */
package com.km.draw.magic.bitfilter;

public abstract class LookupTableFilter extends PixelFilter {

	protected int[] redLut;
	protected int[] greenLut;
	protected int[] blueLut;
	protected boolean tablesReady = false;

	public LookupTableFilter() {
		perPixel = true;
	}

	@Override
	public int mapPixel(int x, int y, int color) {
		int red = (color >> 16) & 255;
		int green = (color >> 8) & 255;
		int blue = color & 255;
		// Alpha bits are kept and each channel is replaced by its table entry, e.g. red 200
		// becomes redLut[200].
		return (color & -16777216) | (redLut[red] << 16) | (greenLut[green] << 8) | blueLut[blue];
	}

	@Override
	public int[] filterPixels(int[] pixels, int width, int height) {
		if (!tablesReady) {
			initTables();
		}

		return super.filterPixels(pixels, width, height);
	}

	protected void initTables() {
		tablesReady = true;
		// All three channels share one array, so a change to one table changes all of them.
		blueLut = greenLut = redLut = buildTable();
	}

	protected int[] buildTable() {
		int[] output = new int[256];

		for (int i = 0; i < 256; ++i) {
			// Index i is scaled to 0..1 before curve and back up by 255 after; i = 51 gives 0.2,
			// and a curve result of 0.4 stores 102.
			float sample = curve(i / 255F);
			output[i] = ColorMath.clamp((int) (sample * 255F));
		}
		return output;
	}

	protected float curve(float input) {
		// The base curve gives 0 for every input.
		return 0f;
	}
}
