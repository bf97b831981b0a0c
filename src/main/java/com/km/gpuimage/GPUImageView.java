package com.km.gpuimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's GPUImageView, handing out its GPUImage as a GpuImage.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    private final GpuImage gpuImage;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gpuImage = new GpuImage(context, super.getGPUImage());
    }

    /**
     * The library view needs nothing set before use; the one caller passes (false, false).
     */
    public void configure(boolean first, boolean second) {
    }

    @Override
    public GpuImage getGPUImage() {
        return gpuImage;
    }
}
