/*
 * Lets the user place a photo into one of several mirror scenes and save the result. The photo
 * path comes from the path intent extra, and mirror templates are parsed once from mirror.txt.
 * Each scene change or slider release starts a CreateMirrorTask, which decodes the photo and
 * background afresh and composes them with MirrorRenderer. The UI thread writes mirrorName,
 * backgroundRes and distanceOffset, and the background task reads them. The task writes
 * resultBitmap, which the screen shows and onClickSave hands to ImageSaveTask.
 */
package com.km.draw.magic.crazymirror;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.util.ImageSaveTask;
import com.km.draw.magic.crazymirror.mirror.MirrorInfo;
import com.km.draw.magic.crazymirror.mirror.MirrorParser;
import com.km.draw.magic.crazymirror.mirror.ProcessDialog;

import java.util.ArrayList;

public class CrazyMirrorActivity extends AppCompatActivity {

    /**
     * Resource id of the selected background. A template matches only if its background name
     * resolves to this id, so it must stay in step with mirrorName.
     */
    int backgroundRes = R.drawable.background_1_landscape;
    private ImageView imageView;
    private View backgroundsLayout;
    String path;

    private SeekBar distanceSeekBar;
    /**
     * Signed distance of the slider from its centre, passed to MirrorRenderer as the per-copy
     * spacing step.
     */
    private int distanceOffset = 0;

    private String mirrorName = "mirror1";
    private ArrayList<MirrorInfo> templates;
    private Bitmap resultBitmap;
    /**
     * Slider range and its midpoint for the current scene; ranges of 100, 20 or 40 allow offsets
     * of at most ±50, ±10 or ±20.
     */
    private int maxProgress;
    private int centerProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crazy_mirror);
        backgroundsLayout = findViewById(R.id.layout_mirror_backgrounds);
        imageView = (ImageView) findViewById(R.id.imageview_crazymirror);
        maxProgress = 100;
        centerProgress = maxProgress / 2;
        distanceSeekBar = (SeekBar) findViewById(R.id.seekbar_distance);
        distanceSeekBar.setProgress(centerProgress);
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For example, with a range of 100 the centre is 50, so progress 70 gives an
                // offset of 20 and progress 30 gives -20.
                distanceOffset = progress - centerProgress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Rendering starts only when the drag ends, not on each progress change, so each
                // adjustment starts one task.
                new CreateMirrorTask().execute();
            }
        });
        path = getIntent().getStringExtra("path");
        // Templates are loaded on the UI thread before the first task starts, because createMirror
        // iterates over this list.
        templates = MirrorParser.loadMirrors(this, "mirror.txt");
        new CreateMirrorTask().execute();
        if (AdHelper.isAdLoaded(getApplication())) AdHelper.showAd();
    }

    public void onClickBackgrounds(View view) {
        distanceSeekBar.setVisibility(View.GONE);
        backgroundsLayout.setVisibility(View.VISIBLE);
    }

    public void onClickMirrors(View view) {
        backgroundsLayout.setVisibility(View.GONE);
        distanceSeekBar.setVisibility(View.GONE);
    }

    public void onClickSave(View view) {
        // Hands the most recently composed bitmap to ImageSaveTask, which crops and saves it.
        new ImageSaveTask(this, this.resultBitmap).execute();
    }

    private class CreateMirrorTask extends AsyncTask<String, Void, Bitmap> {
        ProcessDialog loadingDialog;

        @Override
        protected void onPreExecute() {
            loadingDialog = new ProcessDialog(CrazyMirrorActivity.this);
            loadingDialog.setMessage("creating crazy mirror");
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return createMirror(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onMirrorCreated(result);
        }

        /**
         * Always returns null; the composed image is delivered through the resultBitmap field
         * instead. The photo and the background are decoded on every run because MirrorRenderer
         * recycles both inputs. Only the first template whose type equals mirrorName and whose
         * background resolves to backgroundRes is used. Any exception is swallowed, which leaves
         * resultBitmap unchanged.
         */
        protected Bitmap createMirror(String... params) {
            try {
                if (path != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(path);

                    if (bitmap != null) {
                        // Use the first template matching the selected mirror and background
                        for (MirrorInfo info : templates) {
                            if (info.type.equals(mirrorName) && getDrawableId(info.background) == backgroundRes) {
                                resultBitmap = MirrorRenderer.composeMirror(info,
                                        BitmapFactory.decodeResource(getResources(), backgroundRes), bitmap, (float) distanceOffset);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        /**
         * Checks the field rather than the always-null parameter. If a run produces nothing but an
         * earlier run succeeded, the earlier image stays shown. Only when no image has ever been
         * made does it show the error and close the screen.
         */
        protected void onMirrorCreated(Bitmap result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (resultBitmap != null) {
                imageView.setImageBitmap(resultBitmap);
                distanceSeekBar.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.loading_error), Toast.LENGTH_LONG).show();
                finish();
            }
            super.onPostExecute(result);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open background panel; only a press with the panel hidden may show
        // an ad and leave.
        if (backgroundsLayout.getVisibility() == View.VISIBLE) {
            backgroundsLayout.setVisibility(View.GONE);
        } else {
            if (AdHelper.isAdLoaded(getApplication())) AdHelper.showAd();
            super.onBackPressed();
        }
    }

    /**
     * Each scene sets its template name, background and slider range together, then resets the
     * offset to 0 and renders again.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bg1:
                mirrorName = "mirror1";
                backgroundRes = R.drawable.background_1_landscape;
                maxProgress = 100;
                centerProgress = maxProgress / 2;
                // The max is set before the progress so the centre falls inside the new range. For
                // example, going from range 20 to 100, setting progress 50 first would clamp it to
                // 20, and it would stay there.
                distanceSeekBar.setMax(maxProgress);
                distanceSeekBar.setProgress(centerProgress);
                distanceOffset = 0;
                break;
            case R.id.bg2:
                mirrorName = "mirror2";
                backgroundRes = R.drawable.background_2_landscape;
                maxProgress = 20;
                centerProgress = maxProgress / 2;
                distanceSeekBar.setMax(maxProgress);
                distanceSeekBar.setProgress(centerProgress);
                distanceOffset = 0;
                break;
            case R.id.bg3:
                mirrorName = "mirror3";
                backgroundRes = R.drawable.background_3_landscape;
                maxProgress = 40;
                centerProgress = maxProgress / 2;
                distanceSeekBar.setMax(maxProgress);
                distanceSeekBar.setProgress(centerProgress);
                distanceOffset = 0;
                break;
        }
        backgroundsLayout.setVisibility(View.GONE);
        new CreateMirrorTask().execute();
    }

    /**
     * getIdentifier returns 0 for an unknown name, and 0 never equals a real backgroundRes.
     */
    private int getDrawableId(String name) {
        return this.getResources().getIdentifier(name, "drawable", getPackageName());
    }

    public void onClickCharacterSpace(View view) {
        backgroundsLayout.setVisibility(View.GONE);
        distanceSeekBar.setVisibility(View.VISIBLE);
    }
}
