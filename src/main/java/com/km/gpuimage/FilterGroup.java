package com.km.gpuimage;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Filters added with addFilter run one after the other, in the order they were added.
 */
public class FilterGroup extends RenderSurface {

    public FilterGroup() {
        super(new GPUImageFilter[0]);
    }
}
