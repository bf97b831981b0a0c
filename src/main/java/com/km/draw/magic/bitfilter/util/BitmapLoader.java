/*
 * Loads an image file downsampled toward a requested size and turned upright by its EXIF
 * orientation. loadScaled resolves a file path, reads only the bounds, picks a power-of-two sample
 * size with computeSampleSize, decodes, and passes the result to fixOrientation, which rotates it.
 * The EXIF tag is read twice, once for sizing and once for rotation.
 */
package com.km.draw.magic.bitfilter.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import java.io.IOException;

/**
 * 
 * This class load bitmap from the URI
 * 
 */
public class BitmapLoader {
	public static Bitmap loadScaled(Context context, int reqWidth, int reqHeight, boolean isCamera, Uri uri, String absolutePath) {

		String path = absolutePath;
		// A given absolutePath wins; otherwise camera URIs are resolved through the media DATA
		// column and other URIs use their path.
		if (path == null) {
			if (isCamera) {
				String[] projection = { MediaColumns.DATA };
				Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
				}
				cursor.close();
			} else {
				path = uri.getPath();
			}
		}
		Options options = new Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The default value
		int orientation = 0;

		// Read the orientation value from the image file
		try {
			// If the EXIF data can't be read, orientation stays 0 and sizing takes the unrotated
			// branch.
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
		}

		options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight, orientation);
		options.inJustDecodeBounds = false;

		return fixOrientation(BitmapFactory.decodeFile(path, options), path);
	}

	/**
	 * To fix image orientation problem
	 */
	public static Bitmap fixOrientation(Bitmap bitmap, String path) {

		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			Matrix matrix = new Matrix();
			float rotate = 0.0f;
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				rotate = 90.0f;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				rotate = 180.0f;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				rotate = 270.0f;
			}

			if (rotate != 0.0f) {
				matrix.postRotate(rotate);
				// The rotated copy replaces the input, which is recycled, so callers must not
				// reuse the bitmap they passed in.
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				bitmap.recycle();
				return rotated;
			}
		} catch (Exception e) {
		}

		return bitmap;
	}

	public static int computeSampleSize(Options options, int targetWidth, int targetHeight, int orientation) {

		final int originalHeight = options.outHeight;
		final int originalWidth = options.outWidth;
		int inSampleSize;

		boolean fitsRotated = originalHeight <= targetWidth && originalWidth <= targetHeight;
		// The swapped comparison is used only for 90 or 270 degree images that don't already fit
		// the swapped target.
		if (fitsRotated || (orientation != ExifInterface.ORIENTATION_ROTATE_270 && orientation != ExifInterface.ORIENTATION_ROTATE_90)) {

			if (originalHeight <= targetHeight && originalWidth <= targetWidth) {
				inSampleSize = 1;
			} else {
				// The smaller of the two rounded ratios wins, e.g. a 4000x3000 image into
				// 1080x1920 gives width 4 and height 2, so 2. A ratio under 0.5 rounds to 0, which
				// BitmapFactory treats like 1.
				final int heightRatio = Math.round((float) originalHeight / (float) targetHeight);
				inSampleSize = Math.round((float) originalWidth / (float) targetWidth);

				if (heightRatio < inSampleSize) {
					inSampleSize = heightRatio;
				}
			}

		} else {

			// Rotated by 90 or 270 degrees: compare against the swapped target size
			final int heightRatio = Math.round((float) originalHeight / (float) targetWidth);
			inSampleSize = Math.round((float) originalWidth / (float) targetHeight);
			if (heightRatio < inSampleSize) {
				inSampleSize = heightRatio;
			}
		}

		// inSampleSize should be power of 2

		if (inSampleSize > 16) {
			inSampleSize = 16;
		} else if (inSampleSize > 8) {
			inSampleSize = 8;
		} else if (inSampleSize > 4) {
			inSampleSize = 4;
		} else if (inSampleSize > 2) {
			inSampleSize = 2;
		}

		return inSampleSize;
	}
}
