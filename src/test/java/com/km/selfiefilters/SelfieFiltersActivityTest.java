/*
 * Exercises the selfie-filter camera screen under Robolectric, with two shadow cameras, GLES 2
 * reported by the ActivityManager shadow, and a shadow Camera that counts opens. The tests cover
 * stepping the filter look by arrows and swipes, the self-timer cycle, and opening the camera once
 * after a first permission grant. They also cover pausing while a photo saves or the timer counts
 * down, picking a lone front camera, and the dialogs shown when a permission is refused. Frames
 * are drawn by calling the GPUImageView renderer's onDrawFrame directly, once by hand or from the
 * drawFrames thread, so captures that wait for a frame can finish.
 */
package com.km.selfiefilters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.km.draw.magic.R;
import com.km.share.ShareActivity;

import java.time.Duration;

import jp.co.cyberagent.android.gpuimage.GPUImageView;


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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
// The library's native calls are an Android .so: instrumented, they do nothing here.
@Config(shadows = SelfieFiltersActivityTest.CountingCamera.class,
        instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class SelfieFiltersActivityTest {

    /** ShadowCamera that counts the cameras opened. */
    @Implements(Camera.class)
    public static class CountingCamera extends ShadowCamera {
        /**
         * The count is static, so it carries across activities within a test and is zeroed in
         * setup. Tests compare it with the number of Camera.open(int) calls the screen made.
         */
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
        // Using the id as the facing value gives id 0 facing back (constant 0) at 90 degrees and
        // id 1 facing front (constant 1) at 270 degrees.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        ConfigurationInfo gles = new ConfigurationInfo();
        // 0x20000 puts major version 2 in the upper 16 bits, so the device reports OpenGL ES 2.0.
        // GPUImage checks for this before it sets up and refuses to run without it.
        gles.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles);
    }

    /**
     * Runs the tasks posted to the main looper so far, such as label updates queued after a filter
     * change.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the view's frames on a thread of its own, as its GL thread would: a capture returns. */
    private static void drawFrames(final GPUImageView view) {
        // The thread makes 200 draws, 50 ms apart, for about 10 s of frames. Any Throwable ends
        // the thread quietly, so draws that fail once the activity is gone do not break later
        // tests.
        new Thread(() -> {
            try {
                for (int i = 0; i < 200; i++) {
                    Thread.sleep(50);
                    view.getGPUImage().getRenderer().onDrawFrame(null);
                }
            } catch (Throwable e) {
                // the test is over
            }
        }).start();
    }

    /** Waits for the photo's save to end and returns the screen it opens. */
    private static Intent awaitShare(SelfieFiltersActivity screen) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 s), running main-looper tasks each time so
        // the save's completion can start the next screen. Returns null if nothing starts.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Sends down, move and up events along y = 300 over 100 ms, with the move at the midpoint. For
     * example, swipe(preview, 100, 500) goes 100, then 300, then 500.
     */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void arrowsAndSwipesChangeTheLookAndTimerCycles() {
        // Camera permission is granted before the build, so setup opens the camera at once instead
        // of asking for it.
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
        // A left-to-right swipe steps forward like the next arrow, and the right-to-left swipe
        // below steps back like the previous arrow.
        swipe(preview, 100, 500);
        idle();
        assertEquals("LordKelvin", label.getText().toString());
        swipe(preview, 500, 100);
        idle();
        assertEquals("Inkwell", label.getText().toString());

        View timer = screen.findViewById(R.id.imgTimer);
        TextView seconds = screen.findViewById(R.id.tvTimerNotification);
        // Timer clicks cycle through 3 s, 5 s and 10 s, and a fourth click returns to 0 s. At 0 s
        // the notice is made INVISIBLE, which keeps its layout space.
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
        // No permission is granted here, so setup asks for CAMERA and opens nothing.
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
        // Both the permission result and onResume follow the grant. A count of 1 shows that the
        // two of them together open the camera only once.
        controller.resume();
        assertEquals(1, CountingCamera.opened);
    }

    @Test
    public void leavingWhileSavingOrCountingDownHoldsNoCameraAndCapturesAfterResume() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActivityController<SelfieFiltersActivity> controller =
                Robolectric.buildActivity(SelfieFiltersActivity.class).setup();
        SelfieFiltersActivity screen = controller.get();
        // Frames must keep being drawn, because the capture waits on a rendered frame before it
        // returns.
        drawFrames((GPUImageView) screen.findViewById(R.id.gpuImageView_CameraActivity));

        // Left while the photo is saved: no camera is held meanwhile, and resuming opens one.
        screen.findViewById(R.id.button_take_photo).performClick();
        // Pausing right after the click still lets the save finish and open ShareActivity. A null
        // camera shows the paused screen holds none, and resuming makes the second open.
        controller.pause();
        assertEquals(ShareActivity.class.getName(), awaitShare(screen).getComponent().getClassName());
        assertNull(ReflectionHelpers.getField(screen, "camera"));
        controller.resume();
        assertEquals(2, CountingCamera.opened);

        // Left during a 3 s self-timer: nothing is captured meanwhile; the countdown runs again after.
        Dialog saving = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.imgTimer).performClick();
        screen.findViewById(R.id.button_take_photo).performClick();
        controller.pause();
        // idleFor moves the looper's clock past the 3 s countdown without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertSame(saving, ShadowDialog.getLatestDialog());
        controller.resume();
        // After resume, another 5 s lets the restarted 3 s countdown end and the photo be taken
        // and saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(ShareActivity.class.getName(), awaitShare(screen).getComponent().getClassName());
    }

    @Test
    public void anOnlyFrontCameraIsOpenedByItsId() {
        // Only id 0 exists, and it faces front. Expecting id 0 shows the screen opens the front
        // camera by its own id.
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
        // The camera refusal is delivered with request code 2.
        screen.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.no_camera_permission), shadowOf(dialog).getMessage().toString());
        // The negative button opens this app's details page in Settings and finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.km.draw.magic", settings.getDataString());
        assertTrue(screen.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(SelfieFiltersActivity.class).setup().get();
        // Taking a photo without storage permission asks for WRITE_EXTERNAL_STORAGE. Refusing it
        // shows the storage message, and the positive button also finishes the screen.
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
