package com.km.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

public class HueFilter extends RenderSurface {

    public HueFilter(float degrees) {
        super(new GPUImageHueFilter(degrees));
    }
}
