package com.km.draw.magic.bitfilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.km.draw.magic.R;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;

public class FilterUtils {

	public FilterUtils() {
	}

	public static Bitmap applyColorFilter(Bitmap bitmap, int BRIGHTNESS,
			int CONTRAST, int SATURATION) {

		Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvasResult = new Canvas(resultBitmap);

		Paint paint = null;

		if (bitmap != null) {
			paint = new Paint();
			// brightness, contrast, saturation
			ColorFilter filter = ColorMatrixUtils.createColorFilter(BRIGHTNESS,
					CONTRAST, SATURATION);
			// createColorFilter takes brightness, contrast, saturation, the same order as this
			// method's parameters.
			paint.setColorFilter(filter);

			canvasResult.drawBitmap(bitmap, 0, 0, paint);
		}

		return resultBitmap;
	}
	
	/**
	 * Utility method for applying a GPUImage filter to a bitmap.
	 *
	 * @param ctx    A valid context.
	 * @param bitmap The bitmap to filter.
	 * @param style  The filter type to use.
	 * @return Bitmap
	 * @throws InterruptedException
	 */
	public static Bitmap applyGpuFilter( Context ctx, Bitmap bitmap, PresetFilter.FilterStyle style )
			throws InterruptedException {

		// ctx must be an Activity whose current layout has R.id.gpuimage as a GPUImageView;
		// otherwise the cast or the lookup fails.
		GPUImageView mGPUImageViewForPhoto = (GPUImageView) ((Activity) ctx).findViewById(R.id.gpuimage);
	
	
		mGPUImageViewForPhoto.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
		mGPUImageViewForPhoto.setImage(bitmap);
		
		GPUImageFilter gpuFilter = createGpuFilter(ctx, style);
		mGPUImageViewForPhoto.setFilter(gpuFilter);
		
		// Captures at the source bitmap's size, so the result matches the input dimensions.
		return mGPUImageViewForPhoto.capture(bitmap.getWidth(),bitmap.getHeight() );
	}

	

	/**
	 * Given a filter style, creates an instance of that filter and returns it.
	 *
	 * @param ctx   A valid context.
	 * @param style The filter style required.
	 * @return Filter
	 */
	private static GPUImageFilter createGpuFilter( Context ctx, PresetFilter.FilterStyle style ) {

		// Any style without a case here throws IllegalStateException.
		switch (style) {

			case HUE:

				return new GPUImageHueFilter(90f);

			case POSTER:

				return new GPUImagePosterizeFilter();

			case INVERSE:

				return new GPUImageColorInvertFilter();

			case CGA:

				return new GPUImageCGAColorspaceFilter();

			case SKETCH:

				return new GPUImageSketchFilter();

			case SMOOTHTOON:

				return new GPUImageSmoothToonFilter();

			case HUE_POSTER:

				GPUImageFilterGroup filters =
						new GPUImageFilterGroup();

				// Filters are added in this order: hue rotation by 180 first, then posterize.
				filters.addFilter(new GPUImageHueFilter(180f));
				filters.addFilter(new GPUImagePosterizeFilter());

				return filters;

			default:

				throw new IllegalStateException("No filter of that type!");
		}
	}
}
