package com.km.gpuimage.filter;

import android.content.Context;

import com.km.gpuimage.RenderSurface;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * 1977: a rosy, brightened look (red and blue lifted over green).
 */
public class Filter1977 extends RenderSurface {

    public Filter1977(Context context) {
        super(new GPUImageRGBFilter(1.1f, 0.92f, 1.05f), new GPUImageBrightnessFilter(0.06f),
                new GPUImageSaturationFilter(1.1f));
    }
}
