/*
 * Loads the picture named by the intent's "path" extra, fits it to the screen, and offers one
 * inflated button per filter. A click runs an EffectTask: it copies the shared source bitmap on a
 * background thread, filters the copy through FilterEffects, and hands the result to FilterView on
 * the main thread while a progress dialog shows. The filter path never replaces the source bitmap,
 * so each filter starts from the same unfiltered picture. Saving passes the view's final bitmap
 * and the last clicked filter name to ImageSaveTask. Ads show on creation and on back when one is
 * loaded.
 */
package com.km.draw.magic.filter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.util.BitmapLoader;
import com.km.draw.magic.bitfilter.util.ImageSaveTask;
import com.km.utils.BitmapUtils;

public class FilterActivity extends AppCompatActivity {

    /**
     * Screen-fitted source picture. It stays null when no path arrives or loading fails, and
     * effect runs then produce no result.
     */
    public Bitmap bitmap;
    String selectedFilterName;
    /**
     * Set when an effect run starts and when a non-null result arrives.
     */
    long startTime, endTime;
    /**
     * Screen size in the current orientation, filled by computeScreenSize.
     */
    private int screenWidth, screenHeight;
    private String imagePath;
    private LinearLayout effectsContainer;
    private FilterView filterView;
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // Must run before loading, because the screen size bounds both the decode and the later
        // fit.
        computeScreenSize(getResources());
        effectsContainer = (LinearLayout) findViewById(R.id.containerEffects);
        filterView = (FilterView) findViewById(R.id.filter1);
        Intent callerIntent = getIntent();
        if (callerIntent != null) {
            imagePath = callerIntent.getStringExtra("path");
            if (imagePath != null) {
                bitmap = BitmapLoader.loadScaled(this, screenWidth, screenHeight, true, null, imagePath);
            } else {
                Toast.makeText(this, R.string.msg_format_error, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.msg_format_error, Toast.LENGTH_LONG).show();
        }
        if (bitmap != null) {
            // Scales once more with FIT to the computed screen box before the view receives it.
            bitmap = BitmapUtils.scaleBitmap(bitmap, screenWidth, screenHeight,
                    BitmapUtils.ScaleMode.FIT);
            filterView.setBitmap(bitmap);
        }
        // The buttons are added even when no picture loaded; clicks then only flash the progress
        // dialog.
        populateEffects();
        // Created here, within onCreate on the main thread, so it exists before any click can
        // start an EffectTask.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.title_wait));
        progressDialog.setMessage(getString(R.string.title_apply_effect));
        if (AdHelper.isLoaded(getApplication())) {
            AdHelper.show();
        }
    }

    public boolean onKeyDown(int i, KeyEvent keyevent) {
        return super.onKeyDown(i, keyevent);
    }

    @Override
    public void onBackPressed() {
        if (AdHelper.isLoaded(getApplication())) {
            AdHelper.show();
        }
        super.onBackPressed();
    }

    class EffectTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            // The cast depends on the click handler passing a one-element Integer array holding
            // the filter index.
            return applyEffect((Integer[]) params);
        }


        @Override
        protected void onPostExecute(Object result) {
            showResult((Bitmap) result);
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
            startTime = System.currentTimeMillis();
        }

        /**
         * Filters a mutable copy, so each filter starts from the unfiltered bitmap rather than
         * stacking on the previous result. Returns null on OutOfMemoryError or with no picture.
         */
        protected Bitmap applyEffect(Integer... integers) {
            Bitmap bm = null;
            int effectId = integers[0];
            // The mutable copy leaves the source untouched; with no picture, bm stays null and is
            // returned as is.
            bm = bitmap == null ? null : bitmap.copy(bitmap.getConfig(), true);
            if (bm != null) {
                try {
                    // The chosen effect is stored in FilterEffects first, and applyEffect then
                    // uses that selection.
                    FilterEffects.selectEffect(effectId);
                    bm = FilterEffects.applyEffect(bm);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return bm;
        }

        /**
         * The dialog is dismissed even on a null result, and the view then keeps its previous
         * image.
         */
        protected void showResult(Bitmap result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                endTime = System.currentTimeMillis();
                filterView.setBitmap(result);
                filterView.invalidate();

            }

        }
    }

    private void populateEffects() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The loop index doubles as each item's view id, so a click maps back to the same slot in
        // filterNames; filterIcons must have at least as many entries.
        for (int i = 0; i < FilterEffects.filterNames.length; i++) {
            RelativeLayout item = (RelativeLayout) inflater.inflate(R.layout.layout_item_filter, null);
            item.setId(i);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Recorded at click time, before the effect finishes, so a save uses the most
                    // recently clicked name.
                    selectedFilterName = FilterEffects.filterNames[v.getId()];
                    new EffectTask().execute(new Integer[]{v.getId()});
                }
            });
            TextView textView = (TextView) item.findViewById(R.id.textView_cat_name);
            textView.setText(FilterEffects.filterNames[i]);
            ImageView imageViewCatIcon = (ImageView) item.findViewById(R.id.imageViewCategoryIcon);
            imageViewCatIcon.setImageResource(FilterEffects.filterIcons[i]);
            effectsContainer.addView(item);
        }
    }

    public void onClickSave(View v) {
        new ImageSaveTask(this, filterView.getFinalBitmap(), selectedFilterName)
                .execute();
    }

    /**
     * Orders the display sides by orientation. For example, metrics of 1080x1920 give width 1080
     * and height 1920 in portrait, and 1920 and 1080 in landscape, however the metrics report
     * them.
     */
    private void computeScreenSize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        int orientation = res.getConfiguration().orientation;

        screenWidth = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.max(metrics.widthPixels, metrics.heightPixels) :
                Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = (orientation == Configuration.ORIENTATION_LANDSCAPE) ? Math.min(metrics.widthPixels, metrics.heightPixels) :
                Math.max(metrics.widthPixels, metrics.heightPixels);
    }
}
