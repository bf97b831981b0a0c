/*
 * Runs one numbered bitmap filter off the UI thread while a modal progress dialog is shown.
 * onPreExecute opens the dialog on the UI thread, doInBackground maps filterType to the matching
 * effect or PresetFilter, and onPostExecute closes the dialog and hands the bitmap to the context
 * when that context implements OnFilterListener. The bitmap field holds the input and is replaced
 * by each step's result.
 */
package com.km.draw.magic.bitfilter.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.km.draw.magic.bitfilter.AmaroFilter;
import com.km.draw.magic.bitfilter.BitmapEffects;
import com.km.draw.magic.bitfilter.CurveOverlayFilter;
import com.km.draw.magic.bitfilter.EarlyBirdFilter;
import com.km.draw.magic.bitfilter.PresetFilter;

/**
 * 
 * 
 * This is the task class to apply various type of filters to the bitmap
 * 
 * 
 */
public class FilterTask extends AsyncTask<Void, Void, Bitmap> {
	/**
	 * Must be an Activity, since onPreExecute casts it to build the dialog; it is also passed to
	 * PresetFilter.
	 */
	private Context context;
	/**
	 * Stays null unless the context implements OnFilterListener, and then the result is handed to
	 * no one.
	 */
	private OnFilterListener listener;
	private Bitmap bitmap;
	private int filterType;
	/**
	 * Set only in onPreExecute, so deliverResult must not run before it.
	 */
	private ProcessDialog progressDialog;

	/**
	 * Action to be perform once the process is complete
	 * 
	 * 
	 */
	public interface OnFilterListener {
		public void onFilterResult(Bitmap outputBitmap);
	}

	public FilterTask(Context context, int filterType, Bitmap bm) {
		super();
		this.context = context;
		if (context instanceof OnFilterListener) {
			this.listener = (OnFilterListener) context;
		}

		this.bitmap = bm;
		this.filterType = filterType;

	}

	@Override
	protected void onPreExecute() {

		// Constructing ProcessDialog shows it at once, and it can't be cancelled, so it stays up
		// until deliverResult.
		progressDialog = new ProcessDialog((Activity) context);

		super.onPreExecute();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {

		return applyFilter(params);
	}

	/**
	 * Runs on the worker thread. Type 4 and unknown types return the input bitmap unchanged.
	 * Preset cases apply the colour adjustment or GPU step first and then the mosaic.
	 */
	protected Bitmap applyFilter(Void... params) {

		// Switch is created here to apply filter to the bitmap
		switch (filterType) {

		// Cases 1 to 7 apply one effect and keep its output in bitmap.
		case 1:
			bitmap = BitmapEffects.applyDesaturate(bitmap);
			break;
		case 2:
			bitmap = BitmapEffects.applySepia(bitmap);
			break;
		case 3:
			bitmap = BitmapEffects.applyPresetEffect(bitmap);
			break;
		case 5:
			bitmap = new AmaroFilter().applyFilter(bitmap);
			break;
		case 6:
			bitmap = new CurveOverlayFilter().applyCurvesAndOverlay(bitmap);
			break;
		case 7:
			bitmap = new EarlyBirdFilter().applyFilter(bitmap);
			break;
		case 8:
			// A fresh PresetFilter is built on each run from the index matching filterType, so its
			// settings come from applyPreset.
			PresetFilter mosaic1Preset = new PresetFilter(8, context);
			bitmap = mosaic1Preset.apply(bitmap);
			bitmap = mosaic1Preset.applyMosaic(bitmap);
			break;
		case 9:
			PresetFilter mosaic2Preset = new PresetFilter(9, context);
			bitmap = mosaic2Preset.apply(bitmap);
			bitmap = mosaic2Preset.applyMosaic(bitmap);
			break;
		case 10:
			PresetFilter mosaicPreset = new PresetFilter(10, context);
			bitmap = mosaicPreset.apply(bitmap);
			bitmap = mosaicPreset.applyMosaic(bitmap);
			break;
		case 11:
			PresetFilter mosaic_dot = new PresetFilter(11, context);
			bitmap = mosaic_dot.apply(bitmap);
			bitmap = mosaic_dot.applyMosaic(bitmap);
			break;
		// The order is reversed here, so the colour adjustment is applied to the finished mosaic.
		case 12:
			PresetFilter mosaic_dot2 = new PresetFilter(12, context);
			bitmap = mosaic_dot2.applyMosaic(bitmap);
			bitmap = mosaic_dot2.apply(bitmap);
			break;
		case 13:
			PresetFilter cga = new PresetFilter(13, context);
			bitmap = cga.apply(bitmap);
			bitmap = cga.applyMosaic(bitmap);
			break;
		case 14:
			PresetFilter sketchPreset = new PresetFilter(14, context);
			bitmap = sketchPreset.apply(bitmap);
			bitmap = sketchPreset.applyMosaic(bitmap);
			break;
		case 15:
			PresetFilter inversePreset = new PresetFilter(15, context);
			bitmap = inversePreset.apply(bitmap);
			bitmap = inversePreset.applyMosaic(bitmap);
			break;
		case 16:
			PresetFilter huePreset = new PresetFilter(16, context);
			bitmap = huePreset.apply(bitmap);
			bitmap = huePreset.applyMosaic(bitmap);
			break;
		case 17:
			PresetFilter hueP2 = new PresetFilter(17, context);
			bitmap = hueP2.apply(bitmap);
			bitmap = hueP2.applyMosaic(bitmap);
			break;
		case 18:
			PresetFilter posterPreset = new PresetFilter(18, context);
			bitmap = posterPreset.apply(bitmap);
			bitmap = posterPreset.applyMosaic(bitmap);
			break;
		case 19:
			PresetFilter smooth = new PresetFilter(19, context);
			bitmap = smooth.apply(bitmap);
			bitmap = smooth.applyMosaic(bitmap);
			break;
		case 20:
			PresetFilter hpPreset = new PresetFilter(20, context);
			bitmap = hpPreset.apply(bitmap);
			bitmap = hpPreset.applyMosaic(bitmap);
			break;
		default:
			break;
		}

		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		// Runs on the UI thread, so the listener can update views directly.
		deliverResult(result);
	}

	/**
	 * Return the bitmap from background thread, i.e from doInBackground()
	 */
	protected void deliverResult(Bitmap result) {
		// The dialog is dismissed even when no listener is registered.
		progressDialog.dismiss();
		if (listener != null) {
			listener.onFilterResult(result);
		}

		super.onPostExecute(result);
	}

}
