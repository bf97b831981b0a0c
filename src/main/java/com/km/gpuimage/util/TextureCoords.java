package com.km.gpuimage.util;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Texture coordinates of a full-screen quad, from the library's TextureRotationUtil.
 */
public class TextureCoords {

    public static final float[] COORDS = TextureRotationUtil.TEXTURE_NO_ROTATION;

    public static float[] getCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        return TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
    }
}
