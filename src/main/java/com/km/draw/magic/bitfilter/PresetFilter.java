package com.km.draw.magic.bitfilter;

import android.content.Context;
import android.graphics.Bitmap;

import com.km.draw.magic.bitfilter.util.MosaicRenderer;
import com.km.draw.magic.bitfilter.util.MosaicRenderer.MosaicShape;

public class PresetFilter {
	public enum FilterStyle {
		CGA, SKETCH, INVERSE, HUE, POSTER, SMOOTHTOON, HUE_POSTER
	};

	private int brightness;
	private int contrast;
	private int saturation;
	private int cellSize;
	private int shapeSize;
	private MosaicShape shape;
	private int targetWidth;
	private int targetHeight;
	private FilterStyle style;
	private Context context;

	public PresetFilter(int variant, Context applicationContext) {
		applyPreset(variant);
		context = applicationContext;
	}

	/**
	 * Presets 13 to 20 set a style and go through the GPU path. Presets 8 to 12 leave style null
	 * and use the colour adjustment instead. On interrupt the unfiltered input is returned.
	 */
	public Bitmap apply(Bitmap original) {
		if (style != null) {
			try {
				return FilterUtils.applyGpuFilter(context, original, style);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return original;
			}
		} else {
			return FilterUtils.applyColorFilter(original, brightness, contrast, saturation);
		}
	}

	/**
	 * Uses the cell size, shape size and shape chosen by the preset. The result is a new bitmap
	 * drawn from the input's pixel grid.
	 */
	public Bitmap applyMosaic(Bitmap original) {
		return MosaicRenderer.mosaic(original, cellSize, shapeSize, shape);
	}

	/**
	 * Indices outside 8 to 20 change nothing, so style stays null and every number field stays 0.
	 * The colour values are zeroed for the styled presets because the GPU path ignores them.
	 */
	private void applyPreset(int presetIndex) {
		switch (presetIndex) {
		case 8:
			brightness = 105;
			contrast = 183;
			saturation = 216;
			cellSize = 6;
			shapeSize = 10;
			shape = MosaicShape.CIRCLE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 9:
			brightness = 162;
			contrast = 255;
			saturation = 238;
			cellSize = 7;
			shapeSize = 8;
			shape = MosaicShape.CIRCLE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 10:
			brightness = 0;
			contrast = 0;
			saturation = 0;
			cellSize = 8;
			shapeSize = 20;
			shape = MosaicShape.SQUARE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 11:
			brightness = 66;
			contrast = 210;
			saturation = 148;
			cellSize = 7;
			shapeSize = 8;
			shape = MosaicShape.CIRCLE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 12:
			brightness = 0;
			contrast = 104;
			saturation = 78;
			cellSize = 7;
			shapeSize = 8;
			shape = MosaicShape.CIRCLE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		// The HUE style appears twice (16 and 17) with different mosaic settings. POSTER (18) and
		// HUE_POSTER (20) share the same mosaic settings.
		case 13: // For CGA style
			brightness = 0;
			contrast = 0;
			saturation = 0;
			style = FilterStyle.CGA;
			cellSize = 7;
			shapeSize = 21;
			shape = MosaicShape.DIAMOND;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 14: // For Sketch Style
			brightness = 0;
			contrast = 0;
			saturation = 0;
			style = FilterStyle.SKETCH;
			cellSize = 5;
			shapeSize = 6;
			shape = MosaicShape.CIRCLE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 15: // For Inverse Style
			brightness = 0;
			contrast = 0;
			saturation = 0;
			style = FilterStyle.INVERSE;
			cellSize = 11;
			shapeSize = 23;
			shape = MosaicShape.CIRCLE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 16: // For HUE Style
			brightness = 0;
			contrast = 0;
			saturation = 0;
			style = FilterStyle.HUE;
			cellSize = 5;
			shapeSize = 14;
			shape = MosaicShape.DIAMOND;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 17: // For HUE Style2
			brightness = 0;
			contrast = 0;
			saturation = 0;
			style = FilterStyle.HUE;
			cellSize = 9;
			shapeSize = 8;
			shape = MosaicShape.CIRCLE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 18: // For Poster Style
			brightness = 0;
			contrast = 0;
			saturation = 0;
			style = FilterStyle.POSTER;
			cellSize = 3;
			shapeSize = 9;
			shape = MosaicShape.DIAMOND;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 19: // For Smooth Style
			brightness = 0;
			contrast = 0;
			saturation = 0;
			style = FilterStyle.SMOOTHTOON;
			cellSize = 4;
			shapeSize = 12;
			shape = MosaicShape.CIRCLE;
			targetWidth = 540;
			targetHeight = 540;
			break;
		case 20: // For Hue-Poster Style
			brightness = 0;
			contrast = 0;
			saturation = 0;
			style = FilterStyle.HUE_POSTER;
			cellSize = 3;
			shapeSize = 9;
			shape = MosaicShape.DIAMOND;
			targetWidth = 540;
			targetHeight = 540;
			break;
		default:
			break;
		}
	}
}
