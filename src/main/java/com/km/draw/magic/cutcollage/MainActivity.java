/*
 * Home screen that starts the cut flow and runs a looping help animation. onCut sets the mode
 * flags and opens the gallery picker; the picked path comes back in onActivityResult and is passed
 * on with those flags to CutActivity. onAdvanced and onReplicateMirror open EditGalleryActivity
 * only when the cut folder already holds files. The help loop links HelpCutView's area callback to
 * two delayed steps on the main thread and then back to resetView, which cancels any pending step
 * first, so only one chain runs at a time.
 */
package com.km.draw.magic.cutcollage;

import android.content.Intent;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dexati.ads.AdHelper;
import com.km.draw.magic.R;
import com.km.draw.magic.crazymirror.helpview.HelpCutView;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import java.io.File;
import java.util.List;

public class MainActivity extends AppCompatActivity implements HelpCutView.AreaListener {
    private String licenceUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // A pick that returns after this screen was recreated still goes to the cut screen.
        if (savedInstanceState != null) {
            isCutMode = savedInstanceState.getBoolean("iscut");
        }

        if (AdHelper.isAvailable(getApplication())) {
            AdHelper.show();
        }


        // Kept in static fields, so other classes in the package can read the screen size.
        Display mdisp = getWindowManager().getDefaultDisplay();
        screenWidth = mdisp.getWidth();
        screenHeight = mdisp.getHeight();

        finalImageLayout = (LinearLayout) this.findViewById(R.id.linearFinalImage);
        animationLayout = (LinearLayout) this.findViewById(R.id.layoutAnimation);
        finalImageView = (ImageView) this.findViewById(R.id.imageViewFinal);

