package com.km.gpuimage.filter;

import android.content.Context;

import com.km.gpuimage.RenderSurface;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

/**
 * Walden: a yellow-tinted, brightened, less colourful look.
 */
public class WaldenFilter extends RenderSurface {

    public WaldenFilter(Context context) {
        super(new GPUImageRGBFilter(1.05f, 1.05f, 0.85f), new GPUImageBrightnessFilter(0.08f),
                new GPUImageSaturationFilter(0.85f));
    }
}
