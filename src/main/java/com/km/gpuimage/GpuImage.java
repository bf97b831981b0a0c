package com.km.gpuimage;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The library's GPUImage under the name FilterUtils and FrameRenderer give its ScaleType.
 */
public class GpuImage extends GPUImage {

    private GpuImage(Context context) {
        super(context);
    }
}
