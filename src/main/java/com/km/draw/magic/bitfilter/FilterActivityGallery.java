/*
 * Loads a picture into the shared FilterState.sourceBitmap, scaled to the display, and lets the
 * user apply effects to it in a FilterView. Picking an effect from the list built by
 * EffectListBuilder, or shuffling, reaches onEffectSelected, which gives the view the source and a
 * numbered filter. onFilterResult shows any bitmap passed back to it, and the save action writes
 * filterView's result with ImageSaveTask. Two tab bars swap when the effect menu opens, back
 * closes the edit tab before leaving, and onDestroy recycles the shared source.
 */
package com.km.draw.magic.bitfilter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.km.utils.BitmapUtils;
import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.util.BitmapLoader;
import com.km.draw.magic.bitfilter.util.CompletionCallback;
import com.km.draw.magic.bitfilter.util.FilterState;
import com.km.draw.magic.bitfilter.util.FilterTask;
import com.km.draw.magic.bitfilter.util.FilterView;
import com.km.draw.magic.bitfilter.util.ImageSaveTask;

import java.util.Random;

/**
 * Serves as click, effect-pick, FilterTask result and completion callback at once; onComplete
 * unregisters itself from filterView.
 */
public class FilterActivityGallery extends AppCompatActivity implements View.OnClickListener, OnEffectSelectedListener, FilterTask.OnFilterListener, CompletionCallback {
    /**
     * Screen size in pixels, used as the bound when the source is loaded and fitted.
     */
    private DisplayMetrics displayMetrics;
    private String outputImagePath;
    /**
     * mainTab and editTab are shown one at a time: the filter button shows editTab, and back
     * restores mainTab.
     */
    private LinearLayout mainTab, editTab;
    private LinearLayout saveLayout, backLayout;
    private FilterView filterView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_filter_gallery);
        displayMetrics = getResources().getDisplayMetrics();
        Intent intent = getIntent();
        if (intent != null) {
            // If this extra is missing or empty, nothing is loaded and sourceBitmap keeps whatever
            // value it already had. A picture that can't be decoded closes the screen.
            outputImagePath = intent.getStringExtra("output_image_path");
            if (!TextUtils.isEmpty(outputImagePath)) {
                // loadScaled gets the screen size as its bounds, and scaleBitmap with
                // ScaleMode.FIT then sizes the result again against the same bounds before it is
                // stored.
                FilterState.sourceBitmap = BitmapLoader.loadScaled(this, displayMetrics.widthPixels,
                        displayMetrics.heightPixels, true, null, outputImagePath);
                if (FilterState.sourceBitmap == null) {
                    Toast.makeText(this, R.string.msg_format_error, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                FilterState.sourceBitmap = BitmapUtils.scaleBitmap(
                        FilterState.sourceBitmap,
                        displayMetrics.widthPixels,
                        displayMetrics.heightPixels,
                        BitmapUtils.ScaleMode.FIT
                );
            }
        }
        // initViews runs even when no path was given, so the views still bind against whatever
        // FilterState.sourceBitmap holds.
        initViews();
    }

    private void initViews() {
        filterView = (FilterView) findViewById(R.id.filterView);
        mainTab = (LinearLayout) findViewById(R.id.main_tab);
        editTab = (LinearLayout) findViewById(R.id.edit_tab);
        saveLayout = (LinearLayout) findViewById(R.id.layout_save);
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        // Only save and back get their listeners here.
        saveLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        // Registers this activity for onComplete, which clears the listener before it shuffles.
        filterView.setListener(this);
        // FilterState.effectIds holds the drawable ids that onEffectSelected switches on; the two arrays
        // are passed together.
        EffectListBuilder.populate(this,
                (LinearLayout) findViewById(R.id.textureLayout),
                this,
                FilterState.effectIds,FilterState.effectNames);
        // An ad is shown here, on back and on leaving, only when AdHelper reports one available.
        if(AdHelper.isAvailable(getApplication())){
            AdHelper.show();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onComplete() {
        filterView.setListener(null);

        // The view gets a mutable ARGB_8888 copy, so changes to the shown bitmap leave the shared
        // source as it was. sourceBitmap must be non-null at this point.
        filterView.setBitmap(FilterState.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), true);
        shuffleFilter();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                if(AdHelper.isAvailable(getApplication())){
                    AdHelper.show();
                }
                finish();
                break;
            case R.id.layout_shuffle:
                shuffleFilter();
                break;
            case R.id.layout_filter:
                mainTab.setVisibility(View.GONE);
                editTab.setVisibility(View.VISIBLE);
                findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
                break;
            case R.id.layout_save:
                // Saves whatever filterView returns as its result at the moment of the tap.
                ImageSaveTask saveTask =
                        new ImageSaveTask(FilterActivityGallery.this, filterView.getResultBitmap());
                saveTask.execute();
                break;
            default:
                break;
        }
    }

    private void shuffleFilter() {
        Random rand = new Random();
        // nextInt(length − 1) yields an index from 0 to length − 2, which is then handled like a
        // user pick.
        int index = rand.nextInt(FilterState.effectIds.length - 1);
        onEffectSelected(FilterState.effectIds[index]);
    }
    /**
     * Shows the bitmap handed back, with the same true flag that the original-image case uses.
     */
    @Override
    public void onFilterResult(Bitmap bitmap) {
        filterView.setBitmap(bitmap, true);
    }

    /**
     * Each effect first resets the view to the unfiltered source with false and then picks a
     * numbered filter. The original uses true and sets no filter. The numbers used are 1–3 and
     * 5–20, and Amaro is 5. An id from FilterState.effectIds has to match a case here to apply a
     * filter.
     */
    @Override
    public void onEffectSelected(int id) {
        switch (id) {
            case R.drawable.effect_orignal_normal:
                filterView.setBitmap(FilterState.sourceBitmap, true);
                break;
            case R.drawable.effect_amaro:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(5);
                break;
            case R.drawable.effect_lomofi:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(6);
                break;
            case R.drawable.effect_earlybird:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(7);
                break;
            case R.drawable.effect_blackandwhite_normal:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(1);
                break;
            case R.drawable.effect_sepia_normal:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(3);
                break;
            case R.drawable.effect_oldphoto_normal:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(2);
                break;
            case R.drawable.gallery_filter1:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(8);
                break;
            case R.drawable.gallery_filter2:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(9);
                break;
            case R.drawable.gallery_filter3:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(10);
                break;
            case R.drawable.gallery_filter4:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(11);
                break;
            case R.drawable.gallery_filter5:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(12);
                break;
            case R.drawable.gallery_filter6:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(13);
                break;
            case R.drawable.gallery_filter7:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(14);
                break;
            case R.drawable.gallery_filter8:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(15);
                break;
            case R.drawable.gallery_filter9:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(16);
                break;
            case R.drawable.gallery_filter10:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(17);
                break;
            case R.drawable.gallery_filter11:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(18);
                break;
            case R.drawable.gallery_filter12:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(19);
                break;
            case R.drawable.gallery_filter13:
                filterView.setBitmap(FilterState.sourceBitmap, false);
                filterView.setFilter(20);
                break;
            // Any other id shows a not-available toast and leaves the view unchanged.
            default:
                Toast.makeText(getBaseContext(), R.string.msg_effect_not_avail, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The source is shared through static state, so once it is recycled nothing that still
        // holds it, such as filterView after onEffectSelected, may draw it. The null check lets a
        // destroy with no loaded source pass.
        if (FilterState.sourceBitmap != null) {
            FilterState.sourceBitmap.recycle();
            FilterState.sourceBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Public with a View parameter, the form an XML onClick handler takes; it reuses the tab logic
     * in onBackPressed.
     */
    public void onFilterBack(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // A back from the edit tab only returns to the main tab; a back from the main tab leaves
        // the screen.
        if (mainTab.getVisibility() != View.VISIBLE) {
            editTab.setVisibility(View.GONE);
            mainTab.setVisibility(View.VISIBLE);
        } else {
            if(AdHelper.isAvailable(getApplication())){
                AdHelper.show();
            }
            super.onBackPressed();
        }
    }
}
