/*
 * Lifts red to 1.1 and trims green to 0.98 and blue to 0.92 per channel, then lowers contrast to
 * 0.85 and adds 0.05 brightness, which gives the washed-out finish.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;

/**
 * Nashville: a warm, pink-peach, washed-out look.
 */
public class NashvilleFilter extends GPUImageFilterGroup {

    public NashvilleFilter(Context context) {
        super(Arrays.asList(new GPUImageRGBFilter(1.1f, 0.98f, 0.92f), new GPUImageContrastFilter(0.85f),
                new GPUImageBrightnessFilter(0.05f)));
    }
}
