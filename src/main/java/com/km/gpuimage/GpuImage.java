package com.km.gpuimage;

import android.content.Context;
import android.hardware.Camera;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * The GPUImage of a GPUImageView, as that view hands it out. It passes the camera on to the
 * GPUImage that draws into the view. ScaleType is the library's.
 */
public class GpuImage extends GPUImage {

    private final GPUImage target;

    GpuImage(Context context, GPUImage target) {
        super(context);
        this.target = target;
    }

    /**
     * Shows the camera's preview in the view, turned by degrees (0, 90, 180 or 270) and flipped
     * as asked. It starts the preview itself.
     */
    @Override
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        target.setUpCamera(camera, degrees, flipHorizontal, flipVertical);
    }
}
