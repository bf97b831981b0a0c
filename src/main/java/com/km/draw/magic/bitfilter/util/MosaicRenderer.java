/*
 * Redraws a bitmap as a grid of filled shapes: the image is cut into gridSize cells, each cell
 * takes the colour of its top-left pixel, and a square, circle or diamond in that colour is
 * painted onto a new transparent bitmap.
 */
package com.km.draw.magic.bitfilter.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class MosaicRenderer {
	public enum MosaicShape {
		SQUARE, CIRCLE, DIAMOND
	};

	public static Bitmap mosaic(Bitmap bitmap, int gridSize, int shapeSize, MosaicShape shape) {
		int height = bitmap.getHeight();
		int width = bitmap.getWidth();

		Bitmap outputImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(outputImage);
		int offset = shapeSize / 2;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// Only whole cells are drawn and gridSize must be positive; width 540 with gridSize 7
		// gives 77 cells, leaving the last column transparent.
		int countX = width / gridSize;
		int countY = height / gridSize;

		int stopY = gridSize;
		int y = 0;
		for (int iY = 0; iY < countY; iY++, stopY += gridSize, y += gridSize) {
			int stopX = gridSize;
			int x = 0;
			for (int iX = 0; iX < countX; iX++, stopX += gridSize, x += gridSize) {
				int midX = x + offset;
				int midY = y + offset;
				int color = pixels[(y * width) + x];
				paint.setColor(color);

				switch (shape) {
				case SQUARE:
					canvas.drawRect(x, y, stopX, stopY, paint);
					break;
				case CIRCLE:
					// The radius is shapeSize/2 around x+offset, so a shapeSize above gridSize
					// makes neighbours overlap, and later cells paint over earlier ones.
					canvas.drawCircle(midX, midY, offset, paint);
					break;
				case DIAMOND:
					// The diamond is shapeSize wide but spans the full cell height, from y to
					// stopY.
					Path diamond = new Path();
					diamond.moveTo(x, midY);
					diamond.lineTo(midX, y);
					diamond.lineTo(x + shapeSize, midY);
					diamond.lineTo(midX, stopY);
					diamond.lineTo(x, midY);
					diamond.close();
					canvas.drawPath(diamond, paint);
					break;
				default:
					break;
				}
			}
		}
		return outputImage;
	}
}
