/*
 * Runs four steps in list order: 0.3 sepia, white balance warmed to 6000 against the library's
 * neutral 5000 with no tint, contrast eased to 0.9, then a vignette at the library's default
 * settings.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Earlybird: a warm, faded, old-print look with dark corners.
 */
public class EarlybirdFilter extends GPUImageFilterGroup {

    public EarlybirdFilter(Context context) {
        super(Arrays.asList(new GPUImageSepiaToneFilter(0.3f), new GPUImageWhiteBalanceFilter(6000f, 0f),
                new GPUImageContrastFilter(0.9f), new GPUImageVignetteFilter()));
    }
}
