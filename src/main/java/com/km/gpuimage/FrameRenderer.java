/*
 * Renders a picture-in-picture camera view on the GL thread. Preview frames that arrive while
 * drawQueue is empty are converted to ARGB, turned into a full preview bitmap and a fitted copy,
 * and uploaded as textures at the start of the next draw. Every onDrawFrame draws four layers in
 * order: a blurred preview, a frame mask that sets stencil 1 wherever its alpha is above zero, the
 * scaled preview limited to that stencil area, and the frame artwork blended on top. Other threads
 * hand GL work to the render thread through drawQueue and postDrawQueue, which are drained before
 * and after drawing. Frame geometry lives in static fields that setFrameStyle fills through
 * layoutFrame, so all instances share it. updateBuffers rebuilds the vertex and texture buffers
 * when surface size, image size, rotation or flips change.
 */
package com.km.gpuimage;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import com.km.draw.magic.R;
import com.km.gpuimage.util.ShaderUtils;
import com.km.pipphoto.PIPPhotoScreen;
import com.km.utils.BitmapUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Serves as both the camera's preview callback and the GLSurfaceView renderer, so onPreviewFrame
 * runs on whatever thread the camera delivers callbacks on, while the surface callbacks and
 * onDrawFrame run on the GL thread; GL work from outside that thread goes through runOnDraw.
 */
@TargetApi(11)
public class FrameRenderer implements Camera.PreviewCallback, GLSurfaceView.Renderer {

    /**
     * Notified from onSurfaceChanged once the surface size, viewport and buffers are set, so a
     * thread waiting on it can go on knowing surfaceWidth and surfaceHeight are filled in.
     */
    public final Object lock = new Object();
    /**
     * Static like the overlay fields after it: they are written only through setOverlayParams, so
     * every FrameRenderer instance shares one frame layout.
     */
    private static float cropLeft;
    private static float overlayScaleX;
    private static float overlayScaleY;
    private static float overlayOffsetX;
    private static float translateX;
    private static float translateY;
    private static float overlayX;
    private static float overlayY;
    private static float overlayWidth;
    private static float overlayHeight;
    private static Rect frameRect;
    /**
     * Texture for the bitmap passed to updateBitmap; -1 means none, which is also the value
     * releaseTexture restores after deleting it.
     */
    private int textureId = -1;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Name generated by startPreview for the camera's SurfaceTexture; deleted and generated again
     * whenever the preview is started anew.
     */
    private int[] previewTextureId = new int[1];
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;
    private int frameId = -1;
    short drawOrder[] = { 0, 1, 2, 1, 3, 2 }; // order to draw vertices
    /**
     * Single-element arrays so loadTexture can store a generated name in place; an entry of zero
     * or below tells loadTexture no texture exists yet. bitmapTextureId is set to -1 in the
     * constructor, the others start at the default zero.
     */
    int[] bitmapTextureId = new int[1];
    int[] scaledTextureId = new int[1];
    private final float[] modelMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    private float[] borderColor = new float[] { 255, 255, 255 };
    private boolean needsUpdate = true;
    int[] frameTextureId = new int[1];
    int[] frameOverlayTextureId = new int[1];
    /**
     * setFrameStyle and the constructor multiply by defaultWidth or defaultHeight and divide by
     * thumbWidth or thumbHeight; with all four at 500 each result equals its literal, so 500 * 247
     * / 500 gives 247.
     */
    public final float defaultWidth = 500;
    public final float defaultHeight = 500;
    public final float thumbWidth = 500;
    public final float thumbHeight = 500;
    public final float outputWidth = 720;
    public final float outputHeight = 720;

