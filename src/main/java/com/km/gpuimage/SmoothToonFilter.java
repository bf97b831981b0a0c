package com.km.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;

public class SmoothToonFilter extends RenderSurface {

    public SmoothToonFilter() {
        super(new GPUImageSmoothToonFilter());
    }
}
