/*
 * Chains three GPU filters that the group runs in list order: a 0.35 sepia tone, contrast raised
 * to 1.35 and saturation lowered to 0.8, where 1.0 leaves contrast and saturation unchanged.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * Brannan: a hard, metallic look (a little sepia, high contrast, less colour).
 */
public class BrannanFilter extends GPUImageFilterGroup {

    public BrannanFilter(Context context) {
        super(Arrays.asList(new GPUImageSepiaToneFilter(0.35f), new GPUImageContrastFilter(1.35f),
                new GPUImageSaturationFilter(0.8f)));
    }
}
