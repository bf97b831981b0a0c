/*
 * Tests the save-and-share path. ImageSaveTask crops a bitmap to the box around its
 * non-transparent pixels, writes a JPEG into a DCIM folder, records it with MediaStore, shows a
 * toast and opens ShareActivity with the file path in "imageUrl". ShareActivity then shows share
 * rows for installed apps, sends FileProvider URIs, and deletes the picture after confirmation.
 * Setup places public folders under external storage and empties FileProvider's root cache, so the
 * URIs resolve for each test's storage. The helpers make DCIM folders, run a save to completion,
 * and open the share screen on a path.
 */
package com.km.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.km.draw.magic.bitfilter.util.ImageSaveTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareTest {

    @Before
    public void publicFoldersUnderExternalStorage() {
        // As on a device; Robolectric otherwise puts DCIM outside the FileProvider's external root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it read in a static map: drop the last test's temp folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * mkdirs does nothing if the folder already exists, so calling this again for the same name
     * returns an equal File.
     */
    private static File dcim(String folder) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), folder);
        dir.mkdirs();
        return dir;
    }

    /**
     * get waits up to 20 s for the background work and throws if it has not finished. The idle
     * then runs the completion posted to the main looper. Returns null if no activity was started.
     */
    private static Intent save(Activity activity, Bitmap picture) throws Exception {
        ImageSaveTask task = new ImageSaveTask(activity, picture);
        task.execute();
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The path may be null, as in the last test, giving an "imageUrl" extra of null.
     */
    private static ShareActivity openShare(String path) {
        Intent intent = new Intent().putExtra("imageUrl", path);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void savesCroppedJpegInDcimCameraAndOpensShareScreen() throws Exception {
        File camera = dcim("Camera");
        // Transparent 40x30 picture; content in x 10..29, y 5..19: red left half, blue right half.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        for (int y = 5; y < 20; y++) {
            for (int x = 10; x < 30; x++) {
                picture.setPixel(x, y, x < 20 ? Color.RED : Color.BLUE);
            }
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Intent next = save(activity, picture);

        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getStringExtra("imageUrl"));
        assertEquals(camera, saved.getParentFile());
        assertTrue(saved.getName().matches("MagicCamera\\d+\\.jpg"));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        // The box holds the content exactly, from its first pixel to its last.
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(20, jpeg.getWidth());
        assertEquals(15, jpeg.getHeight());
        // JPEG is lossy, so the colours are checked against thresholds rather than for exact
        // values.
        assertTrue(Color.red(jpeg.getPixel(3, 7)) > 200 && Color.blue(jpeg.getPixel(3, 7)) < 60);
        assertTrue(Color.blue(jpeg.getPixel(15, 7)) > 200 && Color.red(jpeg.getPixel(15, 7)) < 60);
        assertEquals(activity.getString(com.km.draw.magic.R.string.msg_photo_saved_to_gallery),
                ShadowToast.getTextOfLatestToast());
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // The first MediaStore insert's DATA column must hold the saved file's path.
        assertEquals(saved.getPath(), resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DATA));
    }

    @Test
    public void emptyPictureGivesSaveErrorAndFolderRuleSkipsThumbnailsAndFacebook() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // An all-transparent 20 x 20 picture has no content to box, so no screen opens and the
        // save-error toast is shown.
        assertNull(save(activity, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        assertEquals(activity.getString(com.km.draw.magic.R.string.msg_save_error),
                ShadowToast.getTextOfLatestToast());

        // No DCIM/Camera: the fullest DCIM folder other than .thumbnails and Facebook, else Pictures.
        ImageSaveTask task = new ImageSaveTask(activity, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                task.getSaveDirectory());
        for (String[] folder : new String[][]{{"Facebook", "4"}, {".thumbnails", "4"}, {"Old", "1"}, {"Screens", "2"}}) {
            for (int i = 0; i < Integer.parseInt(folder[1]); i++) {
                new File(dcim(folder[0]), "f" + i).createNewFile();
            }
        }
        // Facebook and .thumbnails hold 4 files each but are skipped, so Screens with 2 beats Old
        // with 1.
        assertEquals(dcim("Screens"), task.getSaveDirectory());
    }

    @Test
    public void shareRowShowsForInstalledAppAndSendsFileProviderUri() throws Exception {
        File file = new File(dcim("Camera"), "MagicCamera1.jpg");
        file.createNewFile();
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        ResolveInfo sendTarget = new ResolveInfo();
        sendTarget.activityInfo = new ActivityInfo();
        sendTarget.activityInfo.packageName = "com.whatsapp";
        sendTarget.activityInfo.name = "com.whatsapp.Share";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), sendTarget);

        ShareActivity activity = openShare(file.getPath());

        assertEquals(View.GONE, activity.findViewById(R.id.lyt_fb).getVisibility());
        View row = activity.findViewById(R.id.lyt_whatsapp);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("image/*", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider whose path keeps
        // DCIM/Camera/MagicCamera1.jpg. The read-grant flag lets the receiving app open it.
        assertEquals("content", stream.getScheme());
        assertEquals("com.km.draw.magic.fileProvider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/DCIM/Camera/MagicCamera1.jpg"));
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteAsksThenRemovesFileAndMediaRowAndCloses() throws Exception {
        File file = new File(dcim("Camera"), "MagicCamera2.jpg");
        file.createNewFile();
        ShareActivity activity = openShare(file.getPath());

        // Delete asks first: the file still exists while the dialog shows. Only the positive
        // button plus a looper idle removes it.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(file.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(file.exists());
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.share_activity_delete_dialog_delete_confirmation),
                ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.DeleteStatement> deletes =
                shadowOf(activity.getContentResolver()).getDeleteStatements();
        // The media row is removed by a delete on EXTERNAL_CONTENT_URI, with the file path as the
        // first selection argument.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, deletes.get(0).getUri());
        assertEquals(file.getPath(), deletes.get(0).getSelectionArgs()[0]);
    }

    @Test
    public void deleteWithoutPictureAsksNothingAndStays() {
        // With no picture path, delete shows no dialog and the activity keeps running.
        ShareActivity activity = openShare(null);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }
}
