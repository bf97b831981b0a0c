/*
 * Opens the cut viewer on a saved cut and works its tool strip, whose children are used by index:
 * 0 edit, 1 move to gallery, 2 share, 3 delete. Each test checks the files, intents, broadcasts,
 * toasts and finishing that a tool leaves behind. The edit test also checks that the viewer keeps
 * asking at a slow pace while CutActivity.isIdle is false, and opens the editor once it turns
 * true.
 */
package com.km.draw.magic.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.km.draw.magic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdvancedImageDisplayScreenTest {

    /**
     * Runs the whole create-to-resume lifecycle with the path in the imgPath extra.
     */
    private static Activity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvancedImageDisplayScreen.class)
                .putExtra("imgPath", path);
        return Robolectric.buildActivity(AdvancedImageDisplayScreen.class, intent).setup().get();
    }

    @Test
    public void editWaitsForTheCutScreenAndShareSendsAContentUri() throws Exception {
        // the provider keeps the storage root of the first test that used it: forget it
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        String trimmed = new File(Environment.getExternalStorageDirectory(), "cut.png").getPath();
        EditActivityTest.save(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), trimmed);
        Activity viewer = open(trimmed);
        ViewGroup tools = viewer.findViewById(R.id.popupLayoutOption);
        // Share wraps its send intent in a chooser; the stream is a content URI naming the cut
        // file, not a file URI.
        tools.getChildAt(2).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(new File(trimmed).getName()));

        CutActivity.isIdle = false;
        long asked = SystemClock.uptimeMillis();
        tools.getChildAt(0).performClick();
        int tasks = 0;
        // runOneTask moves the paused looper's clock to each task, so the loop spans one second of
        // simulated time and counts the tasks run in it.
        for (; SystemClock.uptimeMillis() < asked + 1000; tasks++) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // it keeps asking
        }
        // A second holds ten asks, 100 ms apart, besides the dialog's frames (asking at once: over 140).
        assertTrue(tasks < 60);
        // While CutActivity is busy nothing is started.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        CutActivity.isIdle = true;
        // One more 100 ms interval is enough for the editor to open on the same path and the
        // viewer to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(trimmed, edit.getStringExtra("editimagepath"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void moveToGalleryPutsTheCutIntoTheCameraFolder() throws Exception {
        // Granted so that the move and the delete can touch external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String trimmed = EditActivityTest.saveCut();
        // The Camera folder under DCIM is made first, and the move lands there under the cut's own
        // name.
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.mkdirs();
        Activity viewer = open(trimmed);
        ((ViewGroup) viewer.findViewById(R.id.popupLayoutOption)).getChildAt(1).performClick();
        // Confirms the dialog; the move then runs from posted main-thread work, which idle drains.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File moved = new File(camera, new File(trimmed).getName());
        assertTrue(moved.exists() && !new File(trimmed).exists());
        // The media scanner is given the moved file's new location as a file URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(moved), scan.getData());
        assertEquals(viewer.getString(R.string.title_adv_edit_move_to_gallery), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteAsksThenRemovesTheCutAndItsLayers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String trimmed = EditActivityTest.saveCut();
        // The cropped and original layers sit in advanceCutFolderPath beside the cut, named from
        // the same base.
        File cropped = new File(CutConstants.advanceCutFolderPath, EditActivityTest.BASE + "_cropped.png");
        File original = new File(CutConstants.advanceCutFolderPath, EditActivityTest.BASE + "_original.png");
        Activity viewer = open(trimmed);
        // The image view holds a drawable 100 px wide.
        assertEquals(100, ((ImageView) viewer.findViewById(R.id.imageview_showimage)).getDrawable().getIntrinsicWidth());

        ViewGroup tools = viewer.findViewById(R.id.popupLayoutOption);
        // The tool strip stays hidden until buttonTools is clicked.
        assertEquals(View.GONE, tools.getVisibility());
        viewer.findViewById(R.id.buttonTools).performClick();
        assertEquals(View.VISIBLE, tools.getVisibility());
        tools.getChildAt(3).performClick();
        // Cancelling keeps all three files and the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(trimmed).exists() && cropped.exists() && original.exists());
        assertFalse(viewer.isFinishing());

        tools.getChildAt(3).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming removes the cut and both layers, then closes the screen with a toast.
        assertFalse(new File(trimmed).exists() || cropped.exists() || original.exists());
        assertEquals(viewer.getString(R.string.title_prev_photo_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(viewer.isFinishing());
    }
}
