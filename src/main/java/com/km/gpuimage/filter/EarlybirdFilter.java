package com.km.gpuimage.filter;

import android.content.Context;

import com.km.gpuimage.RenderSurface;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Earlybird: a warm, faded, old-print look with dark corners.
 */
public class EarlybirdFilter extends RenderSurface {

    public EarlybirdFilter(Context context) {
        super(new GPUImageSepiaToneFilter(0.3f), new GPUImageWhiteBalanceFilter(6000f, 0f),
                new GPUImageContrastFilter(0.9f), new GPUImageVignetteFilter());
    }
}
