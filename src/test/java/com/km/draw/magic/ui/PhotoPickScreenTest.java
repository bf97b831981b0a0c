/*
 * Checks the home picker screen: which screen each button opens, how a picked picture travels on,
 * and what follows a refused permission. pickThrough writes a PNG into the public DCIM Camera
 * folder and runs the real gallery activity on the home screen's request. It clicks the first grid
 * item and feeds the gallery's result back to the home screen, then returns the home screen's next
 * started intent. Buttons are found by their exact label, and exactly one must match.
 */
package com.km.draw.magic.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.Settings;
import android.widget.GridView;

import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.FilterActivityGallery;
import com.km.draw.magic.cutcollage.MainActivity;
import com.km.draw.magic.filter.FilterActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.pipphoto.PIPPhotoScreen;
import com.km.selfiefilters.SelfieFiltersActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickScreenTest {

    /**
     * Permissions are granted before the activity is built, so setup already sees them; with false
     * none are granted.
     */
    private PhotoPickScreen open(boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return Robolectric.buildActivity(PhotoPickScreen.class).setup().get();
    }

    private String pictureInGallery() throws Exception {
        // Writes a 40 by 30 red PNG into DCIM/Camera, the one picture the gallery grid must show
        // at position 0.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        File file = new File(dir, "picked.png");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Clicks a home button and picks the one picture in the picker; returns the next screen. */
    private Intent pickThrough(PhotoPickScreen home, int buttonText, int requestCode) throws Exception {
        String path = pictureInGallery();
        clickButton(home, buttonText);
        ShadowActivity.IntentForResult forResult = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), forResult.intent.getComponent().getClassName());
        assertEquals(requestCode, forResult.requestCode);

        // The gallery is built from the very intent the home screen sent, so it gets the same
        // extras.
        GalleryTabActivity picker = Robolectric.buildActivity(GalleryTabActivity.class, forResult.intent).setup().get();
        GridView grid = findGrid(picker);
        // Clicking position 0 must make the gallery finish with RESULT_OK and the path of the
        // written picture.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(path, result.getStringExtra("path"));

        // Hands the gallery's result to the home screen under the original request.
        shadowOf(home).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        return shadowOf(home).getNextStartedActivity();
    }

    private GridView findGrid(Activity activity) {
        // Takes the first child of the content frame, the gallery's root layout. Only its direct
        // children are searched, so a grid nested deeper is not found.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup)
                activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof GridView) {
                return (GridView) root.getChildAt(i);
            }
        }
        throw new AssertionError("no grid");
    }

    private void clickButton(Activity activity, int text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // findViewsWithText matches substrings and ignores case, so the list is narrowed to
        // Buttons whose text is exactly the label.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !(view instanceof android.widget.Button)
                || !((android.widget.Button) view).getText().toString().equals(activity.getString(text)));
        // A label carried by two buttons fails here as surely as a missing one.
        assertEquals(1, found.size());
        assertTrue(found.get(0).performClick());
    }

    @Test
    public void magicCameraLoadsThePickedPhotoAndOpensTheFrames() throws Exception {
        PhotoPickScreen home = open(true);
        // The magic camera button uses request code 1; the picked picture ends up decoded into the
        // static photoBitmap, red as it was written.
        Intent next = pickThrough(home, R.string.home_magic_camera, 1);
        assertEquals(FrameSelector.class.getName(), next.getComponent().getClassName());
        assertNotNull(PhotoPickScreen.photoBitmap);
        assertEquals(Color.RED, PhotoPickScreen.photoBitmap.getPixel(5, 5));
    }

    @Test
    public void filterAndBitEffectHandThePickedPathOn() throws Exception {
        PhotoPickScreen home = open(true);
        // Filter and bit effect use request codes 100 and 101, and both pass the same picked path
        // on, under path and output_image_path.
        Intent filter = pickThrough(home, R.string.home_filter, 100);
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        assertTrue(new File(filter.getStringExtra("path")).exists());

        Intent bitEffect = pickThrough(home, R.string.home_bit_effect, 101);
        assertEquals(FilterActivityGallery.class.getName(), bitEffect.getComponent().getClassName());
        assertEquals(filter.getStringExtra("path"), bitEffect.getStringExtra("output_image_path"));
    }

    @Test
    public void pipStyleAndCameraFeaturesOpenTheirScreens() {
        PhotoPickScreen home = open(true);
        clickButton(home, R.string.home_new_pip_style);
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        clickButton(home, R.string.home_live_pip);
        assertEquals(PIPPhotoScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        clickButton(home, R.string.home_camera_filters);
        assertEquals(SelfieFiltersActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Back on the home screen finishes it.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void refusedPermissionsLeadToTheSettings() {
        PhotoPickScreen home = open(false);
        clickButton(home, R.string.home_camera_filters);
        // With no grant, the camera filters button first asks for CAMERA.
        assertEquals(Manifest.permission.CAMERA, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Only the system's permission prompt opens, not the screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());

        // Answers with a denial under request code 205, in place of the system prompt's reply.
        home.onRequestPermissionsResult(205, new String[]{Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button must lead to this app's details page in the system
        // settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.km.draw.magic", settings.getDataString());
    }
}
