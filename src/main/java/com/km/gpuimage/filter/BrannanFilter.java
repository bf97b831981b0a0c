package com.km.gpuimage.filter;

import android.content.Context;

import com.km.gpuimage.RenderSurface;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * Brannan: a hard, metallic look (a little sepia, high contrast, less colour).
 */
public class BrannanFilter extends RenderSurface {

    public BrannanFilter(Context context) {
        super(new GPUImageSepiaToneFilter(0.35f), new GPUImageContrastFilter(1.35f),
                new GPUImageSaturationFilter(0.8f));
    }
}
