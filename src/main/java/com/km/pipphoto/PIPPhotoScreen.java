package com.km.pipphoto;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.util.ImageSaveTask;
import com.km.gpuimage.FrameRenderer;

import java.io.File;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Live picture in picture: the camera preview blurred behind, sharp inside the chosen frame's
 * mask, with the frame on top, all drawn by FrameRenderer. PhotoPickScreen starts it once camera
 * and storage are granted.
 */
public class PIPPhotoScreen extends AppCompatActivity {

    private static final int[] FRAME_THUMBS = {R.drawable.thumb_frame1, R.drawable.thumb_frame3,
            R.drawable.thumb_frame4, R.drawable.thumb_frame5, R.drawable.thumb_frame6, R.drawable.thumb_frame8,
            R.drawable.thumb_frame9, R.drawable.thumb_frame10};

    /**
     * The open camera. FrameRenderer reads it on the GL thread, so it always holds a valid id.
     */
    public static int cameraIndex = 0;

    private GLSurfaceView glSurfaceView;
    private PipRenderer renderer;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_photo);

        glSurfaceView = (GLSurfaceView) findViewById(R.id.glsurfaceview_pip);
        // The frame art is square and stretched over the whole surface, so the surface is square.
        glSurfaceView.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels;
        glSurfaceView.setEGLContextClientVersion(2);
        // The mask pass writes the stencil, so the surface needs an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        // The renderer makes its textures once, so its context is kept over a pause where it can be.
        glSurfaceView.setPreserveEGLContextOnPause(true);
        renderer = new PipRenderer();
        glSurfaceView.setRenderer(renderer);
        // The renderer's queued work runs only in onDrawFrame, so frames are drawn all the time.
        glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

        LinearLayout frames = (LinearLayout) findViewById(R.id.layout_frames);
        for (final int thumb : FRAME_THUMBS) {
            ImageView thumbView = new ImageView(this);
            thumbView.setImageResource(thumb);
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renderer.showFrame(thumb);
                }
            });
            frames.addView(thumbView);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        glSurfaceView.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        glSurfaceView.onPause();
        super.onPause();
    }

    private void openCamera() {
        camera = Camera.open(cameraIndex);
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        Camera.Size size = parameters.getPreviewSize();
        renderer.setPreviewWidth(size.width);
        renderer.setPreviewHeight(size.height);

        // As SelfieFiltersActivity turns its preview: the sensor's turn against the display's, the
        // front camera mirrored.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        boolean front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        int turn = front ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        renderer.setRotationFlipped(Rotation.fromInt(turn), front, false);
        renderer.startPreview(camera);
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void onSwitchClick(View v) {
        releaseCamera();
        cameraIndex = (cameraIndex + 1) % Camera.getNumberOfCameras();
        openCamera();
    }

    public void onTakePhotoClick(View v) {
        renderer.takePhoto();
    }

    /**
     * FrameRenderer with the two things this screen has it do on the GL thread.
     */
    private class PipRenderer extends FrameRenderer {

        PipRenderer() {
            super(new GPUImageFilter(), PIPPhotoScreen.this);
        }

        /**
         * setFrameStyle recycles the bitmaps that onDrawFrame uploads, so it runs between frames.
         */
        void showFrame(final int thumb) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    setFrameStyle(thumb);
                }
            });
        }

        /**
         * Reads the picture just drawn, before it is shown, and saves it in the photo folder.
         */
        void takePhoto() {
            runAfterDraw(new Runnable() {
                @Override
                public void run() {
                    int width = getSurfaceWidth();
                    int height = getSurfaceHeight();
                    IntBuffer rgba = IntBuffer.allocate(width * height);
                    GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
                    int[] argb = new int[width * height];
                    for (int i = 0; i < argb.length; i++) {
                        int pixel = rgba.get(i);
                        // GL rows run bottom up; the surface is opaque, so the picture is too.
                        argb[(height - 1 - i / width) * width + i % width] = 0xFF000000 | (pixel & 0xFF) << 16
                                | (pixel & 0xFF00) | (pixel >> 16 & 0xFF);
                    }
                    final Bitmap picture = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new ImageSaveTask(PIPPhotoScreen.this, picture) {
                                @Override
                                public File getSaveDirectory() {
                                    return StorageHelper.getPhotoDirectory();
                                }
                            }.execute();
                        }
                    });
                }
            });
        }
    }
}