        helpCutView = (HelpCutView) this.findViewById(R.id.sticker);
        helpCutView.setOnActionListener(this);
    }

    @Override
    protected void onResume() {
        // CutActivity.isIdle is a static flag, set again each time this screen comes back to the
        // front.
        CutActivity.isIdle = true;

        // Restarting here means a loop that was paused partway through starts again from its first
        // state.
        resetView();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read back in onCreate.
        outState.putBoolean("iscut", isCutMode);
    }

    static int screenWidth, screenHeight;
    private boolean isCutMode = false, isCollage;

    Uri imageUri = null;
    String resultPath;
    private boolean isCutSelected;
    private String title;
    private HelpCutView helpCutView;

    public void onCut(View v) {
        // Only this button sets isCutMode, and onActivityResult sets CutActivity as the target
        // only when the flag is true.
        isCutMode = true;
        isCollage = false;
        isCutSelected = true;
        title = getString(R.string.cut_title);
        launchGallery();

    }

    public void onAdvanced(View v) {
        // Nothing happens when the cut folder is missing, cannot be listed or holds no files.
        File f = new File(CutConstants.cutFolderPath);
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, EditGalleryActivity.class);
            startActivity(intent);
        }

    }

    public void launchGallery() {

        Intent intent = new Intent(MainActivity.this, GalleryTabActivity.class);
        intent.putExtra(GalleryExtras.EXTRA_TITLE, title);
        intent.putExtra(GalleryExtras.EXTRA_SHOW_GALLERY, true);
        intent.putExtra(GalleryExtras.EXTRA_SHOW_CAMERA, true);
        intent.putExtra(GalleryExtras.EXTRA_SEARCH_ICON, R.drawable.ic_search);
        intent.putExtra(GalleryExtras.EXTRA_SUBTAB_BACKGROUND, R.drawable.bg_subtabs);
        intent.putExtra(GalleryExtras.EXTRA_SHOW_STICKERS, false);
        intent.putExtra("isCutSelected", isCutSelected);
        // Request code 200 is the case onActivityResult uses to forward the pick to the cut
        // screen.
        startActivityForResult(intent, 200);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared on every result, so a licence from an earlier pick is never sent along with a
        // new image.
        licenceUrl = null;
        if (resultCode == RESULT_OK) {
            try {

                Log.e("Result", "Ok");
                switch (requestCode) {

                    case 200: {
                        // A RESULT_OK with no data sets this activity's own result to cancelled
                        // and starts nothing.
                        if (data != null) {
                            resultPath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licenceUrl = data.getStringExtra("licence");
                            }

                            Intent intent = new Intent();
                            if (isCutMode) {
                                intent.setClass(MainActivity.this, CutActivity.class);
                            }
                            // The next screen reads the keys url, iscut, licence and iscollage;
                            // isCollage is false on every path shown here.
                            intent.putExtra("url", resultPath);
                            intent.putExtra("iscut", isCutMode);
                            intent.putExtra("licence", licenceUrl);
                            intent.putExtra("iscollage", isCollage);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    }
                    break;
                    case 300: {
                        if (data != null) {
                            resultPath = data.getStringExtra("path");
                            if (data.getStringExtra("licence") != null) {
                                licenceUrl = data.getStringExtra("licence");
                            }
                            Intent intent = new Intent();
                            intent.putExtra("url", resultPath);
                            intent.putExtra("iscut", isCutMode);
                            intent.putExtra("licence", licenceUrl);
                            intent.putExtra("iscollage", isCollage);
                            startActivity(intent);
                        } else {
                            setResult(RESULT_CANCELED);
                        }
                    }
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    public void onClickSetting(View v) {
        Intent i = new Intent(this, SettingScreen.class);
        startActivity(i);
    }

    /**
     * Same folder check as onAdvanced, but the gallery is told to open in mirror mode.
     */
    public void onReplicateMirror(View v) {
        File f = new File(CutConstants.cutFolderPath);
        File[] files = f.listFiles();
        if (files != null && files.length > 0) {
            Intent intent = new Intent();
            intent.setClass(MainActivity.this, EditGalleryActivity.class);
            intent.putExtra("isMirror", true);
            startActivity(intent);
        }
    }


    private Handler animationHandler;

    /**
     * Callbacks are removed before the handlers are dropped, so a step already queued cannot fire
     * after the reset and start a second chain.
     */
    public void resetView() {
        if (helpCutView != null)
            helpCutView.reset();
        if (resetHandler != null) {
            resetHandler.removeCallbacks(resetTask);
            resetHandler = null;
        }
        if (animationHandler != null) {
            animationHandler.removeCallbacks(startAnimationTask);
            animationHandler = null;
        }
        // Shows the live help view and hides the result image, the reverse of onAreaSelected.
        animationLayout.setVisibility(View.VISIBLE);
        finalImageLayout.setVisibility(View.GONE);
        helpCutView.init();
    }

    /**
     * HelpCutView calls this when the demo selection is complete; the rect, path and points are
     * ignored, and only the event itself matters.
     */
    @Override
    public void onAreaSelected(RectF rect, Path path, List<Point> points) {

        animationLayout.setVisibility(View.GONE);
        finalImageLayout.setVisibility(View.VISIBLE);
        finalImageView.setImageResource(R.drawable.help_cameramagic_transprant);
        animationHandler = new Handler();
        // One pass of the loop: this image shows for 1 s, startAnimationTask then switches to the
        // mirror image for another 1 s, and resetTask then calls resetView.
        animationHandler.postDelayed(startAnimationTask, 1000);
    }


    private LinearLayout finalImageLayout, animationLayout;
    private ImageView finalImageView;
    private Handler resetHandler;

    private Runnable startAnimationTask = new Runnable() {

        @Override
        public void run() {

            finalImageView.setImageResource(R.drawable.help_cameramagic_mirror);
            // A new Handler on each run, kept in resetHandler so that resetView can cancel this
            // step.
            resetHandler = new Handler();
            resetHandler.postDelayed(resetTask, 1000);

        }
    };

    private Runnable resetTask = new Runnable() {
        @Override
        public void run() {

            resetView();
        }
    };

    @Override
    public void onBackPressed() {
        // An ad is shown, when available, before the normal back handling closes the screen.
        if (AdHelper.isAvailable(getApplication())) {
            AdHelper.show();
        }
        super.onBackPressed();
    }
}
