package com.km.gpuimage;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * The filter every view and preset here takes: a chain of GPUImage library filters, drawn by the
 * library's own group. Made with no filters named it holds one plain pass, so the picture is drawn
 * unchanged.
 */
public class RenderSurface extends GPUImageFilterGroup {

    public RenderSurface() {
        this(new GPUImageFilter());
    }

    protected RenderSurface(GPUImageFilter... filters) {
        super(new ArrayList<GPUImageFilter>(Arrays.asList(filters)));
    }
}