    /**
     * Draw the blurred preview layer.
     *
     * @param gl
     */
    public void drawBlur(GL10 gl) {
        // Needs the blur program linked in onSurfaceCreated, so it can only run after that
        // callback; the program averages the preview texture over a 9 by 9 grid.
        GLES20.glUseProgram(blurProgram);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        int mPosHandle = GLES20.glGetAttribLocation(blurProgram, "position");

        int mTexCoordHandle = GLES20.glGetAttribLocation(blurProgram, "inputTextureCoordinate");
        int mTextureHandle = GLES20.glGetUniformLocation(blurProgram, "inputImageTexture");

        // The texture is bound to unit 0, and the sampler is pointed at unit 0, only once
        // loadTexture has replaced the constructor's -1 with a generated name.
        if (bitmapTextureId[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, bitmapTextureId[0]);
            GLES20.glUniform1i(mTextureHandle, 0);

        }

        // glVertexAttribPointer reads from the buffer's current position, so the buffer is rewound
        // to hand over all four x,y pairs from the start.
        vertexBuffer.position(0);

        // Two floats per vertex, stride 0: the four QUAD_VERTICES corners, or the shrunken copy
        // updateBuffers writes for scale types other than CENTER_CROP.
        GLES20.glVertexAttribPointer(mPosHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPosHandle);

        // texture
        textureBuffer.position(0);

        // textureBuffer holds the rotated, flipped and centre-cropped coordinates from
        // updateBuffers, so the blur covers the same part of the preview as the scaled layer.
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        // Four vertices in strip order bottom-left, bottom-right, top-left, top-right form the
        // quad as two triangles.
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, bitmapTextureId[0]);
    }

    /**
     * Draw the frame mask layer that writes the stencil.
     *
     * @param gl
     */

    public void drawOverlay(GL10 gl) {
        // The overlay program's fragment shader discards texels whose alpha is 0, and that is what
        // lets this draw mark the stencil only inside the opaque part of the mask.
        GLES20.glUseProgram(overlayProgram);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        int mPosHandle = GLES20.glGetAttribLocation(overlayProgram, "position");

        int mTexCoordHandle = GLES20.glGetAttribLocation(overlayProgram, "inputTextureCoordinate");
        int mTextureHandle = GLES20.glGetUniformLocation(overlayProgram, "inputImageTexture");

        // Binds the texture uploaded from frameBitmap, the first of the two bitmaps each frame
        // style decodes.
        if (frameTextureId[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, frameTextureId[0]);
            GLES20.glUniform1i(mTextureHandle, 0);

        }

        vertexBuffer.position(0);

        GLES20.glVertexAttribPointer(mPosHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPosHandle);

        // texture

        frameFloatBuffer.position(0);

        // frameFloatBuffer is filled once in the constructor with TEXTURE_NO_ROTATION, so the mask
        // is drawn whole and is never touched by the rotation, flips or crop applied to
        // textureBuffer.
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, frameFloatBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, frameTextureId[0]);

    }

    /**
     * Draw the frame overlay layer.
     *
     * @param gl
     */

    public void drawFrameOverlay(GL10 gl) {
        // Uses the same vertices and texture coordinates as drawOverlay, so the artwork covers the
        // same screen area as the mask.
        GLES20.glUseProgram(overlayProgram);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        int mPosHandle = GLES20.glGetAttribLocation(overlayProgram, "position");

        int mTexCoordHandle = GLES20.glGetAttribLocation(overlayProgram, "inputTextureCoordinate");
        int mTextureHandle = GLES20.glGetUniformLocation(overlayProgram, "inputImageTexture");

        // Texture from frameOverlayBitmap; onDrawFrame draws it with blending on and the stencil
        // test off, so it lands over both the blur and the scaled preview.
        if (frameOverlayTextureId[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, frameOverlayTextureId[0]);
            GLES20.glUniform1i(mTextureHandle, 0);

        }

        vertexBuffer.position(0);

        GLES20.glVertexAttribPointer(mPosHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPosHandle);

        // texture

        frameFloatBuffer.position(0);

        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, frameFloatBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, frameOverlayTextureId[0]);

    }

    /**
     * Draw the scaled preview layer.
     *
     * @param gl
     * @param flip
     */
    public void drawScaled(GL10 gl, boolean flip) {
        // Draws scaledBitmap's texture; onDrawFrame calls it with the stencil test set to pass
        // only where drawOverlay wrote 1.
        GLES20.glUseProgram(overlayProgram);

        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        int mPosHandle = GLES20.glGetAttribLocation(overlayProgram, "position");

        int mTexCoordHandle = GLES20.glGetAttribLocation(overlayProgram, "inputTextureCoordinate");
        int mTextureHandle = GLES20.glGetUniformLocation(overlayProgram, "inputImageTexture");

        if (scaledTextureId[0] != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GL10.GL_TEXTURE_2D, scaledTextureId[0]);
            GLES20.glUniform1i(mTextureHandle, 0);

        }

        vertexBuffer.position(0);

        GLES20.glVertexAttribPointer(mPosHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(mPosHandle);

        // texture
        textureBuffer.position(0);

        // Same textureBuffer as drawBlur, so the scaled preview gets the same crop and rotation as
        // the blurred one.
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);

        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        gl.glBindTexture(GL10.GL_TEXTURE_2D, scaledTextureId[0]);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs each time a GL context is created; the three programs below are linked into that
        // context, and their names hold only while it lives.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        // Opaque black is what remains wherever no layer writes a fragment.
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        gl.glClearDepthf(1f);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // gl_Position comes straight from the position attribute and the texture coordinate from
        // the x,y of its attribute, so vertex placement is fixed entirely by vertexBuffer; the
        // other two vertex shaders work the same way.
        String vertexShader = "attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n" + " \n"
                + "varying vec2 textureCoordinate;\n" + "varying vec2 iResolution;\n"
                + "uniform sampler2D inputImageTexture;\n" + "uniform highp mat4 uMVPMatrix;\n" + " \n"
                + "void main()\n" + "{\n" + "    gl_Position = position ;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}";

        String fragmentShader = "varying highp vec2 textureCoordinate;\n" + " \n"
                + "uniform sampler2D inputImageTexture;\n" + " \n" + "void main()\n" + "{\n"
                + "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" + "}";

        passVertexShader = ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        passFragmentShader = ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        // The names passed with each program are the two attributes every vertex shader here
        // declares, matching the lookups in the draw methods.
        filterProgram = ShaderUtils.linkProgram(passVertexShader, passFragmentShader, new String[] { "position",
                "inputTextureCoordinate" });

        String overlayVertexShaderCode = "attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n"
                + " \n" + "varying vec2 textureCoordinate;\n" + "varying vec2 iResolution;\n"
                + "uniform sampler2D inputImageTexture;\n" + "uniform highp mat4 uMVPMatrix;\n" + " \n"
                + "void main()\n" + "{\n" + "    gl_Position = position ;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}";
        // A texel with alpha exactly 0 is discarded and writes neither colour nor stencil; any
        // alpha above zero is written unchanged.
        String overlayFragmentShaderCode = "varying highp vec2 textureCoordinate;\n" + " \n"
                + "uniform sampler2D inputImageTexture;\n" + " \n" + "void main()\n" + "{\n"
                + "     highp vec4 val1 = texture2D(inputImageTexture, textureCoordinate);\n"
                + "if (val1.a > 0.0) {\n" + "gl_FragColor = val1;} else {\n" + "discard;\n" + "}\n" + "}";

        overlayVertexShader = ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, overlayVertexShaderCode);
        overlayFragmentShader = ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, overlayFragmentShaderCode);
        overlayProgram = ShaderUtils.linkProgram(overlayVertexShader, overlayFragmentShader, new String[] { "position",
                "inputTextureCoordinate" });
        // Blur
        String blurVertexShaderCode = "attribute vec4 position;\n" + "attribute vec4 inputTextureCoordinate;\n" + " \n"
                + "varying highp vec2 textureCoordinate;\n" + "varying vec2 iResolution;\n"
                + "uniform sampler2D inputImageTexture;\n" + "uniform highp mat4 uMVPMatrix;\n" + " \n"
                + "void main()\n" + "{\n" + "    gl_Position = position ;\n"
                + "    textureCoordinate = inputTextureCoordinate.xy;\n" + "}";
        // Box blur: each pixel averages a 9 by 9 grid with x and y from -4 to 4, each sample
        // weighted 1/81 so the weights sum to 1. Steps are 1/300 of the texture width and 1/200 of
        // its height, so the outermost samples sit 4/300, about 0.0133, and 4/200 = 0.02 away;
        // near edges those offsets leave 0..1 and the clamp-to-edge wrap set in loadTexture
        // repeats the border texels.
        String blurFragmentShaderCode = "uniform sampler2D inputImageTexture;\n"
                + "varying highp vec2 textureCoordinate;\n" + "const highp float blurSizeH = 1.0 / 300.0;\n"
                + "const highp float blurSizeV = 1.0 / 200.0;\n" + "void main()\n" + "{\n"
                + "    highp vec4 sum = vec4(0.0);\n" + "    for (int x = -4; x <= 4; x++) {\n"
                + "        for (int y = -4; y <= 4; y++){\n" + "highp float tx = textureCoordinate.x;\n"
                + "highp float ty = textureCoordinate.y;\n"
                + "            sum += texture2D(\n                inputImageTexture,\n                vec2( tx + float(x) * blurSizeH, ty + float(y) * blurSizeV)\n            ) / 81.0;\n"
                + "}\n" + "}\n" + "    gl_FragColor = sum;\n" + "}\n" + "";

        blurVertexShader = ShaderUtils.compileShader(GLES20.GL_VERTEX_SHADER, blurVertexShaderCode);
        blurFragmentShader = ShaderUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, blurFragmentShaderCode);
        blurProgram = ShaderUtils.linkProgram(blurVertexShader, blurFragmentShader, new String[] { "position",
                "inputTextureCoordinate" });

    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // These sizes feed the scaling in updateBuffers and every viewport set in onDrawFrame.
        surfaceWidth = width;
        surfaceHeight = height;
        // For a 1080 by 1920 surface this gives 0.5625.
        aspectRatio = (float) surfaceWidth / surfaceHeight;

        gl.glViewport(0, 0, width, height);
        // Buffers are rebuilt for the new surface size before waiters on lock are woken.
        updateBuffers();

        // notifyAll is legal only while holding the monitor, hence the synchronized block.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {

        // Queued tasks run first, so a preview frame's new bitmaps, a fresh surface texture or an
        // updateBitmap upload take effect in this same frame.
        drainQueue(drawQueue);

        // glClear writes only the stencil bits the stencil write mask allows, so all eight bits
        // are enabled before clearing; every pixel then starts at 0.
        GLES20.glStencilMask(0xFF);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);

        // Render blur
        GLES20.glViewport(0, 0, (int) (surfaceWidth * 1.2), (int) (surfaceHeight * 1.2));

        // The viewport just set is 1.2 times the surface in each direction and anchored at the
        // lower-left, so the blurred quad is stretched past the right and top edges: on a
        // 1080-wide surface the viewport is 1296 wide and its rightmost 216 pixels fall outside.
        gl.glLoadIdentity();

        gl.glOrthof(-aspectRatio, aspectRatio, -1, 1, 4, 7);

        gl.glTranslatef(0, 0, -4);

        // Upload textures
        bitmapTextureId = loadTexture(gl, previewBitmap, bitmapTextureId);
        // With the call above, all five textures are refreshed every frame through loadTexture:
        // the first frame that finds a bitmap generates and fills a texture, later frames
        // overwrite it in place, and a null bitmap leaves the texture as it was.
        scaledTextureId = loadTexture(gl, scaledBitmap, scaledTextureId);
        frameTextureId = loadTexture(gl, frameBitmap, frameTextureId);
        frameOverlayTextureId = loadTexture(gl, frameOverlayBitmap, frameOverlayTextureId);
        overlayTextureId = loadTexture(gl, overlayBitmap, overlayTextureId);

        // draw blur
        drawBlur(gl);

        // RenderOverlay
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        // The remaining layers use the surface's own viewport, so they fill it exactly.
        gl.glLoadIdentity();
        gl.glOrthof(-aspectRatio, aspectRatio, -1, 1, 2, 7);

        gl.glTranslatef(0, 0, -4);
        // setScaleType only stores its value; this per-frame rebuild is what brings a new scale
        // type, rotation, flip or size into the buffers.
        updateBuffers();

        // Stencil pass one: with ALWAYS and REPLACE on every outcome, each fragment drawOverlay
        // does not discard writes 1, so afterwards the stencil is 1 exactly where the mask's alpha
        // is above zero and 0 elsewhere.
        GLES20.glEnable(GLES20.GL_STENCIL_TEST);
        GLES20.glColorMask(true, true, true, true);
        GLES20.glDepthMask(true);

        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glStencilFunc(GLES20.GL_ALWAYS, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_REPLACE, GLES20.GL_REPLACE, GLES20.GL_REPLACE);

        drawOverlay(gl);

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);

        gl.glLoadIdentity();
        gl.glOrthof(-aspectRatio, aspectRatio, -1, 1, 4, 7);
        gl.glTranslatef(translateX, translateY, -4);

        GLES20.glColorMask(true, true, true, true);
        GLES20.glDepthMask(true);
        // The mask quad has already written the depth these fragments would have, and the default
        // less-than depth test would reject every one of them inside the mask, so depth testing is
        // switched off for this pass.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // Stencil pass two: EQUAL 1 with KEEP leaves the stencil unchanged and lets the scaled
        // preview through only at pixels the mask marked; elsewhere the blur stays visible.
        GLES20.glStencilFunc(GLES20.GL_EQUAL, 1, 0xFF);
        GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_KEEP);
        drawScaled(gl, false);

        // Turned off so the frame artwork is not clipped to the mask.
        gl.glDisable(GL10.GL_STENCIL_TEST);

        GLES20.glEnable(GLES20.GL_BLEND);
        // ONE with ONE_MINUS_SRC_ALPHA adds the source colour unscaled and dims the destination by
        // the source alpha, the blend for premultiplied colours such as the bitmaps GLUtils
        // uploads; a texel with alpha 0.5 yields source plus half the destination.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        drawFrameOverlay(gl);
        // Blending is turned off again so the next frame's mask and scaled passes write opaque.
        GLES20.glDisable(GLES20.GL_BLEND);

        // postDrawQueue tasks run only after all four layers are drawn.
        drainQueue(postDrawQueue);

        // updateTexImage latches the newest camera image into previewTextureId's texture; it has
        // to be called on the thread whose context owns that texture, which is this one.
        if (surfaceTexture != null)
            surfaceTexture.updateTexImage();
    }

    private void drainQueue(Queue<Runnable> queue) {
        // The queue's monitor is held while tasks run, so runOnDraw or runAfterDraw callers on
        // other threads block until the queue is empty; a task that queues more work on the same
        // queue sees it run in this drain, because the lock is re-entrant and the loop checks
        // again.
        synchronized (queue) {
            while (!queue.isEmpty())
                queue.poll().run();
        }
    }

    /**
     * ARGB buffer sized to the camera frame; the YUV conversion fills its backing array, which is
     * reused across frames and shared with previewPixels.
     */
    private IntBuffer pixelBuffer;

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // The preview size is read from the camera parameters on every frame, so a change of
        // camera or preview size is picked up here.
        final Camera.Size size = camera.getParameters().getPreviewSize();

        // Sized from the first preview frame, and again when another camera's preview size comes.
        if (pixelBuffer == null || pixelBuffer.capacity() != size.width * size.height) {
            // A 640 by 480 preview needs 307,200 ints, one per pixel.
            pixelBuffer = IntBuffer.allocate(size.width * size.height);
        }

        // Skip the frame while a previous one is still queued
        if (drawQueue.isEmpty()) {
            runOnDraw(new Runnable() {

                @Override
                public void run() {

                    // Runs on the GL thread when the task is drained, not on the camera thread; it
                    // converts the captured frame into ARGB ints in pixelBuffer's array.
                    GPUImageNativeLibrary.YUVtoARBG(data, size.width, size.height, pixelBuffer.array());
                    // previewPixels refers to the same array, not a copy, so the next conversion
                    // overwrites it.
                    previewPixels = pixelBuffer.array();

                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(PIPPhotoScreen.cameraIndex, info);

                    // The old bitmaps are recycled here on the GL thread, before loadTexture later
                    // in the same frame reads their replacements. They are let go too, so a frame
                    // whose bitmaps cannot be made uploads nothing rather than a recycled bitmap.
                    if (previewBitmap != null) {
                        previewBitmap.recycle();
                        previewBitmap = null;
                    }

                    if(scaledBitmap != null) {
                        scaledBitmap.recycle();
                        scaledBitmap = null;
                    }

                   // layoutFrame reads these static sizes, so they replace any value from
                   // setPreviewWidth or setPreviewHeight; the frame itself is laid out again only
                   // on the next setFrameStyle.
                   previewWidth = size.width;
                   previewHeight = size.height;

                    try {
                        previewBitmap = Bitmap.createBitmap(previewPixels, size.width, size.height, Bitmap.Config.ARGB_8888);
                        // scaledBitmap is made from previewBitmap at the same width and height, in
                        // BitmapUtils' FIT mode.
                        scaledBitmap = BitmapUtils.scaleBitmap(previewBitmap, size.width, size.height, BitmapUtils.ScaleMode.FIT);
                    } catch (ArrayIndexOutOfBoundsException ae) {

                    } catch (IllegalArgumentException e) {

                    }

                    // Buffers are recomputed when the preview's width or height changes.
                    if (imageWidth != size.width || imageHeight != size.height) {
                        imageWidth = size.width;
                        imageHeight = size.height;
                        updateBuffers();
                    }

                }
            });

        }

    }

    /**
     * Attach the camera preview to a new surface texture and start it.
     *
     * @param camera
     */

    public void startPreview(final Camera camera) {
        // Queued, so nothing happens until the next onDrawFrame drains drawQueue; until a frame is
        // drawn the camera is not started.
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread because the texture name for the SurfaceTexture must be
                // generated in the renderer's context. If any camera call throws, the error is
                // printed and the preview stays unstarted. A camera started again (a switch, a
                // resume) first lets the previous surface texture and its texture go.
                if (FrameRenderer.this.surfaceTexture != null) {
                    FrameRenderer.this.surfaceTexture.release();
                    GLES20.glDeleteTextures(1, previewTextureId, 0);
                }
                // The name is generated in this context before the SurfaceTexture is built on it,
                // which is what lets updateTexImage in onDrawFrame work.
                GLES20.glGenTextures(1, previewTextureId, 0);
                FrameRenderer.this.surfaceTexture = new SurfaceTexture(previewTextureId[0]);

                try {
                    camera.setPreviewTexture(FrameRenderer.this.surfaceTexture);
                    // Registers this object so onPreviewFrame starts receiving frames once the
                    // preview runs.
                    camera.setPreviewCallback(FrameRenderer.this);
                    camera.startPreview();
                } catch (IOException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Release existed texture.
     */

    public void releaseTexture() {
        // Deletion is queued to run on the GL thread; the -1 it leaves is the value updateBitmap's
        // next upload receives.
        runOnDraw(new Runnable() {

            @Override
            public void run() {
                int[] textures = new int[] { FrameRenderer.this.textureId };
                GLES20.glDeleteTextures(1, textures, 0);
                FrameRenderer.this.textureId = -1;

            }
        });
    }

    /**
     * Set Texture id and update.
     *
     * @param bitmap
     * @param reuseTexture
     */
    public void updateBitmap(final Bitmap bitmap, final boolean reuseTexture) {
        // A null bitmap is ignored and nothing is queued.
        if (bitmap == null) {
            return;
        }

        runOnDraw(new Runnable() {
            @Override
            public void run() {
                Bitmap tempBitmap = null;

                // Odd widths get a transparent column on the right: a 641 by 480 bitmap is drawn
                // at 0,0 into a 642 by 480 one and evenPadding records 1; even widths upload the
                // bitmap as given with evenPadding 0.
                if (bitmap.getWidth() % 2 == 1) {
                    tempBitmap = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(tempBitmap);
                    canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);

                    evenPadding = 1;
                } else {
                    evenPadding = 0;
                }

                textureId = OpenGlUtils.loadTexture(tempBitmap != null ? tempBitmap : bitmap, textureId,
                        reuseTexture);

                // The padded copy is recycled once loadTexture returns; the caller's bitmap is
                // left to the caller.
                if (tempBitmap != null) {
                    tempBitmap.recycle();
                }

                // The unpadded size is stored, so updateBuffers scales by the caller's dimensions
                // rather than the texture's.
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();

                updateBuffers();
            }
        });
    }

    /**
     * Scale type.
     *
     * @param type
     */
    public void setScaleType(GPUImage.ScaleType type) {
        // Takes effect at the next updateBuffers call, which onDrawFrame makes every frame.
        this.scaleType = type;
    }

    /**
     * Width of surface.
     *
     * @return int
     */
    protected int getSurfaceWidth() {
        return this.surfaceWidth;
    }

    /**
     * Height of surface.
     *
     * @return int
     */
    protected int getSurfaceHeight() {
        return this.surfaceHeight;
    }

    /**
     * Maps a coordinate of exactly 0 to flipValue and any other value to 1 - flipValue, pulling
     * both ends of an axis inward by the same inset; with flipValue 0.25, 0 becomes 0.25 and 1
     * becomes 0.75.
     */
    private float flipCoord(float coord, float flipValue) {
        if (coord == 0f) {
            return flipValue;
        } else {
            return 1.0f - flipValue;
        }
    }

    private void updateBuffers() {
        // At 90 or 270 degrees the image lies sideways on the surface, so the surface sides are
        // swapped before being compared with the image's.
        float rotatedWidth = surfaceWidth;
        float rotatedHeight = surfaceHeight;
        if (this.rotation == Rotation.ROTATION_270 || this.rotation == Rotation.ROTATION_90) {
            rotatedHeight = surfaceWidth;
            rotatedWidth = surfaceHeight;
        }

        // Picks the larger factor so the scaled image covers the rotated surface. Example: surface
        // 1080 by 1920, image 640 by 480, no rotation: max(1.6875, 4) = 4, giving 2560 by 1920,
        // scaleX about 2.370 and scaleY 1.
        float scale = Math.max(rotatedWidth / imageWidth, rotatedHeight / imageHeight);

        int scaledWidth = Math.round(imageWidth * scale);
        int scaledHeight = Math.round(imageHeight * scale);
        // Because scale is the larger factor, one of scaleX and scaleY comes out about 1 and the
        // other at least 1, so only one axis is ever cropped or shrunk.
        float scaleX = scaledWidth / rotatedWidth;
        float scaleY = scaledHeight / rotatedHeight;

        float[] vertices = QUAD_VERTICES;
        float[] textureCoords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // CENTER_CROP trims the texture: with scaleX 2.370, distHorizontal is (1 - 0.4219) / 2,
        // about 0.289, so x runs from 0.289 to 0.711 and the middle 42% of the image fills the
        // surface. Other types keep the full texture and shrink the quad instead.
        if (scaleType == GPUImage.ScaleType.CENTER_CROP) {
            float distHorizontal = (1 - 1 / scaleX) / 2;
            float distVertical = (1 - 1 / scaleY) / 2;
            textureCoords = new float[] { flipCoord(textureCoords[0], distHorizontal), flipCoord(textureCoords[1], distVertical),
                    flipCoord(textureCoords[2], distHorizontal), flipCoord(textureCoords[3], distVertical),
                    flipCoord(textureCoords[4], distHorizontal), flipCoord(textureCoords[5], distVertical),
                    flipCoord(textureCoords[6], distHorizontal), flipCoord(textureCoords[7], distVertical), };
        } else {
            // x components are divided by scaleY and y components by scaleX; the axis whose factor
            // is 1 keeps its full -1 to 1 span.
            vertices = new float[] { QUAD_VERTICES[0] / scaleY, QUAD_VERTICES[1] / scaleX, QUAD_VERTICES[2] / scaleY,
                    QUAD_VERTICES[3] / scaleX, QUAD_VERTICES[4] / scaleY, QUAD_VERTICES[5] / scaleX,
                    QUAD_VERTICES[6] / scaleY, QUAD_VERTICES[7] / scaleX, };
        }
        // clear() resets position and limit to capacity, put() writes the new values, and
        // position(0) rewinds so the draw methods read from the start.
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCoords).position(0);

    }

    /**
     * Frame geometry in preview pixels and its normalised form, written by setFrameStyle and
     * layoutFrame and shared by all instances.
     */
    private static int frameWidth;
    private static int frameHeight;
    private static int frameX;
    private static int frameY;
    private static float baseWidth;
    private static float baseHeight;
    private static float frameLeft;
    private static float frameTop;
    private static float frameRight;
    private static float frameBottom;

    /**
     * Set the style, pip frame.
     *
     * @param frameThumbId
     */
    public void setFrameStyle(int frameThumbId) {
        // Both previous bitmaps are recycled on the calling thread before the new pair is decoded.
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            frameBitmap.recycle();
            frameBitmap = null;
        }

        if (frameOverlayBitmap != null && !frameOverlayBitmap.isRecycled()) {
            frameOverlayBitmap.recycle();
            frameOverlayBitmap = null;
        }

        // Each case decodes a mask bitmap and an artwork bitmap and sets frame size and position;
        // thumb_frame9 and thumb_frame10 share identical geometry. Any other id reaches the
        // default case, which decodes nothing and leaves the static geometry of the previous
        // style.
        switch (frameThumbId) {
            case R.drawable.thumb_frame1:
                this.frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame1_new);
                this.frameOverlayBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.frame1);
                frameWidth = (int) (defaultWidth * 247 / thumbWidth);
                frameHeight = (int) (defaultHeight * 240 / thumbHeight);
                frameX = (int) (defaultWidth * 252 / thumbWidth);
                frameY = (int) (defaultHeight * 322 / thumbHeight);
                baseHeight = baseWidth = 500;
                break;

            case R.drawable.thumb_frame4:
                this.frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame4_new);
                this.frameOverlayBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.frame4);
                frameWidth = (int) (defaultWidth * 234 / thumbWidth);
                frameHeight = (int) (defaultHeight * 245 / thumbHeight);
                frameX = (int) (defaultWidth * 280 / thumbWidth);
                frameY = (int) (defaultHeight * 173 / thumbHeight);
                baseHeight = baseWidth = 500;
                break;
            case R.drawable.thumb_frame5:
                this.frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame5_new);
                this.frameOverlayBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.frame5);
                frameWidth = (int) (defaultWidth * 274 / thumbWidth);
                frameHeight = (int) (defaultHeight * 270 / thumbHeight);
                frameX = (int) (defaultWidth * 232 / thumbWidth);
                frameY = (int) (defaultHeight * 183 / thumbHeight);
                baseHeight = baseWidth = 500;
                break;
            case R.drawable.thumb_frame6:
                this.frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame6_new);
                this.frameOverlayBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.frame6);
                frameWidth = (int) (defaultWidth * 221 / thumbWidth);
                frameHeight = (int) (defaultHeight * 225 / thumbHeight);
                frameX = (int) (defaultWidth * 320 / thumbWidth);
                frameY = (int) (defaultHeight * 346 / thumbHeight);
                baseHeight = baseWidth = 500;
                break;
            case R.drawable.thumb_frame3: {
                this.frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame3_new);
                this.frameOverlayBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.frame3);
                frameWidth = (int) (defaultWidth * 231 / thumbWidth);
                frameHeight = (int) (defaultHeight * 242 / thumbHeight);
                frameX = (int) (defaultWidth * 320 / thumbWidth);
                frameY = (int) (defaultHeight * 301 / thumbHeight);
                baseHeight = baseWidth = 500;
            }
                break;
            case R.drawable.thumb_frame8:
                this.frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame8_new);
                this.frameOverlayBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.frame8);
                frameWidth = (int) (defaultWidth * 235 / thumbWidth);
                frameHeight = (int) (defaultHeight * 172 / thumbHeight);
                frameX = (int) (defaultWidth * 141 / thumbWidth);
                frameY = (int) (defaultHeight * 254 / thumbHeight);
                baseHeight = baseWidth = 500;
                break;
            case R.drawable.thumb_frame10:
                this.frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame10_new);
                this.frameOverlayBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.frame10);
                frameWidth = (int) (defaultWidth * 222 / thumbWidth);
                frameHeight = (int) (defaultHeight * 162 / thumbHeight);
                frameX = (int) (defaultWidth * 308 / thumbWidth);
                frameY = (int) (defaultHeight * 356 / thumbHeight);
                baseHeight = baseWidth = 500;
                break;
            case R.drawable.thumb_frame9:
                this.frameBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.frame9_new);
                this.frameOverlayBitmap = BitmapFactory.decodeResource(appContext.getResources(),
                        R.drawable.frame9);
                frameWidth = (int) (defaultWidth * 222 / thumbWidth);
                frameHeight = (int) (defaultHeight * 162 / thumbHeight);
                frameX = (int) (defaultWidth * 308 / thumbWidth);
                frameY = (int) (defaultHeight * 356 / thumbHeight);
                baseHeight = baseWidth = 500;
                break;
            default:
                break;
        }
        
        // layoutFrame reads frameBitmap, frameOverlayBitmap and the static preview size, so it
        // runs after the switch has set them.
        layoutFrame();

    }

    /**
     * Set rotation and flip for render.
     *
     * @param rotation
     * @param flipHorizontal
     * @param flipVertical
     */
    public void setRotationFlipped(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // The two flags are passed in swapped order, so flipVertical here becomes the horizontal
        // flip and flipHorizontal the vertical one.
        setFlipAndRotation(rotation, flipVertical, flipHorizontal);
    }

    /**
     * Set rotation to render.
     *
     * @param rotation
     */
    public void setRotation(Rotation rotation) {
        // Buffers are rebuilt at once on the calling thread, and onDrawFrame rebuilds them again
        // every frame.
        this.rotation = rotation;
        updateBuffers();

    }

    public void setFlipAndRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Both flags are stored before setRotation, so its single updateBuffers call sees them
        // together.
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(rotation);
    }

    /**
     * Static, and replaced by every constructor, so all instances decode frame resources through
     * the most recent context.
     */
    private static Context appContext;
    private static float previewWidth;
    private static float previewHeight;

    public FrameRenderer(GPUImageFilter filter, Context ctx) {
        this.filter = filter;
        // Both queues must exist before any runOnDraw call, including the ones onPreviewFrame
        // makes once a camera starts.
        drawQueue = new LinkedList<Runnable>();
        postDrawQueue = new LinkedList<Runnable>();
        appContext = ctx;

        // Direct buffer in native byte order at 4 bytes per float, since GL reads this memory
        // directly rather than through the Java heap.
        vertexBuffer = ByteBuffer.allocateDirect(QUAD_VERTICES.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(QUAD_VERTICES).position(0);

        // textureBuffer is allocated before setFlipAndRotation because that call reaches
        // updateBuffers, which writes into both vertexBuffer and textureBuffer.
        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        setFlipAndRotation(Rotation.NORMAL, false, false);

        frameFloatBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();

        frameFloatBuffer.put(TextureRotationUtil.TEXTURE_NO_ROTATION).position(0);
        setFlipAndRotation(Rotation.NORMAL, false, false);

        // Starts on the same bitmaps and geometry that setFrameStyle uses for thumb_frame1.
        this.frameBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.frame1_new);

        this.frameOverlayBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.frame1);

        frameWidth = (int) (defaultWidth * 247 / thumbWidth);
        frameHeight = (int) (defaultHeight * 240 / thumbHeight);
        frameX = (int) (defaultWidth * 252 / thumbWidth);
        frameY = (int) (defaultHeight * 322 / thumbHeight);

        baseHeight = baseWidth = 500;
        layoutFrame();

        // Set after setup so drawBlur binds nothing until loadTexture has generated a real name.
        bitmapTextureId[0] = -1;
    }

    private FloatBuffer vertexBuffer;
    private FloatBuffer textureBuffer;
    private FloatBuffer frameFloatBuffer;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private GPUImageFilter filter;
    private Bitmap previewBitmap;
    private Bitmap scaledBitmap;
    private Bitmap frameBitmap;
    private Bitmap frameOverlayBitmap;
    private int imageWidth;
    private int imageHeight;
    private float aspectRatio;
    private int evenPadding;
    private int surfaceHeight;
    private int surfaceWidth;
    /**
     * Each queue is guarded by its own monitor in runOnDraw, runAfterDraw and drainQueue.
     */
    private final Queue<Runnable> drawQueue;
    private final Queue<Runnable> postDrawQueue;
    /**
     * Corners of the whole clip space, -1 to 1 on both axes, in the strip order the draw methods
     * use.
     */
    static final float QUAD_VERTICES[] = { -1, -1, // bottom left
            1, -1, // bottom right
            -1, 1, // top left
            1, 1, // top right
    };

    /**
     * layoutFrame reads its sides to choose a short-to-long side ratio.
     */
    private static RectF frameBounds = new RectF();
    private static int[] previewPixels;
    private int passVertexShader;
    private int passFragmentShader;
    private int filterProgram;
    private int overlayVertexShader;
    private int overlayFragmentShader;
    private int overlayProgram;
    private int blurVertexShader;
    private int blurFragmentShader;
    private int blurProgram;
    private int requestedWidth;
    private int requestedHeight;
    private Bitmap overlayBitmap;
    private int[] overlayTextureId = new int[1];

    private int[] loadTexture(GL10 gl, Bitmap bitmap, int[] textureId) {
        // A texture is generated only when the slot holds zero or below and a bitmap exists;
        // otherwise the existing name is bound and, if a bitmap is given, overwritten in place.
        if (textureId != null && textureId.length > 0 && textureId[0] <= 0 && bitmap != null) {
            GLES20.glGenTextures(1, textureId, 0);

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);

            // OpenGL ES 2.0 accepts non-power-of-two textures such as 640 by 480 only with
            // clamp-to-edge wrapping and no mipmaps; the NEAREST minifying filter uses no mipmaps
            // either.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
            if (bitmap != null && !bitmap.isRecycled()) {
                GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap, 0);
            }

        } else if (textureId != null && textureId.length > 0) {
            // texSubImage2D writes into the storage made by the first upload, starting at 0,0.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
            if (bitmap != null) {
                GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
            }
        }

        // Returns the same array it was given, now holding the generated name if one was made.
        return textureId;
    }

    /**
     * Queue a task to run on the GL thread before drawing.
     *
     * @param runnable
     */
    protected void runOnDraw(final Runnable runnable) {
        // Tasks may be queued from any thread and run in order at the start of the next
        // onDrawFrame.
        synchronized (drawQueue) {
            drawQueue.add(runnable);
        }
    }

    /**
     * Queue a task to run on the GL thread after drawing.
     *
     * @param runnable
     */
    protected void runAfterDraw(final Runnable runnable) {
        // Tasks run in order at the end of the next onDrawFrame, after all layers are drawn.
        synchronized (postDrawQueue) {
            postDrawQueue.add(runnable);
        }
    }

    private void layoutFrame() {

        frameRect = new Rect();
        // Height over width and width over height of the mask bitmap; a 500 by 400 mask gives 0.8
        // and 1.25.
        float scaleWidthRatio = (float) frameBitmap.getHeight() / (float) frameBitmap.getWidth();
        float scaleHeightRatio = (float) frameBitmap.getWidth() / (float) frameBitmap.getHeight();

        // Checks whether the mask, scaled to the preview width, fits the preview height: a 720 by
        // 1280 preview with ratio 0.8 gives 576 <= 1280, so frameRect takes the artwork bitmap's
        // own size; otherwise its width is set from the preview height at the artwork's aspect.
        if ((previewWidth * scaleWidthRatio) <= previewHeight) {
            frameRect = new Rect(0, 0, frameOverlayBitmap.getWidth(), frameOverlayBitmap.getHeight());
        } else {
            float overlayScaleWidthRatio = (float) frameOverlayBitmap.getWidth() / (float) frameOverlayBitmap.getHeight();
            frameRect = new Rect(0, 0, (int) (overlayScaleWidthRatio * previewHeight), (int) previewHeight);
        }

        // The cast applies before the division: with a 720 by 1280 preview and a 247 by 240 frame,
        // 473 / 2 gives 236 and 1040 / 2 gives 520.
        int centerX = (int) (previewWidth - frameWidth) / 2;
        int centerY = (int) (previewHeight - frameHeight) / 2;

        frameRect.offsetTo(centerX, centerY);

        int widthRatio = frameWidth / frameBitmap.getWidth();
        int heightRatio = frameHeight / frameBitmap.getHeight();

        // Multiplying by 2 / previewWidth maps preview pixels onto the clip-space span of 2. With
        // the 500 by 400 mask, frameX 252 minus 240 * 1.25 is -48, and -48 * 2 / 720 is about
        // -0.133.
        float translateXReverse = (frameX - frameHeight * scaleHeightRatio) * (2f / previewWidth);

        // Same conversion vertically: frameY 322 minus 247 * 0.8 is 124.4, and 124.4 * 2 / 1280 is
        // 0.194375.
        float translateYReverse = (frameY - frameWidth * scaleWidthRatio) * (2f / previewHeight);

        Log.e("FrameRenderer", "Reading2:" + translateXReverse + "," + translateYReverse);
        // Rect edges are converted the same way: left 236 on a 720-wide preview gives about 0.656.
        frameLeft = frameRect.left * (2f / previewWidth);
        frameTop = frameRect.top * (2f / previewHeight);
        frameBottom = frameRect.bottom * (2f / previewHeight);
        frameRight = frameRect.right * (2f / previewWidth);

        float frameImageRatio = 1;

        // Leaves one ratio at 1 and sets the other to the short side over the long side of
        // frameBounds.
        if (frameBounds.width() > frameBounds.height()) {
            frameImageRatio = frameBounds.height() / frameBounds.width();
            scaleWidthRatio = 1;
        } else {
            scaleWidthRatio = frameBounds.width() / frameBounds.height();
            frameImageRatio = 1;
        }

        // Arguments bind by position, so frameBottom goes into the right parameter and frameRight
        // into the bottom parameter.
        setOverlayParams(frameLeft, frameTop, frameBottom, frameRight, translateXReverse, translateYReverse,
                frameImageRatio, scaleWidthRatio, frameWidth, frameHeight);

    }

    /*
     * Stores the frame bounds, the translation of the scaled layer and the
     * overlay ratios and size used for rendering.
     */
    public static void setOverlayParams(float left, float top, float right, float bottom, float tx, float ty,
            float x, float y, float width, float height) {
        // Fields are filled by position: top goes to overlayScaleX, right to overlayScaleY and
        // bottom to overlayOffsetX.
        cropLeft = left;
        overlayScaleX = top;
        overlayScaleY = right;
        overlayOffsetX = bottom;
        translateX = tx;
        translateY = ty;
        overlayX = x;
        overlayY = y;
        overlayWidth = width;
        overlayHeight = height;
    }

    public void setPreviewHeight(int previewHeight) {
        // Sets the static size layoutFrame reads but does not lay the frame out again; the next
        // setFrameStyle does, unless a preview frame has overwritten the size first.
        requestedHeight = previewHeight;
        FrameRenderer.previewHeight = requestedHeight;
    }

    public void setPreviewWidth(int previewWidth) {
        // Same as setPreviewHeight for the width; onPreviewFrame's task replaces it with the
        // camera's preview width.
        requestedWidth = previewWidth;
        FrameRenderer.previewWidth = requestedWidth;
    }

}
