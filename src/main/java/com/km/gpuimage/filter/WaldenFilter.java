/*
 * Multiplies red and green by 1.05 and blue by 0.85, which gives the yellow tint, then adds 0.08
 * brightness and lowers saturation to 0.85, in the group's list order.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Walden: a yellow-tinted, brightened, less colourful look.
 */
public class WaldenFilter extends GPUImageFilterGroup {

    public WaldenFilter(Context context) {
        super(Arrays.asList(new GPUImageRGBFilter(1.05f, 1.05f, 0.85f), new GPUImageBrightnessFilter(0.08f),
                new GPUImageSaturationFilter(0.85f)));
    }
}
