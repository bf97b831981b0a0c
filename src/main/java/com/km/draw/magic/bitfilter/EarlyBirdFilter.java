/*
 * Turns a bitmap into a toned version through a fixed chain of steps. A solid-color background is
 * multiplied into the input, then HSB, contrast and levels adjustments run on pixel arrays, and
 * finally an overlay is blended on top in darken mode. Each step returns a new bitmap and
 * refreshes the inherited current array, using the width and height set at the start of
 * applyFilter.
 */
package com.km.draw.magic.bitfilter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

public class EarlyBirdFilter extends BaseFilter {

	/**
	 * Log tag used by applyLevels.
	 */
	private final String tag = "EarlyBird";

	/**
	 * the processing steps: background blended with original, saturation and
	 * brightness change, contrast &levels
	 */
	public Bitmap applyFilter(Bitmap input) {
		width = input.getWidth();
		height = input.getHeight();
		Rect mRect = findContentBounds(input);
		current = BitmapPixels.toPixels(input);
		// The background is a full-size bitmap of one opaque color, independent of the input
		// pixels.
		Bitmap background = createBackground(mRect);
		// The nested calls run innermost first: multiply blend, HSB shift, contrast, levels, then
		// postProcess.
		input = postProcess(applyLevels(boostContrast(adjustHsb(blendMultiply(input,
				background)))));
		return blend(applyOpacity(createOverlay(), 100), input, PorterDuff.Mode.DARKEN);
	}

	// 创建背景图
	private Bitmap createBackground(Rect rect) {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(0xfffcf3d6);
		return bmp;
	}

	/**
	 * 两图像叠加
	 */
	private Bitmap blendMultiply(Bitmap src, Bitmap second) {

		// A blank mutable bitmap that src is drawn onto once, so the input bitmap stays unchanged.
		Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

		Paint p = new Paint();
		// MULTIPLY with a solid color scales each channel of src by that color's channel, so the
		// result is never brighter than src.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
		p.setShader(new BitmapShader(second, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		Canvas c = new Canvas();
		c.setBitmap(dest);
		// src is drawn first as the destination; the rectangle then multiplies the background
		// shader over it.
		c.drawBitmap(src, 0, 0, null);
		c.drawRect(0, 0, src.getWidth(), src.getHeight(), p);
		return dest;
	}

	// 饱和度
	private Bitmap adjustHsb(Bitmap src) {
		current = BitmapPixels.toPixels(src);
		HsbAdjustFilter filter = new HsbAdjustFilter();
		// These are additive shifts in HSV units of 0..1: saturation drops by 0.03 and brightness
		// rises by 0.01, and the filter clamps each result.
		filter.setSaturation(-0.03f);
		filter.setBrightness(0.01f);
		current = filter.filterPixels(current, width, height);
		return Bitmap.createBitmap(current, 0/* offset */, width, width, height,
				Bitmap.Config.ARGB_8888);
	}

	// 对比度
	private Bitmap boostContrast(Bitmap src) {
		current = BitmapPixels.toPixels(src);
		ContrastFilter filter = new ContrastFilter();
		filter.setGain(1.2f);
		filter.setContrast(1.1f);
		current = filter.filterPixels(current, width, height);
		return Bitmap.createBitmap(current, 0/* offset */, width, width, height,
				Bitmap.Config.ARGB_8888);
	}

	// 色阶
	private Bitmap applyLevels(Bitmap src) {
		current = BitmapPixels.toPixels(src);
		LevelsFilter filter = new LevelsFilter();
		Log.i(tag, String.valueOf(0.920000034570694f));
		// The levels stretch 0.086*255≈21.9 to black and 0.92*255=234.6 to white; a channel value
		// of 128 maps to (128-21.9)/212.7*255≈127.
		filter.setInputWhite(0.92f);
		filter.setInputBlack(0.086f);
		current = filter.applyTo(current, width, height);
		return Bitmap.createBitmap(current, 0/* offset */, width, width, height,
				Bitmap.Config.ARGB_8888);
	}

	/**
	 * Returns the bounding box of non-transparent pixels, or null when that box has zero width or
	 * height. A fully transparent bitmap leaves minX at the width and maxX at 0, so it also yields
	 * null.
	 */
	private Rect findContentBounds(Bitmap bit) {

		int bodyColor;
		int minX = bit.getWidth(), minY = bit.getHeight(), maxX = 0, maxY = 0;
		for (int x = 0; x < bit.getWidth(); x++) {
			for (int y = 0; y < bit.getHeight(); y++) {
				bodyColor = bit.getPixel(x, y);
				// Only pixels equal to 0 count as empty; a transparent pixel with color bits set
				// is treated as content.
				if (bodyColor != Color.TRANSPARENT) {
					if (minY > y)
						minY = y;
					if (maxY < y)
						maxY = y;
					if (minX > x)
						minX = x;
					if (maxX < x)
						maxX = x;
				}
			}
		}
		return (maxX - minX) > 0 && (maxY - minY) > 0 ? new Rect(minX, minY,
				maxX, maxY) : null;
	}
}
