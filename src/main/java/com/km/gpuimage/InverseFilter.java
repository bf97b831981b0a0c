package com.km.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;

public class InverseFilter extends RenderSurface {

    public InverseFilter() {
        super(new GPUImageColorInvertFilter());
    }
}
