/*
 * Warms white balance to 8000 with tint left at 0, the warmest setting among these filters, then
 * raises saturation to 1.3 and contrast to 1.1; the group runs them in list order.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Lord Kelvin: a hot, strongly warm and saturated look.
 */
public class LordKelvinFilter extends GPUImageFilterGroup {

    public LordKelvinFilter(Context context) {
        super(Arrays.asList(new GPUImageWhiteBalanceFilter(8000f, 0f), new GPUImageSaturationFilter(1.3f),
                new GPUImageContrastFilter(1.1f)));
    }
}
