/*
 * Shifts each pixel's hue, saturation and brightness by fixed amounts in HSV space while keeping
 * its alpha. The shifts come from the constructor or the two setters and must be set before
 * filtering; mapPixel then does all the per-pixel work.
 */
package com.km.draw.magic.bitfilter;

import android.graphics.Color;

/**
 * 色相（H）、饱和度（S）、亮度（B）调整
 */
public class HsbAdjustFilter extends PixelFilter {

	private float hueShift;

	private float saturationShift;

	private float brightnessShift;

	/**
	 * Scratch buffer reused by every mapPixel call, so calls on one instance must not overlap.
	 */
	private float[] hsv = new float[3];

	public HsbAdjustFilter(float hShift, float sShift, float bShift) {
		hueShift = hShift;
		saturationShift = sShift;
		brightnessShift = bShift;
		perPixel = true;
	}

	public HsbAdjustFilter() {
		this(0, 0, 0);
	}

	public void setSaturation(float v) {
		saturationShift = v;
	}

	public void setBrightness(float v) {
		brightnessShift = v;
	}

	@Override
	public int mapPixel(int x, int y, int rgb) {

		int a = rgb & 0xff000000;
		int r = (rgb >> 16) & 0xff;
		int g = (rgb >> 8) & 0xff;
		int b = rgb & 0xff;

		Color.RGBToHSV(r, g, b, hsv);

		hsv[0] += hueShift;
		// Wraps hue into the 0..360 range: 350 plus 30 becomes 20, and -30 becomes 330.
		while (hsv[0] < 0)
			hsv[0] += 360;
		hsv[0] %= 360;

		hsv[1] += saturationShift;
		if (hsv[1] < 0)
			hsv[1] = 0;
		else if (hsv[1] > 1)
			hsv[1] = 1;

		hsv[2] += brightnessShift;
		if (hsv[2] < 0)
			hsv[2] = 0;
		else if (hsv[2] > 1)
			hsv[2] = 1;

		rgb = Color.HSVToColor(hsv);

		// Restores the source alpha, which HSVToColor does not carry over.
		return a | (rgb & 0xffffff);
	}

	@Override
	public String toString() {
		return "Colors/Adjust HSB...";
	}

}
