package com.km.draw.magic.bitfilter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import com.km.draw.magic.R;
import com.km.gpuimage.CgaFilter;
import com.km.gpuimage.FilterGroup;
import com.km.gpuimage.GPUImageView8bit;
import com.km.gpuimage.GpuImage;
import com.km.gpuimage.HueFilter;
import com.km.gpuimage.InverseFilter;
import com.km.gpuimage.PosterFilter;
import com.km.gpuimage.RenderSurface;
import com.km.gpuimage.SketchFilter;
import com.km.gpuimage.SmoothToonFilter;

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

		// ctx must be an Activity whose current layout has R.id.gpuimage as a GPUImageView8bit;
		// otherwise the cast or the lookup fails.
		GPUImageView8bit mGPUImageViewForPhoto = (GPUImageView8bit) ((Activity) ctx).findViewById(R.id.gpuimage);
	
	
		mGPUImageViewForPhoto.setScaleType(GpuImage.ScaleType.CENTER_INSIDE);
		mGPUImageViewForPhoto.setImage(bitmap);
		
		RenderSurface gpuFilter = createGpuFilter(ctx, style);
		mGPUImageViewForPhoto.setFilter(gpuFilter);
		
		// Captures at the source bitmap's size, so the result matches the input dimensions.
		Bitmap result = mGPUImageViewForPhoto.capture(bitmap.getWidth(),bitmap.getHeight() );
		return result;
	}

	

	/**
	 * Given a filter style, creates an instance of that filter and returns it.
	 *
	 * @param ctx   A valid context.
	 * @param style The filter style required.
	 * @return Filter
	 */
	private static RenderSurface createGpuFilter( Context ctx, PresetFilter.FilterStyle style ) {

		// Any style without a case here throws IllegalStateException.
		switch (style) {

			case HUE:

				return new HueFilter(90f);

			case POSTER:

				return new PosterFilter();

			case INVERSE:

				return new InverseFilter();

			case CGA:

				return new CgaFilter();

			case SKETCH:

				return new SketchFilter();

			case SMOOTHTOON:

				return new SmoothToonFilter();

			case HUE_POSTER:

				FilterGroup filters =
						new FilterGroup();

				// Filters are added in this order: hue rotation by 180 first, then posterize.
				filters.addFilter(new HueFilter(180f));
				filters.addFilter(new PosterFilter());

				return filters;

			default:

				throw new IllegalStateException("No filter of that type!");
		}
	}
}
