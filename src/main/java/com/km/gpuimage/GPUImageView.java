package com.km.gpuimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's GPUImageView; its getGPUImage is the GPUImage that draws into the view.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library view needs nothing set before use; the one caller passes (false, false).
     */
    public void configure(boolean first, boolean second) {
    }
}
