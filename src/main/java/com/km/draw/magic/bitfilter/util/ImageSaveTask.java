/*
 * Saves a bitmap to shared storage on a background thread, then reacts on the UI thread. The
 * background step trims the bitmap to the bounding box of its non-zero pixels, writes it as a
 * quality-100 JPEG into a chosen DCIM or Pictures folder, and registers the file with MediaStore.
 * It records the outcome in the saved flag and the savedFile field. The UI-thread step reads these
 * to dismiss the progress dialog, notify any DoneListener, and then show an error toast, an ad or
 * the share screen. As with any AsyncTask, each instance can be executed once.
 */
package com.km.draw.magic.bitfilter.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.km.draw.magic.R;
import com.km.share.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;

public class ImageSaveTask extends AsyncTask<Void, Void, Void> {

    /**
     * Notified on the UI thread after the dialog is dismissed and before the outcome is shown,
     * whether or not the save succeeded.
     */
    public interface DoneListener {
        void onFinished();
    }

    private Activity activity;
    private ProcessDialog progressDialog;

    private DoneListener doneListener;

    private Bitmap bitmap;
    private String caption;

    private int width;
    private int height;

    /**
     * Written by the background step and read in onSaveFinished; AsyncTask makes those background
     * writes visible to the post-execute callback.
     */
    private boolean saved;
    private File savedFile;

    /**
     * Width and height are captured up front so cropAndSave can skip a zero-sized bitmap; caption
     * stays null with this constructor.
     */
    public ImageSaveTask(Activity activity, Bitmap bitmap) {
        this.activity = activity;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap;
    }

    public ImageSaveTask(Activity activity, Bitmap bitmap, String caption) {
        this.activity = activity;
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.bitmap = bitmap;
        this.caption = caption;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProcessDialog(activity);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        return this.cropAndSave(params);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        onSaveFinished(aVoid);
    }

    /**
     * Runs off the UI thread. A zero width or height skips both cropping and saving, which leaves
     * saved false so the error toast appears. If cropping finds no content it returns null;
     * compress then throws inside saveToGallery's try block, which reports false.
     */
    protected Void cropAndSave(Void... params) {
        if (width != 0 && height != 0) {
            Bitmap croppedBitmap = cropToContent(bitmap);
            bitmap = croppedBitmap;
            saved = saveToGallery(croppedBitmap);
        }
        return null;
    }


    /**
     * Runs on the UI thread, and only one outcome is shown. A failed save only shows the error
     * toast. After a successful save, a loaded ad takes priority, so the share screen and the
     * saved toast appear only when no ad is ready.
     */
    protected void onSaveFinished(Void aVoid) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (doneListener != null)
            doneListener.onFinished();
        if (!this.saved) {
            Toast.makeText(activity, R.string.msg_save_error, Toast.LENGTH_SHORT).show();
        } else if (AdHelper.isAdLoaded(activity.getApplication())) {
            AdHelper.showAd();
        } else if (savedFile != null) {
            Intent intent = new Intent(activity, ShareActivity.class);
            // ShareActivity gets the absolute file path under the imageUrl extra, for example a
            // path ending in MagicCamera123456.jpg.
            intent.putExtra("imageUrl", savedFile.getAbsolutePath());
            activity.startActivity(intent);
            Toast.makeText(activity, R.string.msg_photo_saved_to_gallery, Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(aVoid);
    }


    /**
     * Returns true only when the JPEG is written and both the MediaStore insert and the change
     * notification run without throwing; any exception inside the try is logged and yields false.
     * savedFile is assigned before writing, so it is set even when the write fails.
     */
    private boolean saveToGallery(Bitmap creation) {
        File directory = getSaveDirectory();
        if (!directory.exists()) directory.mkdirs();
        // The name is the prefix plus the current epoch milliseconds, so saves made at least a
        // millisecond apart get distinct names.
        String currentDateTime = "MagicCamera" + System.currentTimeMillis();
        StringBuilder fileName = new StringBuilder();
        fileName.append(currentDateTime).append(".jpg");

        savedFile = new File(directory,fileName.toString());
        // The content URI comes from the FileProvider registered under the package name plus
        // .fileProvider, and it is used only for the change notification.
        Uri URI = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", savedFile);

        try (FileOutputStream out = new FileOutputStream(savedFile)) {
            creation.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();

            ContentValues values = new ContentValues();
            // DATA holds the raw file path and DATE_TAKEN holds the file's modification time in
            // milliseconds, read after the flush so it reflects the write.
            values.put(MediaStore.Images.Media.DATA, savedFile.getPath());
            values.put(MediaStore.Images.Media.DATE_TAKEN, savedFile.lastModified());
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            activity.getContentResolver().notifyChange(URI, null);
            return true;
        } catch (Exception e) {
            Log.v("KM", activity.getString(R.string.msg_saving_collage_error), e);
            return false;
        }
    }

    /**
     * Prefers DCIM/Camera when it exists as a directory. Otherwise it picks the DCIM subfolder
     * with the most entries, skipping .thumbnails and Facebook in any letter case. Folders with no
     * entries are never chosen because max starts at 0, and ties keep the first one listed. If
     * nothing qualifies it falls back to the public Pictures directory. For example, Screenshots
     * with 12 entries and 100ANDRO with 30 yields 100ANDRO.
     */
    public File getSaveDirectory() {
        File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraFolder = new File(dcimDir, "Camera");
        if (cameraFolder.exists() && cameraFolder.isDirectory()) {
            return cameraFolder;
        }

        // Otherwise use the DCIM folder holding the most files
        File[] files = dcimDir.listFiles();
        File result = null;
        if (files != null && files.length > 0) {
            int max = 0;
            for (File file : files) {
                if (file.isDirectory() && file.listFiles() != null && file.listFiles().length > max) {
                    if (!(file.getName().equalsIgnoreCase(".thumbnails") || file.getName()
                            .equalsIgnoreCase("Facebook"))) {
                        max = file.listFiles().length;
                        result = file;
                    }
                }
            }
        }

        if (result != null) {
            return result;
        } else {
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        }
    }

    /**
     * Finds the bounding box of pixels whose ARGB value is nonzero, so only fully transparent
     * black counts as empty.
     */
    private static Bitmap cropToContent(Bitmap bitmap) {
        // Top and left start at the far edges and bottom and right start at 0, so the first
        // non-zero pixel sets all four and later pixels can only widen the box. Every pixel is
        // read once through getPixel, column by column.
        int top = bitmap.getHeight();
        int left = bitmap.getWidth();
        int height = 0;
        int bottom = 0;
        int right = 0;
        int width = 0;

        for (int x = 0; x < bitmap.getWidth(); x++) {
            int y = 0;
            while (y < bitmap.getHeight()) {
                if (bitmap.getPixel(x, y) != 0) {
                    if (top > y) {
                        top = y;
                    }
                    if (bottom < y) {
                        bottom = y;
                    }
                    if (left > x) {
                        left = x;
                    }
                    if (right < x) {
                        right = x;
                    }
                }
                y++;
            }
        }

        // Width and height count both edges. For example, content in columns 3 through 10 gives x
        // 3 and width 8. A picture with no content yields no box and returns null.
        width = right - left + 1;
        // For a blank 100 by 80 bitmap, right 0 and left 100 give width -99, and bottom 0 and top
        // 80 give height -79, so the check fails.
        height = bottom - top + 1;
        if (width > 0 && height > 0) {
            return Bitmap.createBitmap(bitmap, left, top, width, height);
        }
        return null;
    }
}
