/*
 * Lets subclasses filter a rectangle of a pixel array: applyTo sets the whole image as bounds,
 * lets a subclass adjust them, then runs filterRegion.
 */
package com.km.draw.magic.bitfilter;

import android.graphics.Rect;

public abstract class RegionFilter {

	protected Rect bounds, canvasRect;

	public int[] applyTo(int[] pixels, int width, int height) {
		
		canvasRect = new Rect(0, 0, width, height);
		bounds = new Rect(0, 0, width, height);
		// The same Rect object is passed on, so changes made in onBoundsSet reach filterRegion.
		onBoundsSet(this.bounds);
		return filterRegion(width, height, pixels, bounds);
	}

	protected void onBoundsSet(Rect bounds) {
		// Do nothing
	}

	protected abstract int[] filterRegion(int width, int height, int[] pixels, Rect bounds);
}
