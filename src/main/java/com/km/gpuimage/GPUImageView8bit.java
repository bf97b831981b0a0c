package com.km.gpuimage;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's GPUImageView, used to draw a bitmap through a filter and capture it as an
 * ARGB_8888 bitmap off the UI thread.
 */
public class GPUImageView8bit extends jp.co.cyberagent.android.gpuimage.GPUImageView {

    public GPUImageView8bit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
