package com.km.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;

public class PosterFilter extends RenderSurface {

    public PosterFilter() {
        super(new GPUImagePosterizeFilter());
    }
}
