/*
 * Raises contrast to 1.4 first, then scales red by 0.95, green by 1.05 and blue by 0.85, lifts
 * saturation to 1.2 and ends with a default vignette; each step works on the output of the one
 * before.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * X-Pro II: a cross-processed look (high contrast, yellow-green cast, dark corners).
 */
public class XproIIFilter extends GPUImageFilterGroup {

    public XproIIFilter(Context context) {
        super(Arrays.asList(new GPUImageContrastFilter(1.4f), new GPUImageRGBFilter(0.95f, 1.05f, 0.85f),
                new GPUImageSaturationFilter(1.2f), new GPUImageVignetteFilter()));
    }
}
