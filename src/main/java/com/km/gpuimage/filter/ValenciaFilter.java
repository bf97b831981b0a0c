/*
 * Warms white balance to 6500 with no tint and eases contrast to 0.9, then applies exposure 0.1,
 * which multiplies each channel by 2 to the power 0.1, about 1.07.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Valencia: a warm, lightly faded and brightened look.
 */
public class ValenciaFilter extends GPUImageFilterGroup {

    public ValenciaFilter(Context context) {
        super(Arrays.asList(new GPUImageWhiteBalanceFilter(6500f, 0f), new GPUImageContrastFilter(0.9f),
                new GPUImageExposureFilter(0.1f)));
    }
}
