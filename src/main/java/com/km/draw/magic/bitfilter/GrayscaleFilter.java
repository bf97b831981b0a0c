package com.km.draw.magic.bitfilter;

public class GrayscaleFilter extends PixelFilter {

	public GrayscaleFilter(){
		perPixel=true;
	}
	 /* 
     grayscale   0.3, 0.59, 0.11 
    
     */ 
	@Override
	public int mapPixel(int x, int y, int rgb) {
	/*
	 * Assume gammas equal 1.0. The simple monochrome conversion of an RGB
	 * source consists of a weighted sum of the RGB components.
	 */
	int r = (rgb >> 16) & 0xff;
	int g = (rgb >> 8) & 0xff;
	int b = rgb & 0xff;

	// Weights 77, 151 and 28 sum to 256, so shifting by 8 approximates 0.3, 0.59, 0.11, and white
	// stays 255.
	int v = (r * 77 + g * 151 + b * 28) >> 8;

	// Alpha is carried over unchanged.
	return (rgb & 0xff000000) | (v << 16) | (v << 8) | v;
	}
	
    @Override
    public String toString() {
		return "Colors/Grayscale";
	}
}
