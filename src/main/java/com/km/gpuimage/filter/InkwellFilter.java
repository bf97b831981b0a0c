/*
 * Turns the picture grey first, then raises contrast to 1.2, where 1.0 is unchanged; contrast
 * changes each channel alike, so grey pixels stay grey.
 */
package com.km.gpuimage.filter;

import android.content.Context;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * Inkwell: black and white with a little more contrast.
 */
public class InkwellFilter extends GPUImageFilterGroup {

    public InkwellFilter(Context context) {
        super(Arrays.asList(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.2f)));
    }
}
