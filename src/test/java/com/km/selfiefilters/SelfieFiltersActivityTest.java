package com.km.selfiefilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.km.draw.magic.R;
import com.km.gpuimage.GPUImageView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SelfieFiltersActivityTest.CountingCamera.class)
public class SelfieFiltersActivityTest {

    /** ShadowCamera that counts the cameras opened. */
    @Implements(Camera.class)
    public static class CountingCamera extends ShadowCamera {
        static int opened;

        @Implementation
        protected static Camera open(int cameraId) {
            opened++;
            return ShadowCamera.open(cameraId);
        }
    }

    @Before
    public void backAndFrontCameraAndGles2() {
        CountingCamera.opened = 0;
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        ConfigurationInfo gles = new ConfigurationInfo();
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void arrowsAndSwipesChangeTheLookAndTimerCycles() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SelfieFiltersActivity screen = Robolectric.buildActivity(SelfieFiltersActivity.class).setup().get();
        // The front camera is opened, once, and handed to the view, whose renderer starts its
        // preview on the GL thread (its first frame, run here by hand).
        assertEquals(1, CountingCamera.opened);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        ((GPUImageView) screen.findViewById(R.id.gpuImageView_CameraActivity)).getGPUImage().getRenderer()
                .onDrawFrame(null);
        Camera camera = ReflectionHelpers.getField(screen, "camera");
        assertTrue(shadowOf(camera).isPreviewing());

        TextView label = screen.findViewById(R.id.layout_textview_timer);
        idle();
        assertEquals("Inkwell", label.getText().toString());
        screen.findViewById(R.id.imageview_next).performClick();
        idle();
        assertEquals("LordKelvin", label.getText().toString());
        screen.findViewById(R.id.imageview_prev).performClick();
        idle();
        assertEquals("Inkwell", label.getText().toString());
        View preview = screen.findViewById(R.id.gpuImageView_CameraActivity);
        swipe(preview, 100, 500);
        idle();
        assertEquals("LordKelvin", label.getText().toString());
        swipe(preview, 500, 100);
        idle();
        assertEquals("Inkwell", label.getText().toString());

        View timer = screen.findViewById(R.id.imgTimer);
        TextView seconds = screen.findViewById(R.id.tvTimerNotification);
        for (String expected : new String[]{"3s", "5s", "10s"}) {
            timer.performClick();
            assertEquals(expected, seconds.getText().toString());
            assertEquals(View.VISIBLE, seconds.getVisibility());
        }
        timer.performClick();
        assertEquals("0s", seconds.getText().toString());
        assertEquals(View.INVISIBLE, seconds.getVisibility());
    }

    @Test
    public void firstCameraGrantOpensTheCameraOnce() {
        ActivityController<SelfieFiltersActivity> controller =
                Robolectric.buildActivity(SelfieFiltersActivity.class).setup();
        SelfieFiltersActivity screen = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        assertEquals(0, CountingCamera.opened);

        // The system's permission screen pauses this one; the grant comes just before onResume.
        controller.pause();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        controller.resume();
        assertEquals(1, CountingCamera.opened);
    }

    @Test
    public void anOnlyFrontCameraIsOpenedByItsId() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.buildActivity(SelfieFiltersActivity.class).setup();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void refusedCameraOrStorageExplainsAndOffersSettings() {
        SelfieFiltersActivity screen = Robolectric.buildActivity(SelfieFiltersActivity.class).setup().get();
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.km.draw.magic", settings.getDataString());
        assertTrue(screen.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(SelfieFiltersActivity.class).setup().get();
        screen.findViewById(R.id.button_take_photo).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.no_storage_permission), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(screen.isFinishing());
    }
}
