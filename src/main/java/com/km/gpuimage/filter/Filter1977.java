/*
 * Scales red by 1.1, green by 0.92 and blue by 1.05, then adds 0.06 brightness and lifts
 * saturation to 1.1; the group applies these in list order, each to the previous one's output.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * 1977: a rosy, brightened look (red and blue lifted over green).
 */
public class Filter1977 extends GPUImageFilterGroup {

    public Filter1977(Context context) {
        super(Arrays.asList(new GPUImageRGBFilter(1.1f, 0.92f, 1.05f), new GPUImageBrightnessFilter(0.06f),
                new GPUImageSaturationFilter(1.1f)));
    }
}
