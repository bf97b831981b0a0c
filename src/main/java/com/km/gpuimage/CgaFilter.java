package com.km.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageCGAColorspaceFilter;

public class CgaFilter extends RenderSurface {

    public CgaFilter() {
        super(new GPUImageCGAColorspaceFilter());
    }
}
