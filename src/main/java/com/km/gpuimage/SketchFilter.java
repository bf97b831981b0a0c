package com.km.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

public class SketchFilter extends RenderSurface {

    public SketchFilter() {
        super(new GPUImageSketchFilter());
    }
}
