package com.km.gpuimage.filter;

import android.content.Context;

import com.km.gpuimage.RenderSurface;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * Inkwell: black and white with a little more contrast.
 */
public class InkwellFilter extends RenderSurface {

    public InkwellFilter(Context context) {
        super(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.2f));
    }
}
