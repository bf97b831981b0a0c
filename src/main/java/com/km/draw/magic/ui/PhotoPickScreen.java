/*
 * Serves as a launcher menu. Each button handler records the screen size, may release the shared
 * static photoBitmap, and hands a feature code from 200 to 205 to openFeature or
 * openCameraFeature. Those methods check runtime permissions. When the permissions are granted,
 * they start a gallery picker for a result or start another activity directly. Otherwise they
 * request the permissions with the feature code as the request code, so onRequestPermissionsResult
 * can resume the same feature. onActivityResult then routes a picked image: request code 1 decodes
 * it into photoBitmap before FrameSelector opens, while 100 and 101 pass the path to a filter
 * screen.
 */
package com.km.draw.magic.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.dexati.ads.BannerHelper;
import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.FilterActivityGallery;
import com.km.draw.magic.cutcollage.MainActivity;
import com.km.draw.magic.filter.FilterActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryConstants;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;
import com.km.pipphoto.PIPPhotoScreen;
import com.km.selfiefilters.SelfieFiltersActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PhotoPickScreen extends AppCompatActivity {
    /**
     * Public and static, so the decoded photo lives beyond this activity instance and can be
     * reached without putting it in an intent. onActivityResult assigns it before FrameSelector
     * starts, and the button handlers recycle and clear it before a new pick.
     */
    public static Bitmap photoBitmap;
    /**
     * Filled from the default display when a button is pressed, then read later by
     * onActivityResult and loadScaledBitmap as decode targets. Both stay zero until a handler that
     * sets them has run.
     */
    static int screenWidth, screenHeight;
    /**
     * When true, onActivityResult adds it to the FrameSelector intent as the "isPIPStyle" extra.
     * onMagicCamera and onFilter reset it to false.
     */
    boolean pipStyle = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beginscreen);
        // Below Honeycomb the live PIP entry is hidden, and onLivePIP also checks the version and
        // shows a toast instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            RelativeLayout livepippbtn = (RelativeLayout) findViewById(R.id.livepiplayout);
            livepippbtn.setVisibility(View.GONE);
        }

        // adview
        AdHelper.init(getApplication());
        // The ad helper is initialised with the application before the banner is requested for the
        // bottom container.
        FrameLayout adViewBottom = (FrameLayout) findViewById(R.id.adViewBottom);
        BannerHelper.showBanner(this, adViewBottom, 3);
    }

    /**
     * Starts the path that ends at FrameSelector: feature 200 opens the gallery picker with
     * request code 1.
     */
    public void onMagicCamera(View v) {
        Display display = getWindowManager().getDefaultDisplay();
        // Captured now because the picked image is decoded later, in onActivityResult, against
        // these sizes.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // recycle photo here
        if (photoBitmap != null) {
            // Frees the old photo's pixel memory before a new one is loaded, and nulls the field
            // so nothing reads a recycled bitmap.
            photoBitmap.recycle();
            photoBitmap = null;
        }
        pipStyle = false;
        openFeature(200);
    }

    /**
     * Feature 201 opens the gallery with request code 100, and the path it returns is passed to
     * FilterActivity.
     */
    public void onFilter(View v) {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // recycle photo here
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }
        pipStyle = false;
        openFeature(201);
    }

    /**
     * Feature 202 starts MainActivity once storage permission is held. No bitmap is released and
     * no screen size is recorded here.
     */
    public void onClickNewPIPStyle(View v) {
        openFeature(202);
    }

    /**
     * Feature 203 opens the gallery with request code 101, whose result goes to
     * FilterActivityGallery. pipStyle is left as it was.
     */
    public void onBitEffectClick(View v) {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // recycle photo here
        if (photoBitmap != null) {
            photoBitmap.recycle();
            photoBitmap = null;
        }

        openFeature(203);

    }

    /**
     * Live PIP needs Honeycomb or later, and older devices only get a toast.
     */
    public void onLivePIP(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            Toast.makeText(this, R.string.not_support_toast, Toast.LENGTH_SHORT).show();
        } else {
            openCameraFeature(204);
        }
    }

    /**
     * Feature 205 needs camera and storage permission before SelfieFiltersActivity starts.
     */
    public void onCameraFilters(View v) {
        openCameraFeature(205);
    }


    /**
     * Always resolves to the same file, image.tmp, inside a drawonphoto folder at the external
     * storage root. It creates that single folder level if it is missing.
     */
    private File getTempImageFile(Context context) {
        File imageFolder = new File(Environment.getExternalStorageDirectory(), "drawonphoto");
        if (!imageFolder.exists()) {
            imageFolder.mkdir();
        }
        return new File(imageFolder, "image.tmp");
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent imageReturnedIntent) {

        // Any result other than RESULT_OK, such as a cancelled pick, is ignored and nothing
        // starts.
        if (resultCode == Activity.RESULT_OK) {
            // Codes 1 and 0 differ only in where the image comes from, and both end by starting
            // FrameSelector.
            if (requestCode == 1 || requestCode == 0) {
                Log.v("KM", "CAMERA_PIC_REQUEST set");
                try {
                    if (requestCode == 1) {
                        // A null result intent throws here and is caught below, so the user sees
                        // the load-failure toast.
                        String path = imageReturnedIntent.getStringExtra("path");
                        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
                        boundsOptions.inJustDecodeBounds = true;
                        // With inJustDecodeBounds set, only the dimensions are read into outWidth
                        // and outHeight, and no pixels are allocated.
                        BitmapFactory.decodeFile(path, boundsOptions);
                        int targetSizeW = screenWidth;
                        int targetSizeH = screenHeight;
                        // Large images target half the screen size. A 3000×2000 photo on a
                        // 1080×1920 screen targets 540×960, while an 800×600 photo targets the
                        // full 1080×1920.
                        if (boundsOptions.outWidth > 1000 || boundsOptions.outHeight > 1000) {
                            targetSizeW = screenWidth / 2;
                            targetSizeH = screenHeight / 2;
                        }
                        photoBitmap = com.km.draw.magic.bitfilter.util.BitmapLoader.loadScaled(this, targetSizeW, targetSizeH, true, null, path);

                    } else if (requestCode == 0) {
                        // Code 0 reads the fixed temp file rather than a path from the result
                        // intent, so only the request code selects this source.
                        File f = getTempImageFile(this);
                        Uri selectedImage = Uri.fromFile(f);
                        photoBitmap = loadScaledBitmap(selectedImage);
                    }

                    // FrameSelector starts only after photoBitmap has been assigned. An exception
                    // while loading skips the start and is reported with a toast.
                    if (pipStyle) {
                        startActivity(new Intent(PhotoPickScreen.this, FrameSelector.class).putExtra("isPIPStyle", pipStyle));
                    } else {
                        startActivity(new Intent(PhotoPickScreen.this, FrameSelector.class));
                    }

                } catch (Exception e) {
                    // An exception anywhere in the block above, from a missing path to a decode
                    // failure, ends in this toast instead of reaching FrameSelector.
                    e.printStackTrace();
                    Toast.makeText(this, R.string.msg_unable_to_load, Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == 100) {
                if (resultCode == Activity.RESULT_OK) {
                    // Unlike code 1, a null intent here is skipped without any message.
                    if (imageReturnedIntent != null) {
                        String path = imageReturnedIntent.getStringExtra("path");

                        // FilterActivity receives the picked path under the key "path".
                        Intent i = new Intent(PhotoPickScreen.this, FilterActivity.class);
                        i.putExtra("path", path);
                        startActivity(i);

                    }
                }
            } else if (requestCode == 101) {
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (imageReturnedIntent != null) {
                    String path = imageReturnedIntent.getStringExtra("path");

                    // FilterActivityGallery receives the path under "output_image_path", not
                    // "path".
                    Intent i = new Intent(PhotoPickScreen.this, FilterActivityGallery.class);
                    i.putExtra("output_image_path", path);
                    startActivity(i);

                }
            }

        }
    }

    /**
     * Decodes the image in two passes through the content resolver, first for dimensions and then
     * subsampled, and rotates the result to match its EXIF orientation. The stream is opened twice
     * because the first decode consumes it, and try-with-resources closes each one. An IOException
     * from opening a stream goes to the caller. screenWidth and screenHeight must already be set.
     */
    private Bitmap loadScaledBitmap(Uri selectedImage) throws IOException {

        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(in, null, boundsOptions);
        }

        // Stays 0 when the EXIF data cannot be read or holds no rotation.
        int orientation = 0;
        try {
            // The Uri is turned into a file path because ExifInterface is built here from a path
            // string.
            String filePath = getPathFromUri(selectedImage);
            ExifInterface exif = new ExifInterface(filePath);
            int exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotations map to an angle. Mirrored or transposed values fall
            // through and leave orientation at 0.
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
            }
        } catch (IOException e) {
            // Can't read from this file, assume default orientation
        }

        // The target is the shorter screen side, for example 1080 on a 1080×1920 screen.
        int targetSize = screenWidth;
        if (targetSize >= screenHeight) {
            targetSize = screenHeight;
        }

        int width_tmp = boundsOptions.outWidth, height_tmp = boundsOptions.outHeight;
        int scale = 1;
        // Halves both sides while each half still reaches the target, which gives a power-of-two
        // sample size. With a 4000×3000 image and a target of 1080, 2000×1500 passes and scale
        // becomes 2. The next halving gives 1000, which is below 1080, so the loop stops at 2. If
        // the bounds decode failed, outWidth is -1 and the scale stays 1. The loop needs a
        // targetSize above zero to end.
        while (true) {

            if (width_tmp / 2 < targetSize || height_tmp / 2 < targetSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // An inSampleSize of N keeps every Nth pixel along each side, so a scale of 2 needs
        // roughly a quarter of the memory.
        decodeOptions.inSampleSize = scale;
        Bitmap subsampledBitmap;
        try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
            subsampledBitmap = BitmapFactory.decodeStream(in, null, decodeOptions);
        }


        // A non-zero angle means a real rotation, so createBitmap returns a new bitmap and the
        // subsampled one can be recycled. For 90 or 270 degrees, width and height swap.
        if (orientation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            Bitmap rotatedBitmap = Bitmap
                    .createBitmap(subsampledBitmap, 0, 0, subsampledBitmap.getWidth(), subsampledBitmap.getHeight(),
                            matrix, true);
            subsampledBitmap.recycle();
            return rotatedBitmap;
        } else {
            return subsampledBitmap;
        }
    }

    /**
     * Reads the DATA column from the first row the resolver returns. When the query yields no
     * cursor, the Uri's own path is used instead.
     */
    private String getPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        }
    }

    @Override
    public void onBackPressed() {
        // When an ad is ready, back shows it instead of leaving, and the activity stays open.
        if (AdHelper.isAdLoaded(getApplication())) {
            AdHelper.showAd(this);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Runs a storage feature, 200 to 203. From Honeycomb on, both read and write storage must be
     * granted before anything starts. Otherwise permission is requested with feature_code as the
     * request code, so onRequestPermissionsResult can finish the same feature. Below Honeycomb the
     * switch runs at once.
     */
    private void openFeature(int feature_code) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                // Codes 200, 201 and 203 open the same gallery picker and differ only in request
                // code (1, 100, 101), which tells onActivityResult where to send the image. Code
                // 202 needs no picker, and an unknown code does nothing.
                switch (feature_code) {
                    case 200:
                        Intent intent = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                        intent.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                        intent.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                        intent.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                        intent.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                        startActivityForResult(intent, 1);
                        break;
                    case 201:
                        Intent in = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                        in.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                        in.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                        in.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                        in.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                        startActivityForResult(in, 100);
                        break;
                    case 202:
                        startActivity(new Intent(PhotoPickScreen.this, MainActivity.class));
                        break;
                    case 203:
                        Intent intentGallery = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                        intentGallery.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                        intentGallery.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                        intentGallery.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                        intentGallery.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                        startActivityForResult(intentGallery, 101);
                        break;
                }

            } else {
                // When the system says an explanation is due, the request waits until the user
                // taps OK in this dialog.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle(getString(R.string.need_permissions));
                    alertDialog.setMessage(getString(R.string.all_permissions_not_granted));
                    alertDialog
                            .setButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PhotoPickScreen.this,
                                            new String[]{READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, feature_code);
                                }
                            });
                    alertDialog.show();

                } else {
                    // We need to request permission from user
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Asks for both storage permissions in one request, under the feature
                        // code.
                        ActivityCompat.requestPermissions(this, new String[]{
                                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, feature_code);
                    }
                }
            }

        } else {

            // Same mapping as the granted branch above, also repeated in
            // onRequestPermissionsResult, so a change to one feature's launch has to be made in
            // all three places.
            switch (feature_code) {
                case 200:
                    Intent intent = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                    intent.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                    intent.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                    intent.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                    intent.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                    startActivityForResult(intent, 1);
                    break;
                case 201:
                    Intent in = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                    in.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                    in.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                    in.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                    in.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                    startActivityForResult(in, 100);
                    break;
                case 202:
                    startActivity(new Intent(PhotoPickScreen.this, MainActivity.class));
                    break;
                case 203:
                    Intent intentGallery = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                    intentGallery.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                    intentGallery.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                    intentGallery.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                    intentGallery.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                    startActivityForResult(intentGallery, 101);
                    break;
            }
        }
    }

    /**
     * Camera counterpart of openFeature for codes 204 and 205. It requires WRITE_EXTERNAL_STORAGE
     * and CAMERA, and otherwise requests them under feature_code, which onRequestPermissionsResult
     * uses to continue.
     */
    private void openCameraFeature(int feature_code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            //check the permission of camera
            if ((ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED)) {

                switch (feature_code) {
                    case 204:
                        startActivity(new Intent(PhotoPickScreen.this, PIPPhotoScreen.class));
                        break;
                    case 205:
                        startActivity(new Intent(PhotoPickScreen.this, SelfieFiltersActivity.class));
                        break;
                }



            } else {
                // If a rationale is due for either permission, a dialog appears first, and the
                // request for both is made from its OK button.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {

                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    alertDialog.setTitle("Need Permissions");
                    alertDialog.setMessage(getString(R.string.all_permissions_not_granted));
                    alertDialog
                            .setButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(PhotoPickScreen.this,
                                            new String[]{Manifest.permission.CAMERA,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, feature_code);
                                }
                            });
                    alertDialog.show();

                } else {

                    // We need to request permission from user
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Reached whenever either permission is missing, and asks for both
                        // together.
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CAMERA, WRITE_EXTERNAL_STORAGE}, feature_code);

                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.CAMERA}, feature_code);

                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{
                                WRITE_EXTERNAL_STORAGE}, feature_code);

                    }
                }
            }

        } else {
            switch (feature_code) {
                case 204:
                    startActivity(new Intent(PhotoPickScreen.this, PIPPhotoScreen.class));
                    break;
                case 205:
                    startActivity(new Intent(PhotoPickScreen.this, SelfieFiltersActivity.class));
                    break;
            }
        }
    }

    /**
     * Continues the feature whose code was used as the request code. grantResults is not read; the
     * current permission state is checked again instead. Storage features test only
     * WRITE_EXTERNAL_STORAGE, while camera features test that and CAMERA. On refusal, a dialog
     * offers the app's system settings page.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case 200: {

                // Repeats openFeature's case 200, so the picked image comes back with request code
                // 1 and reaches FrameSelector.
                if (hasStoragePermission()) {
                    Intent intent = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                    intent.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                    intent.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                    intent.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                    intent.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                    startActivityForResult(intent, 1);

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Go to Settings ");
                    builder.setMessage(R.string.all_permissions_not_granted);
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(PhotoPickScreen.this);
                        }
                    });
                    builder.show();
                }
            }break;

            case 204: {

                if (hasStoragePermission() && hasCameraPermission()) {

                    startActivity(new Intent(PhotoPickScreen.this, PIPPhotoScreen.class));

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Go to Settings ");
                    builder.setMessage(R.string.all_permissions_not_granted);
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(PhotoPickScreen.this);
                        }
                    });
                    builder.show();
                }
            }break;

            case 205: {

                if (hasStoragePermission() && hasCameraPermission()) {

                    startActivity(new Intent(PhotoPickScreen.this, SelfieFiltersActivity.class));

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Go to Settings ");
                    builder.setMessage(R.string.all_permissions_not_granted);
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(PhotoPickScreen.this);
                        }
                    });
                    builder.show();
                }
            }break;

            case 201: {

                if (!hasStoragePermission()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Go to Settings ");
                    builder.setMessage(R.string.all_permissions_not_granted);
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(PhotoPickScreen.this);
                        }
                    });
                    builder.show();
                    // Leaving the switch here skips the gallery launch below.
                    break;
                }
                Intent in = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                in.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                in.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                in.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                in.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                startActivityForResult(in, 100);
            }break;
            case 202: {

                if (!hasStoragePermission()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Go to Settings ");
                    builder.setMessage(R.string.all_permissions_not_granted);
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(PhotoPickScreen.this);
                        }
                    });
                    builder.show();
                    break;
                }
                startActivity(new Intent(PhotoPickScreen.this, MainActivity.class));
            }break;

            case 203: {

                if (!hasStoragePermission()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Go to Settings ");
                    builder.setMessage(R.string.all_permissions_not_granted);
                    builder.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openAppSettings(PhotoPickScreen.this);
                        }
                    });
                    builder.show();
                    break;
                }
                Intent intentGallery = new Intent(PhotoPickScreen.this, GalleryTabActivity.class);
                intentGallery.putExtra(GalleryConstants.AG_TITLE, getString(R.string.select_image));
                intentGallery.putExtra(GalleryConstants.AG_SHOW_STORE, false);
                intentGallery.putExtra(GalleryConstants.AG_STORE_ICON, R.drawable.bg_main);
                intentGallery.putExtra(GalleryConstants.AG_ONLY_MY_CREATION, false);
                startActivityForResult(intentGallery, 101);
            }break;
        }

        // Passed to the superclass after this activity's own handling, which is all that happens
        // for request codes not listed above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Tests only WRITE_EXTERNAL_STORAGE; read permission is not checked here.
     */
    private boolean hasStoragePermission() {
        return checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasCameraPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the system details screen for this app's package, where the user can grant
     * permissions. FLAG_ACTIVITY_NEW_TASK makes it start in its own task.
     */
    public static void openAppSettings(final Activity context) {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(myAppSettings);
    }

}
