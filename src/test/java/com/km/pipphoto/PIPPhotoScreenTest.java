/*
 * Drives the picture-in-picture photo screen under Robolectric with a shadowed back and front
 * camera and a do-nothing GL10. The tests call the FrameRenderer's GL callbacks by hand, in place
 * of a GL thread. Each test builds the activity and reads its renderer and camera by reflection.
 * showFrame then pushes one preview frame through: a draw starts the preview, the preview callback
 * hands over a YUV buffer, and a second draw yields previewBitmap. One test follows a capture to
 * the saved JPEG and the share screen, and the other checks the frame thumbnails and the camera
 * switch.
 */
package com.km.pipphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.LinearLayout;

import com.km.draw.magic.R;
import com.km.gpuimage.FrameRenderer;
import com.km.share.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
// The library's YUV decoder is an Android .so: instrumented, its native call does nothing here.
@Config(instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class PIPPhotoScreenTest {

    /** Stands in for the GL thread's GL10; GLES20 calls do nothing here. */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[]{GL10.class}, (proxy, method, args) -> null);

    /**
     * cameraIndex is static, so it is put back to 0 here; the switch test leaves it at 1, and
     * without the reset a later test would start on the front camera.
     */
    @Before
    public void backAndFrontCamera() {
        ShadowCamera.clearCameraInfo();
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        PIPPhotoScreen.cameraIndex = 0;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Public folders are placed under external storage, and FileProvider's static root cache
        // is emptied, so roots read under an earlier test's temporary storage are not reused.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Registers camera info with ShadowCamera under the given id, so opening that id and asking
     * for its info both see these facing and orientation values.
     */
    static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Draws a frame, which starts the camera's preview, then hands the renderer one picture. */
    static Bitmap showFrame(FrameRenderer renderer, Camera camera) {
        renderer.onDrawFrame(GL);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer is sized for a YUV 4:2:0 frame: width times height luma bytes plus half as
        // many again. For example, 640 x 480 gives 307200 + 153600 = 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The renderer works on the queued frame during this draw, so previewBitmap is read only
        // after it.
        renderer.onDrawFrame(GL);
        return ReflectionHelpers.getField(renderer, "previewBitmap");
    }

    @Test
    public void cameraFramesReachRendererAndPhotoIsSavedAndShared() throws Exception {
        PIPPhotoScreen screen = Robolectric.buildActivity(PIPPhotoScreen.class).setup().get();
        FrameRenderer renderer = ReflectionHelpers.getField(screen, "renderer");
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        // This sets the 720 x 720 surface that the capture later reads back, which is why the
        // saved JPEG is checked for 720 square.
        renderer.onSurfaceChanged(GL, 720, 720);

        Bitmap preview = showFrame(renderer, camera);
        assertTrue(shadowOf(camera).isPreviewing());
        Camera.Size size = camera.getParameters().getPreviewSize();
        assertEquals(size.width, preview.getWidth());
        assertEquals(size.height, preview.getHeight());

        screen.findViewById(R.id.button_take_photo).performClick();
        // The capture is taken during this draw, but the save finishes elsewhere. The loop
        // therefore polls up to 200 times, 50 ms apart (about 10 s), running main-looper tasks
        // until an activity has been started.
        renderer.onDrawFrame(GL);
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("imageUrl"));
        assertEquals(StorageHelper.getPhotoDirectory(), saved.getParentFile());
        // GL draws nothing here, so the picture read back is the surface's size in opaque black.
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(720, jpeg.getWidth());
        assertEquals(720, jpeg.getHeight());
        assertEquals(Color.BLACK, jpeg.getPixel(300, 300));
    }

    @Test
    public void thumbnailsSwitchFramesAndSwitchOpensTheOtherCamera() {
        PIPPhotoScreen screen = Robolectric.buildActivity(PIPPhotoScreen.class).setup().get();
        FrameRenderer renderer = ReflectionHelpers.getField(screen, "renderer");
        LinearLayout thumbs = screen.findViewById(R.id.layout_frames);
        // Eight frame thumbnails are expected. The click below picks the fourth one, index 3.
        assertEquals(8, thumbs.getChildCount());

        // thumb_frame5: a green border around the window centred at (232, 183), 274 x 270.
        thumbs.getChildAt(3).performClick();
        renderer.onDrawFrame(GL);
        Bitmap mask = ReflectionHelpers.getField(renderer, "frameBitmap");
        Bitmap overlay = ReflectionHelpers.getField(renderer, "frameOverlayBitmap");
        // The mask is opaque at the window's centre and transparent at (450, 450), outside the
        // window.
        assertEquals(255, Color.alpha(mask.getPixel(232, 183)));
        assertEquals(0, Color.alpha(mask.getPixel(450, 450)));
        // The x value is 232 - 137 - 10 = 85: 137 is half the 274-pixel window width, so the point
        // lies 10 px left of the window's left edge, on the green border.
        assertEquals(Color.rgb(67, 160, 71), overlay.getPixel(232 - 137 - 10, 183));
        // The overlay is transparent at the window centre, so the camera picture drawn beneath
        // shows through.
        assertEquals(0, Color.alpha(overlay.getPixel(232, 183)));

        Camera back = ReflectionHelpers.getField(screen, "camera");
        // A back-camera frame is shown first, so the switch happens with a preview running.
        showFrame(renderer, back);
        screen.findViewById(R.id.button_switch_camera).performClick();
        Camera front = ReflectionHelpers.getField(screen, "camera");
        // Switching releases the back camera, opens camera id 1 and stores 1 in the static
        // cameraIndex.
        assertTrue(shadowOf(back).isReleased());
        assertNotSame(back, front);
        assertEquals(1, PIPPhotoScreen.cameraIndex);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The front camera's frames are larger than the back one's; they are shown whole.
        Camera.Parameters parameters = front.getParameters();
        parameters.setPreviewSize(1280, 960);
        front.setParameters(parameters);
        assertEquals(1280, showFrame(renderer, front).getWidth());
        // A frame whose picture can't be made (the size changed while it waited) uploads no recycled one.
        shadowOf(front).invokePreviewCallback(new byte[1280 * 960 * 3 / 2]);
        parameters.setPreviewSize(640, 480);
        front.setParameters(parameters);
        shadowOf(front).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        // No assertion follows. The check is that this draw, after a 1280 x 960 buffer was queued
        // and the size then changed to 640 x 480, completes without an exception.
        renderer.onDrawFrame(GL);
    }
}
