/*
 * Runs a camera screen that streams the live preview through a GPUImageView with a chosen filter,
 * lets the user step through filters by buttons or swipes, and saves the filtered frame as a JPEG.
 * onCreate asks for the camera permission, picks the starting camera and wires the filter and
 * timer controls. onResume opens the camera and onPause releases it, so the Camera object is held
 * only while the screen is in the foreground. A shot starts in onTakePhotoClick, which checks the
 * storage permission and sets the shared capturing flag that locks filter changes, then saves at
 * once or after a self-timer countdown. captureAndSave releases the camera, grabs the frame on the
 * UI thread, writes it on a background thread, then reopens the camera and hands the file to the
 * share screen.
 */
package com.km.selfiefilters;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.km.draw.magic.R;
import com.km.draw.magic.ui.PhotoPickScreen;
import com.km.pipphoto.StorageHelper;
import com.km.pipphoto.SwipeTouchListener;
import com.km.selfiefilters.model.FilterCallback;
import com.km.selfiefilters.presets.FilterPresets;
import com.km.share.ShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class SelfieFiltersActivity extends AppCompatActivity {

    /**
     * Tag for every Log call in this class.
     */
    private static final String APP_TAG_NAME = "SelfieFilters";
    /**
     * Request codes that onRequestPermissionsResult uses to tell the camera request from the
     * storage request, so the two values must differ.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private static final int RC_HANDLE_STORAGE_PERM = 9;

    /**
     * Set by openCamera and cleared by releaseCamera; null whenever no camera is held.
     */
    private Camera camera;
    private GPUImageView gpuImageView;
    private ImageView prevButton,nextButton;
    private TextView timerText;
    private TextView timerNotificationText;
    private ImageView timerButton;
    /**
     * Timer that shows the current filter name for a short while; each showFilterLabel call
     * replaces it, and onPause cancels it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Pending self-timer before a capture; null when none is pending, and set back to null when it
     * fires.
     */
    private CountDownTimer captureCountdown;
    private Animation bottomUpAnimation;
    private Animation topToBottomAnimation;
    /**
     * Written on the save task's background thread and read in onPostExecute; null before the
     * first save and after a failed write.
     */
    private File savedFile;

    /**
     * onCreate sets it to the front-facing camera's id, or to 0 when there is none.
     */
    private int cameraIndex = 1;
    ImageView switchCameraButton;
    /**
     * true while ratio 0 is set on the preview and false while ratio 1 is set; openCamera applies
     * the value and toggleRatio flips it.
     */
    private Boolean ratioFlag = true;
    RelativeLayout mainLayout;
    /**
     * Self-timer length in seconds, cycled 0, 3, 5, 10 by the timer button; 0 means capture at
     * once.
     */
    private int timerSeconds = 0;
    /**
     * true from the shutter tap that starts a capture until onPostExecute handles the result;
     * while it is true, filter buttons, swipes and further shutter taps do nothing.
     */
    private boolean capturing = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selfie_filters);

        gpuImageView = (GPUImageView) findViewById(R.id.gpuImageView_CameraActivity);

        // Only the request is made here; the camera itself is opened in onResume, which runs after
        // onCreate.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }


        switchCameraButton = (ImageView) findViewById(R.id.buttonSwitchCamera_CameraActivity);
        int frontCameraId = findFrontCameraId();
        // The front camera's id is the first camera opened, and its presence shows the switch
        // button.
        if (frontCameraId > -1) {
            cameraIndex = frontCameraId;
            switchCameraButton.setVisibility(View.VISIBLE);
        } else {
            cameraIndex = 0;
            switchCameraButton.setVisibility(View.GONE);
        }

        mainLayout = (RelativeLayout) findViewById(R.id.layoutmain);

        bottomUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up_layout_animation);
        topToBottomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_to_bottom_layout_anim);


        // FilterPresets fills both filter strips into their layouts; the callbacks passed override
        // nothing of their own.
        LinearLayout linearLayoutStickers = (LinearLayout)findViewById(R.id.linearLayout_stickers);
        linearLayoutStickers.setVisibility(View.VISIBLE);
        FilterPresets.showInstagramFilters(this, new FilterCallback(){

        }, linearLayoutStickers);

        LinearLayout linearLayoutbaseFilter = (LinearLayout)findViewById(R.id.linearLayout_baseFilter);
        FilterPresets.showBasicFilters(this, new FilterCallback() {

        }, linearLayoutbaseFilter);

        // setupTimerButton must run before initFilter, because showFilterLabel writes to
        // timerText, which setupTimerButton looks up, and also uses the arrow views from
        // setupFilterButtons.
        setupFilterButtons();
        setupTimerButton();

        initFilter();

        // The ad helper is consulted here on start, again after a successful save and on back.
        if(AdHelper.shouldShowAd(getApplication())) {
            AdHelper.showAd();
        }

    }

    /**
     * Sets the preset index to 3 before asking FilterPresets for the next filter, so the first
     * filter always comes from that fixed starting point, then shows its name for two seconds
     * (delay 1 gives a 2000 ms timer).
     */
    private void initFilter() {
        FilterPresets.currentIndex = 3;
        GPUImageFilter filter = FilterPresets.nextFilter(this);
        gpuImageView.setFilter(filter);
        showFilterLabel(1, FilterPresets.currentFilterName());
    }


    /**
     * Four inputs change the filter: the previous and next buttons, and left and right swipes on
     * the preview, where a right swipe acts like next and a left swipe like previous. Each path
     * applies the new filter to the view, then reads its name back from FilterPresets and shows
     * it. All four are ignored while capturing is true.
     */
    private void setupFilterButtons() {
        prevButton = (ImageView)findViewById(R.id.imageview_prev);
        nextButton = (ImageView)findViewById(R.id.imageview_next);
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!capturing) {
                    GPUImageFilter filter = FilterPresets.previousFilter(SelfieFiltersActivity.this);
                    gpuImageView.setFilter(filter);
                    String name = FilterPresets.currentFilterName();
                    showFilterLabel(1, name);

                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!capturing) {
                    GPUImageFilter filter = FilterPresets.nextFilter(SelfieFiltersActivity.this);
                    gpuImageView.setFilter(filter);
                    String name = FilterPresets.currentFilterName();
                    showFilterLabel(1, name);
                }
            }
        });

        gpuImageView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                if(!capturing) {
                    GPUImageFilter filter = FilterPresets.nextFilter(SelfieFiltersActivity.this);
                    gpuImageView.setFilter(filter);
                    String name = FilterPresets.currentFilterName();
                    showFilterLabel(1, name);
                }
            }

            @Override
            public void onSwipeLeft() {
                if(!capturing) {
                    GPUImageFilter filter = FilterPresets.previousFilter(SelfieFiltersActivity.this);
                    gpuImageView.setFilter(filter);
                    String name = FilterPresets.currentFilterName();
                    showFilterLabel(1, name);
                }
            }
        });

    }


    /**
     * Shows text in timerText and the highlighted arrow images for (delay + 1) seconds, then hides
     * the text and restores the normal arrows. With delay 1 the timer runs 2000 ms with a tick
     * each second. Cancelling the earlier timer first keeps its onFinish from hiding a newer label
     * too soon. timerText is shared with the self-timer, so onFinish leaves it reading 0s.
     */
    private void showFilterLabel(int delay, final String text) {
        if(countDownTimer != null) {
            //time notification running, cancel it
            countDownTimer.cancel();
        }

        timerText.setVisibility(View.VISIBLE);
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);
        countDownTimer = new CountDownTimer((delay + 1) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                prevButton.setImageResource(R.drawable.btn_back_selected);
                nextButton.setImageResource(R.drawable.btn_next_selected);
                timerText.setText(text);
            }

            public void onFinish() {
                timerText.setVisibility(View.INVISIBLE);
                prevButton.setImageResource(R.drawable.btn_back_normal);
                nextButton.setImageResource(R.drawable.btn_next_normal);
                timerText.setText("0s");
            }
        };
        countDownTimer.start();

    }

    /**
     * Each tap moves timerSeconds one step along 0, 3, 5, 10 and back to 0, showing the new length
     * in timerNotificationText and hiding it at 0; any other value also falls back to 0. Also
     * looks up timerText, which showFilterLabel and startCaptureCountdown write to.
     */
    private void setupTimerButton() {
        timerButton = (ImageView)findViewById(R.id.imgTimer);
        timerNotificationText = (TextView)findViewById(R.id.tvTimerNotification);
        timerText = (TextView)findViewById(R.id.layout_textview_timer);
        timerNotificationText.setVisibility(View.INVISIBLE);
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (timerSeconds) {
                    case 0:
                        timerNotificationText.setVisibility(View.VISIBLE);
                        timerSeconds = 3;
                        timerNotificationText.setText("3s");
                        break;
                    case 3:
                        timerNotificationText.setVisibility(View.VISIBLE);
                        timerSeconds = 5;
                        timerNotificationText.setText("5s");
                        break;
                    case 5:
                        timerNotificationText.setVisibility(View.VISIBLE);
                        timerSeconds = 10;
                        timerNotificationText.setText("10s");
                        break;
                    case 10:
                        timerNotificationText.setVisibility(View.INVISIBLE);
                        timerSeconds = 0;
                        timerNotificationText.setText("0s");
                        break;
                    default:
                        timerNotificationText.setVisibility(View.INVISIBLE);
                        timerSeconds = 0;
                        timerNotificationText.setText("0s");
                        break;
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The camera is opened only when permission is granted. A grant that arrives later comes
        // just before this onResume, which opens it.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
        // A self-timer cancelled by onPause starts again from its full length.
        if (captureCountdown != null) {
            captureCountdown.start();
        }
    }

    /**
     * Asks for CAMERA at once unless Android says a rationale should be shown; in that case an
     * alert explains the need and its OK button makes the request. Either way the answer arrives
     * in onRequestPermissionsResult under RC_HANDLE_CAMERA_PERM.
     */
    private void requestCameraPermission() {
        Log.w(APP_TAG_NAME, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        };

        AlertDialog mOpenSettingDialog = new AlertDialog.Builder(this).create();
        mOpenSettingDialog.setTitle("Need Permissions");
        mOpenSettingDialog.setMessage(getString(R.string.permission_camera_rationale));
        mOpenSettingDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_CAMERA_PERM);
            }
        });
        mOpenSettingDialog.show();
    }


    /**
     * Applies the ratio chosen by ratioFlag on the UI thread, opens the camera at cameraIndex,
     * sets the preview size, focus mode and NV21 format, and hands the camera to GPUImage with the
     * rotation from calculateOrientation. flipHorizontal is true only for a front-facing camera.
     * Callers release any earlier camera first, as switchCamera does and onPause does before
     * onResume.
     */
    private void openCamera() {
        if(ratioFlag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gpuImageView.setRatio(0.0f);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gpuImageView.setRatio(1.0f);
                }
            });
        }
        camera = Camera.open(cameraIndex);
        Camera.Parameters parameters = camera.getParameters();
        // Width and height come from the default display as it stands now, so the chosen size
        // follows the current screen orientation.
        Camera.Size bestSize = chooseBestPreviewSize(camera.getParameters().getSupportedPreviewSizes()
                , this.getWindowManager().getDefaultDisplay().getWidth()
                , this.getWindowManager().getDefaultDisplay().getHeight());

        parameters.setPreviewSize(bestSize.width, bestSize.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous picture focus is set only when the camera lists it; otherwise the camera
        // keeps its default focus mode.
        if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(parameters);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        int rotation = this.calculateOrientation(info);

        boolean flipHorizontal = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? true : false;
        gpuImageView.getGPUImage().setUpCamera(camera, rotation, flipHorizontal, false);
    }


    @Override
    protected void onPause() {
        // Releasing here frees the camera while the activity is not in the foreground, and the
        // self-timer stops so that nothing is captured meanwhile. onResume starts both again.
        releaseCamera();
        if(countDownTimer != null) {
            //time notification running, cancel it
            countDownTimer.cancel();
        }
        if (captureCountdown != null) {
            captureCountdown.cancel();
        }
        super.onPause();
    }
    /**
     * Stops the preview and detaches the preview callback before releasing, then clears the field
     * so a second call does nothing and openCamera can open a fresh camera.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }


    /**
     * Does nothing while a capture is already running. Without storage permission it only asks for
     * it, so after granting the user taps again to take the photo.
     */
    public void onTakePhotoClick(View v) {
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (rc != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            if(!capturing) {
                capturing = true;

                if(this.timerSeconds == 0) {
                    //capture now
                    captureAndSave();
                } else {
                    //countdown and capture
                    startCaptureCountdown(this.timerSeconds);
                }
            }
        }
    }

    /**
     * Same flow as requestCameraPermission, for WRITE_EXTERNAL_STORAGE; the answer arrives in
     * onRequestPermissionsResult under RC_HANDLE_STORAGE_PERM.
     */
    private void requestStoragePermission() {
        Log.w(APP_TAG_NAME, "Storage permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_STORAGE_PERM);
            return;
        }

        final Activity thisActivity = this;

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_STORAGE_PERM);
            }
        };

        AlertDialog mOpenSettingDialog = new AlertDialog.Builder(this).create();
        mOpenSettingDialog.setTitle("Need Permissions");
        mOpenSettingDialog.setMessage(getString(R.string.permission_camera_rationale));
        mOpenSettingDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(thisActivity, permissions,
                        RC_HANDLE_STORAGE_PERM);
            }
        });
        mOpenSettingDialog.show();
    }

    /**
     * The camera is released before the frame is grabbed, so the preview stops while saving.
     * onPostExecute reopens it while the screen is shown; otherwise onResume does.
     */
    private void captureAndSave() {
        releaseCamera();

        // onPreExecute runs on the UI thread and grabs the filtered frame, doInBackground copies
        // and writes it off the UI thread, and onPostExecute runs on the UI thread again to close
        // the dialog, reopen the camera and report the result.
        AsyncTask<Void , Void , Void> saveTask = new AsyncTask<Void , Void , Void>(){

            ProgressDialog progressDialog;
            Bitmap capturedBitmap;

            @Override
            protected Void doInBackground(Void... params){
                // Drawing the capture onto a new ARGB_8888 bitmap gives compress a copy of a fixed
                // config and the same size as the capture.
                Bitmap copy = Bitmap.createBitmap(capturedBitmap.getWidth(), capturedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(copy);
                c.drawBitmap(capturedBitmap, 0, 0, null);

                // The photo directory is created when missing; if mkdirs fails, the
                // FileOutputStream below throws and the failure path clears savedFile.
                File storageDir = StorageHelper.getPhotoDirectory();
                if (!storageDir.exists()) {
                    storageDir.mkdirs();
                }

                // The name holds the current time in milliseconds, so shots taken in different
                // milliseconds get different files.
                String selfieFileName = "SelfieCamera" + System.currentTimeMillis() + ".jpg";
                // savedFile is cleared when the write below fails, and onPostExecute then reports
                // the failure instead of passing the path on.
                savedFile = new File(storageDir, selfieFileName);
                try (FileOutputStream outStream = new FileOutputStream(savedFile)) {

                    // JPEG at quality 90. The stream is closed however the write ends; compress
                    // answers false when the stream cannot be written, e.g. on a full storage.
                    if (!copy.compress(Bitmap.CompressFormat.JPEG, 90, outStream)) {
                        throw new IOException("The photo could not be written");
                    }
                    outStream.flush();

                    // The media scanner broadcast lets the media store pick up the new file so
                    // other apps can list it.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(savedFile));
                    SelfieFiltersActivity.this.sendBroadcast(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    savedFile = null;
                }


                return null;
            }
            @Override
            protected void onPreExecute(){
                // capturing is set again here; onPostExecute is what clears it.
                capturing = true;
                super.onPreExecute();

                progressDialog = new ProgressDialog(SelfieFiltersActivity.this);
                // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
                // dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Capturing...");
                progressDialog.show();
                try {
                    // capture reads the frame as the filter renders it, so the saved photo carries
                    // the current filter.
                    capturedBitmap = gpuImageView.capture();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected void onPostExecute(Void result){
                super.onPostExecute(result);

                // All follow-up, including clearing capturing, runs only while the dialog is still
                // showing.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();

                    // Reopening only in the RESUMED state avoids holding the camera while the
                    // screen is paused; onResume opens it when the user returns.
                    if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                        openCamera();
                    }

                    // The share screen and toast appear only when the photo was written and no ad is
                    // shown.
                    if (savedFile == null) {
                        Toast.makeText(SelfieFiltersActivity.this, R.string.msg_save_error, Toast.LENGTH_SHORT).show();
                    } else if(AdHelper.shouldShowAd(getApplication())) {
                        AdHelper.showAd();
                    } else {
                        Intent myIntent = new Intent(SelfieFiltersActivity.this, ShareActivity.class);
                        myIntent.putExtra("imageUrl", savedFile.getAbsolutePath());

                        startActivity(myIntent);

                        Toast.makeText(SelfieFiltersActivity.this, R.string.msg_after_save, Toast.LENGTH_SHORT).show();
                    }
                    // capturing is cleared only here, after the result has been handled, which
                    // re-enables the filter controls and the shutter.
                    capturing = false;
                }

            }
        };
        saveTask.execute();
    }

    /**
     * Runs for (delay + 1) seconds with a tick each second, showing the remaining whole seconds in
     * timerText, then captures. millisUntilFinished / 1000 drops the fraction, so a tick with 2400
     * ms left shows 2s; with delay 3 the timer lasts 4000 ms in all.
     */
    private void startCaptureCountdown(int delay) {
        timerText.setVisibility(View.VISIBLE);
        captureCountdown = new CountDownTimer((delay + 1) * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                timerText.setText(millisUntilFinished/1000 + "s");
            }

            public void onFinish() {
                // Clearing the field first keeps onResume from restarting a countdown that has
                // already fired.
                captureCountdown = null;
                timerText.setVisibility(View.INVISIBLE);
                timerText.setText("0s");
                try {
                    // onPause cancels the countdown, so it finishes only while the screen is shown.
                    captureAndSave();

                } catch(Exception e) {
                    Log.e(APP_TAG_NAME, e.toString());
                }
            }
        };
        captureCountdown.start();
    }


    public void onSwitchClick(View v) {
        switchCamera();
    }

    /**
     * Moves to the next camera id and wraps at the camera count, so with two cameras id 1 goes to
     * 0 and id 0 goes to 1. The old camera is released before the next one is opened, because the
     * two cannot both be held.
     */
    public void switchCamera() {
        releaseCamera();
        cameraIndex = (cameraIndex + 1) % Camera.getNumberOfCameras();
        openCamera();
    }

    /**
     * Turns the display rotation into degrees and combines it with the sensor's mounting angle to
     * get the preview rotation. Front cameras add the degrees and back cameras subtract them;
     * adding 360 before the modulo keeps the result in 0..359. Example: a back camera mounted at
     * 90 with the display at 270 gives (90 - 270 + 360) % 360 = 180; a front camera at 270 with
     * the display at 90 gives (270 + 90) % 360 = 0.
     */
    public int calculateOrientation(android.hardware.Camera.CameraInfo mCameraInfo) {
        int rotation;
        int degrees = 0;
        rotation = getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (mCameraInfo.orientation + degrees) % 360;
        } else {
            result = (mCameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }


    /**
     * Slides mainLayout out when it is on screen, calls the ad helper when it says so, then lets
     * the default back handling finish the activity.
     */
    @Override
    public void onBackPressed() {
        if (mainLayout.isShown()) {
            mainLayout.startAnimation(topToBottomAnimation);
            mainLayout.setVisibility(View.INVISIBLE);
        }
        if (AdHelper.shouldShowAd(getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }


    /**
     * Scans camera ids from 0 and returns the first front-facing one, or -1 when there is none;
     * onCreate relies on -1 to hide the switch button.
     */
    int findFrontCameraId() {
        final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A size counts as near when its height / width is within 0.1 of screenHeight / screenWidth;
     * among those, the one whose height is closest to screenHeight wins, and the strict test keeps
     * the first on ties. Example: a 1920 x 1080 screen wants 0.5625, so both 1280 x 720 (diff 360)
     * and 1920 x 1080 (diff 0) pass and 1920 x 1080 wins. A null or empty list yields null.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int screenWidth, int screenHeight){
        // prefers a size near the screen's aspect ratio, else the one closest in height
        final double wantedRatio = (double)screenHeight / (double) screenWidth;

        Camera.Size bestSize=null;

        if(sizes == null) return null;

        // fallbackDiff is used only when no size passed the ratio test.
        double fallbackDiff = Double.MAX_VALUE;
        double diff = Double.MAX_VALUE;

        for (final Camera.Size size : sizes) {

            if (Math.abs((double)size.height / (double)size.width - wantedRatio) > 0.1) {
                continue;
            }

            if (Math.abs(size.height - screenHeight) < diff) {
                bestSize = size;
                diff = Math.abs(size.height - screenHeight);
            }
        }

        if(bestSize == null){
            for (final Camera.Size size : sizes) {
                if (Math.abs(size.height - screenHeight) < fallbackDiff) {
                    bestSize = size;
                    fallbackDiff = Math.abs(size.height - screenHeight);
                }
            }
        }
        return bestSize;

    }



    public void onSwitchRatioClick(View v) {
        toggleRatio(ratioFlag);
    }

    /**
     * Flips between ratio 1 and ratio 0 on the preview and records which one is set, so openCamera
     * applies the same value when the camera is reopened.
     */
    private void toggleRatio(Boolean flag) {
        if(flag) {
            gpuImageView.setRatio(1.0f);
            ratioFlag = false;
        } else {
            gpuImageView.setRatio(0.0f);
            ratioFlag = true;
        }
    }


    /**
     * An empty result array counts as a refusal. A granted camera request returns at once, leaving
     * the opening to onResume; a refused one shows a dialog whose buttons either close the screen
     * or open the app settings and close it. A granted storage request also returns, and the user
     * taps the shutter again. A refused one shows a similar dialog, and both of its buttons close
     * the activity as well.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == RC_HANDLE_CAMERA_PERM) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(APP_TAG_NAME, "Camera permission granted - initialize the camera source");
                return;
            }

            Log.e(APP_TAG_NAME, "Permission not granted: results len = " + grantResults.length +
                    " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            };

            DialogInterface.OnClickListener goToSettingListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PhotoPickScreen.openAppSettings(SelfieFiltersActivity.this);
                    finish();
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Permission ");
            builder.setMessage(R.string.no_camera_permission);
            builder.setPositiveButton(R.string.ok, listener);
            builder.setNegativeButton(R.string.go_to_setting, goToSettingListener);
            builder.show();
        } else if (requestCode == RC_HANDLE_STORAGE_PERM) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d(APP_TAG_NAME, "Storage permission granted");
                return;
            }

            Log.e(APP_TAG_NAME, "Permission not granted: results len = " + grantResults.length +
                    " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            };

            DialogInterface.OnClickListener goToSettingListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    PhotoPickScreen.openAppSettings(SelfieFiltersActivity.this);
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("No Permission ");
            builder.setMessage(R.string.no_storage_permission);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(R.string.go_to_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PhotoPickScreen.openAppSettings(SelfieFiltersActivity.this);
                    finish();
                }
            });
            builder.show();
        }


    }
}
