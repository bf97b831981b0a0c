package com.km.gpuimage.util;

import android.opengl.GLES20;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * Shader and program helpers; call them on the GL thread.
 */
public class ShaderUtils {

    /** Returns the compiled shader, or 0 if it does not compile. */
    public static int compileShader(int type, String source) {
        return OpenGlUtils.loadShader(source, type);
    }

    /**
     * Links the two shaders into a program, with attributes[i] bound to location i. Returns the
     * program, or 0 if it does not link.
     */
    public static int linkProgram(int vertexShader, int fragmentShader, String[] attributes) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        for (int i = 0; i < attributes.length; i++) {
            GLES20.glBindAttribLocation(program, i, attributes[i]);
        }
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            Log.e("ShaderUtils", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }
}
