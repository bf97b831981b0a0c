/*
 * Shows a bitmap centred and scaled to fit the view, optionally through a brightness, contrast and
 * saturation colour filter, and can render the same picture at full size. setBitmap and
 * onSizeChanged keep drawMatrix fitting sourceRect into viewRect; drawMode picks plain drawing (0
 * or 11) or colour-filtered drawing (22) in both onDraw and getResultBitmap. setFilter starts a
 * FilterTask on the current bitmap, whose result goes to the context rather than back into this
 * view.
 */
package com.km.draw.magic.bitfilter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;

import com.km.draw.magic.bitfilter.ColorMatrixUtils;

public class FilterView extends View {
	private Paint paint;
	private Bitmap sourceBitmap;
	private RectF sourceRect;
	private RectF viewRect;
	private ColorMatrix colorMatrix;
	/**
	 * Holds the identity matrix installed on paint by init; mode 22 replaces paint's filter on
	 * every draw.
	 */
	private ColorMatrixColorFilter colorFilter;
	/**
	 * The three levels are read only in mode 22, where they are truncated to int for
	 * ColorMatrixUtils.
	 */
	private float brightness;
	private float contrast;
	private float saturation;
	private Matrix drawMatrix;
	private CompletionCallback listener;
	private int drawMode = 0;
	private Context context;
	private AsyncTask<Void, Void, Bitmap> filterTask;

	public FilterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public FilterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public FilterView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("NewApi")
	public FilterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	/**
	 * Initialization of member
	 */
	private void init(Context context) {
		this.context = context;
		colorMatrix = new ColorMatrix();
		colorFilter = new ColorMatrixColorFilter(colorMatrix);
		paint = new Paint();
		paint.setColorFilter(colorFilter);
	}

	/**
	 * Saturation level
	 */
	public void setSaturation(float percent) {
		saturation = percent;
		invalidate();
	}

	/**
	 * Brightness Level set
	 */
	public void setBrightness(float level) {
		brightness = level;
		invalidate();
	}

	/**
	 * Contrast Level set
	 */
	public void setContrast(float level) {
		contrast = level;
		invalidate();
	}

	public void setListener(CompletionCallback listener) {
		this.listener = listener;
	}

	/**
	 * The fit matrix centres the bitmap in viewRect. Before the first layout there is no viewRect,
	 * and onSizeChanged fits the matrix once the view has a nonzero size.
	 */
	public void setBitmap(Bitmap source, Boolean redraw) {
		sourceBitmap = source;
		sourceRect = new RectF(0, 0, source.getWidth(), source.getHeight());
		drawMatrix = new Matrix();
		if (viewRect != null)
			drawMatrix.setRectToRect(sourceRect, viewRect, Matrix.ScaleToFit.CENTER);

		if (redraw) {
			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w > 0 && h > 0) {
			// viewRect is set before onComplete, so a listener that calls setBitmap from it gets a
			// fitted matrix straight away.
			viewRect = new RectF(0, 0, w, h);

			if (listener != null) {
				listener.onComplete();
			}

			// Refits an already set bitmap to the new size; a zero width or height is ignored and
			// the old fit is kept.
			if (drawMatrix != null) {
				drawMatrix.setRectToRect(sourceRect, viewRect, Matrix.ScaleToFit.CENTER);
				invalidate();
			}
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (sourceBitmap != null && sourceRect != null && viewRect != null) {
			// Modes other than 0, 11 and 22 draw no bitmap.
			switch (drawMode) {
			case 0:
				canvas.drawBitmap(sourceBitmap, drawMatrix, null);
				break;
			case 11:
				canvas.drawBitmap(sourceBitmap, drawMatrix, null);
				break;
			case 22:
				// A new colour filter is built on each draw, so setter changes show at the next
				// invalidate.
				paint.setColorFilter(ColorMatrixUtils.createColorFilter((int)brightness, (int)contrast, (int)saturation));
				canvas.drawBitmap(sourceBitmap, drawMatrix, paint);
				break;
			default:
				break;
			}
		}
		super.onDraw(canvas);
	}

	public void setFilter(int filterType) {

		// The task keeps the bitmap as it is now; a later setBitmap does not change the running
		// task.
		filterTask = new FilterTask(context, filterType, sourceBitmap).execute();
	}

	public void setDrawMode(int i) {
		drawMode = i;
		invalidate();
	}

	public Bitmap getResultBitmap() {
		// Drawn at 0,0 without drawMatrix, so the result has the source's size, not the view's;
		// unknown modes leave it transparent.
		Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultBitmap);
		if (sourceBitmap != null) {
			switch (drawMode) {
			case 0:
				canvas.drawBitmap(sourceBitmap, 0, 0, null);
				break;
			case 11:
				canvas.drawBitmap(sourceBitmap, 0, 0, null);
				break;
			case 22:
				paint.setColorFilter(ColorMatrixUtils.createColorFilter((int)brightness, (int)contrast, (int)saturation));
				canvas.drawBitmap(sourceBitmap, 0, 0, paint);
				break;
			default:
				break;
			}
		}
		return resultBitmap;
	}

}
