/*
 * Lets the user erase, restore, zoom and apply color or flip effects to a cut-out picture, then
 * saves the result and returns its path. onCreate works out the picture paths from the launch
 * intent and loads the bitmaps, and the EraseView later calls onDone, which passes those bitmaps
 * to it. Effect picks arrive through onSelected and go to applyEffect, which tracks one color
 * effect and one flip and chains background tasks through the static bitmaps in CutConstants and
 * SharedEffectBitmap. The Done button trims the erased bitmap and writes the full and trimmed
 * versions in two parallel tasks; whichever finishes second calls finishWithResult. One progress
 * dialog is shared by the effect tasks and the save tasks.
 */
package com.km.draw.magic.cutcollage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.ads.AdHelper;
import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.BitmapEffects;
import com.km.draw.magic.cutcollage.effects.FlipDirection;
import com.km.draw.magic.cutcollage.effects.FlipTask;
import com.km.draw.magic.cutcollage.effects.SharedEffectBitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * onClick, onSelected and onDone are callbacks invoked from outside this class, by the view and
 * the effect menu, rather than called by its own methods.
 */
public class EditActivity extends AppCompatActivity implements View.OnClickListener, SelectionListener, DoneListener {
    /**
     * Intent extra keys. The cropped-image extra selects the first loading branch in onCreate, the
     * original-path extra only decides whether a companion bitmap is loaded, and the trimmed path
     * becomes the save target of the trimmed result.
     */
    public static String EXTRA_ORIGINAL_PATH = "EXTRA_ORIGINAL_PATH";
    public static String EXTRA_CROPPED_IMAGE_PATH = "EXTRA_CROPPED_IMAGE_PATH";
    public static String EXTRA_TRIMMED_IMAGE_PATH = "EXTRA_TRIMMED_IMAGE_PATH";
    /**
     * Picture shown for erasing and its companion bitmap. Both are decoded in onCreate and handed
     * to the view in onDone, and either may be null when decoding fails.
     */
    Bitmap baseBitmap;
    Bitmap effectBitmap;
    ImageView sizeButton;
    ImageView redoButton;
    ImageView undoButton;
    LinearLayout toolsLayout;
    SeekBar brushSizeSeekBar;
    private EraseView eraseView;
    private ImageButton doneButton;
    private RelativeLayout stickerInfoLayout;
    private TextView stickerInfoText;
    private TextView deleteButton;
    private TextView zoomButton;
    private TextView adderButton;
    private TextView effectButton;
    /**
     * Never reassigned, so onCreate always takes the branch that shows the Done button and the cut
     * message.
     */
    private boolean cutMode = true;
    /**
     * File that receives the whole, untrimmed erased bitmap when Done is pressed.
     */
    private String originalPath;
    /**
     * In the cropped-image branch this is only checked for null; in the edit branch it holds the
     * derived companion file path.
     */
    private String maskPath;
    private String trimmedPath;
    /**
     * Set by the first effect pick. From then on onSelected asks for no confirmation, and
     * finishWithResult deletes the base and effect files.
     */
    private boolean effectApplied;
    /**
     * Companion files of an edited sticker. When both are set, finishWithResult may delete them
     * once an effect was applied, and a non-null effectPath makes the first effect pick ask for
     * confirmation.
     */
    private String basePath;
    private String effectPath;
    /**
     * Used by the effect tasks and the save tasks alike; the Done click rewrites its message, so
     * the same dialog serves both jobs.
     */
    public ProgressDialog progressDialog;
    /**
     * The active color effect (black and white, old photo or sepia) and the active flip. The flags
     * say whether each slot holds an effect, and applyEffect uses them to decide which effect must
     * be recomputed before the new one runs.
     */
    private int primaryEffectId;
    private int secondaryEffectId;
    private boolean primaryEffectSet;
    private boolean secondaryEffectSet;
    /**
     * Target of the trimmed result: the second save task writes it, and finishWithResult returns
     * it under the "path" extra.
     */
    protected String imagePath;
    /**
     * Counts save tasks that have reached onPostExecute; the second completion ends the save.
     */
    int finishedTaskCount = 0;
    /**
     * Set by a save whose file could not be opened; onSaveFinished then keeps the screen open.
     */
    boolean saveFailed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_advanced);
        // The listener lets the view call onDone when it can take bitmaps, which is where the
        // loaded pictures are handed over.
        eraseView = (EraseView) findViewById(R.id.sticker);
        eraseView.setLoadListener(this);

        doneButton = (ImageButton) findViewById(R.id.imageButtonIcDone);
        brushSizeSeekBar = (SeekBar) findViewById(R.id.seekBarBrushSize);
        stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        stickerInfoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        deleteButton = (TextView) findViewById(R.id.textView_delete);
        adderButton = (TextView) findViewById(R.id.textView_adder);
        zoomButton = (TextView) findViewById(R.id.textView_zoom);
        effectButton = (TextView) findViewById(R.id.textView_effect);
        sizeButton = (ImageView) findViewById(R.id.imageView_size);
        redoButton = (ImageView) findViewById(R.id.imageView_redo);
        undoButton = (ImageView) findViewById(R.id.imageView_undo);
        toolsLayout = (LinearLayout) findViewById(R.id.linearLayout_tools);

        if (cutMode) {
            doneButton.setVisibility(View.VISIBLE);
            stickerInfoText.setText(getString(R.string.label_screen_2_cut_message));
        } else {
            stickerInfoText.setText(getString(R.string.label_screen_1_paste_message));
            doneButton.setVisibility(View.GONE);
        }

        Intent data = getIntent();
        // A cropped-image extra takes priority over an edit path. File names are built from the
        // shared folder plus a base name with the trimmed suffix removed, so all companion files
        // of one picture share that base name.
        if (data != null && data.getStringExtra(EXTRA_CROPPED_IMAGE_PATH) != null) {
            String optPath = CutConstants.advanceCutFolderPath + File.separatorChar;
            String filePath = data.getStringExtra(EXTRA_CROPPED_IMAGE_PATH);
            maskPath = data.getStringExtra(EXTRA_ORIGINAL_PATH);
            trimmedPath = data.getStringExtra(EXTRA_TRIMMED_IMAGE_PATH);
            if (filePath != null) {
                File file = new File(filePath);
                String fileName = file.getName();
                // The name must contain a dot; otherwise lastIndexOf returns -1 and substring
                // throws. Example: a file named <name><trimmedSuffix>.png gives the base name
                // <name>, since replace removes every occurrence of the suffix.
                String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                baseName = baseName.replace(CutConstants.trimmedSuffix, "");
                // The picture to erase is read from the derived cropped-suffix file, not from the
                // file named in the extra, and the full result is later saved back to this same
                // path.
                basePath = optPath + baseName + CutConstants.croppedSuffix + ".png";
                originalPath = basePath;
                baseBitmap = loadBitmap(basePath);
                // Without the original-path extra no companion bitmap is loaded and the adder tool
                // is hidden.
                if (maskPath != null) {
                    effectPath = optPath + baseName + CutConstants.originalSuffix + ".png";
                    effectBitmap = loadBitmap(effectPath);
                } else {
                    adderButton.setVisibility(View.GONE);
                }
            } else {
                adderButton.setVisibility(View.GONE);
            }
            // The trimmed result will overwrite the file given by the trimmed-path extra.
            imagePath = trimmedPath;
        } else if (data != null && data.getStringExtra("editimagepath") != null) {
            String optPath = CutConstants.advanceCutFolderPath + File.separatorChar;
            final String filePath = data.getStringExtra("editimagepath");
            if (filePath != null) {
                File file = new File(filePath);
                String fileName = file.getName();
                String baseName = fileName.substring(0, fileName.lastIndexOf("."));
                baseName = baseName.replace(CutConstants.trimmedSuffix, "");

                originalPath = optPath + baseName + CutConstants.croppedSuffix + ".png";
                maskPath = optPath + baseName + CutConstants.originalSuffix + ".png";
                // Both companion files must exist for the adder tool and the confirmation step to
                // be enabled; the same two paths become the base and effect files that
                // finishWithResult may delete.
                if (new File(originalPath).exists() && new File(maskPath).exists()) {
                    baseBitmap = loadBitmap(originalPath);
                    effectBitmap = loadBitmap(maskPath);
                    adderButton.setVisibility(View.VISIBLE);

                    effectPath = maskPath;
                    basePath = originalPath;
                } else {
                    // Without companions the given file itself is edited. effectPath and basePath
                    // stay null, so effects apply without confirmation and no files are deleted
                    // later.
                    baseBitmap = loadBitmap(filePath);
                    adderButton.setVisibility(View.GONE);
                }
            }
            // The trimmed result overwrites the file that was opened for editing.
            imagePath = filePath;
        } else {
            // finish() does not end onCreate, so the setup below still runs before the activity
            // closes.
            Toast.makeText(this, R.string.msg_no_photo_no_edit, Toast.LENGTH_LONG).show();
            finish();
        }

        // The listener is attached after the initial progress is set, so it does not forward the
        // starting value of 50 to the view.
        brushSizeSeekBar.setProgress(50);
        brushSizeSeekBar.setMax(100);

        brushSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Values below 6 are raised to a brush size of 5, so progress 0 through 5 all give
                // 5, and 6 gives 6.
                if (progress < 6) {
                    eraseView.setBrushSize(5);
                } else {
                    eraseView.setBrushSize(progress);
                }

            }
        });


        // An ad is shown on entry when one is loaded; the same check repeats on Back and in
        // finishWithResult.
        if (AdHelper.isAdLoaded(this.getApplication())) {
            AdHelper.showAd();
        }

        // Built here with the apply-effect message for the effect tasks; onClick later puts the
        // save message on the same dialog. It is not cancelable, so it stays up until a task
        // dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.title_wait));
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.title_apply_effect));

        // The ids passed to onSelected are matched against drawable resource ids in applyEffect;
        // any other id reaches the not-available toast.
        TextureMenuHelper.setup(this, (LinearLayout) findViewById(R.id.textureLayout), this,
                CutConstants.effectIcons, CutConstants.effectNames);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Leaving with Back uses the default handling, so no result intent is set and nothing is
        // saved.
        if (AdHelper.isAdLoaded(this.getApplication())) {
            AdHelper.showAd();
        }
        super.onBackPressed();
    }


    public Bitmap loadBitmap(String path) {
        // Returns null when the file is missing or cannot be decoded; the null is kept, and onDone
        // reports the load failure.
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Undo and redo highlight their own icon, hide the brush slider and leave zoom mode before
     * changing the view's history.
     */
    public void onUndoClick(View view) {

        redoButton.setImageResource(R.drawable.btn_redo_normal);
        undoButton.setImageResource(R.drawable.btn_undo_selected);
        sizeButton.setImageResource(R.drawable.btn_brushsize_normal);
        brushSizeSeekBar.setVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.undo();
    }

    public void onRedoClick(View view) {
        redoButton.setImageResource(R.drawable.btn_redo_selected);
        undoButton.setImageResource(R.drawable.btn_undo_normal);
        sizeButton.setImageResource(R.drawable.btn_brushsize_normal);
        brushSizeSeekBar.setVisibility(View.INVISIBLE);
        eraseView.setZoom(false);
        eraseView.redo();
    }

    /**
     * The four tool buttons (adder, erase, zoom, effects) form one choice. Each handler marks its
     * own icon selected, resets the other three, and sets the view's zoom, effect and adder modes
     * so that at most its own is on. Zoom also hides both the effect menu and the tool row.
     */
    public void onZoomClick(View view) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);


        toolsLayout.setVisibility(View.INVISIBLE);
        Drawable drawableAdder = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableAdder, null, null);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        Drawable drawableSelected = getResources().getDrawable(R.drawable.btn_zoom_selected);
        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableSelected, null, null);
        Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectDrawable, null, null);
        eraseView.setZoom(true);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(false);
    }

    /**
     * Erase is the state with zoom, effect and adder modes all off; the tool row is shown for
     * undo, redo and brush size.
     */
    public void onDeleteClick(View view) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        toolsLayout.setVisibility(View.VISIBLE);
        Drawable drawableAdder = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableAdder, null, null);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_erase_selected);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        Drawable drawableUnselected = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableUnselected, null, null);
        Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectDrawable, null, null);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(false);
    }

    /**
     * Opens the effect menu and hides the tool row; picks from the menu then reach onSelected.
     */
    public void onEffectClicked(View view) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.VISIBLE);
        toolsLayout.setVisibility(View.INVISIBLE);
        Drawable drawableAdder = getResources().getDrawable(R.drawable.btn_adder_normal);
        adderButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableAdder, null, null);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        Drawable drawableUnselected = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableUnselected, null, null);
        Drawable effectDrawableSelected = getResources().getDrawable(R.drawable.btn_effects_selected);
        effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectDrawableSelected, null, null);
        eraseView.setEffectMode(true);
        eraseView.setZoom(false);
        eraseView.setAdderMode(false);
    }

    /**
     * Only the slider is shown here; undo and redo hide it again.
     */
    public void onSizeClick(View view) {
        redoButton.setImageResource(R.drawable.btn_redo_normal);
        sizeButton.setImageResource(R.drawable.btn_brushsize_selected);
        undoButton.setImageResource(R.drawable.btn_undo_normal);
        eraseView.setZoom(false);
        brushSizeSeekBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shrinks the bitmap to the box around its non-transparent pixels. Returns null when no pixel
     * is found, so callers must check for null before saving.
     */
    private static Bitmap cropTransparentEdges(Bitmap originalBitmap) {

        Bitmap resultBitmap = null;

        // Low bounds start past the far edge and high bounds at zero, so the first visible pixel
        // sets all four.
        int lowX = originalBitmap.getWidth();  //create low bounds
        int lowY = originalBitmap.getHeight();
        int highX = 0, highY = 0;

        for (int x = 0; x < originalBitmap.getWidth(); ++x) {
            for (int y = 0; y < originalBitmap.getHeight(); ++y) {
                // Only a pixel whose ARGB value is exactly 0 counts as transparent; a pixel with
                // zero alpha but some color bits counts as visible. Every pixel is read through
                // getPixel, so the cost grows with width times height.
                if (originalBitmap.getPixel(x, y) != Color.TRANSPARENT) {
                    if (lowY > y)
                        lowY = y;
                    if (highY < y)
                        highY = y;
                    if (lowX > x)
                        lowX = x;
                    if (highX < x)
                        highX = x;
                }
            }
        }

        // Width and height count both ends. Non-transparent columns 10 through 30 give x=10 and
        // width 21, and a single non-transparent column gives width 1.
        int newWidth = (highX - lowX + 1);
        int newHeight = (highY - lowY + 1);

        // If no pixel was found the bounds stay crossed: for a 100 by 80 bitmap lowX stays 100 and
        // highX 0, giving width -99, so null is returned.
        if (newWidth > 0 && newHeight > 0)
            resultBitmap = originalBitmap.createBitmap(originalBitmap, lowX, lowY, newWidth, newHeight);

        return resultBitmap;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close icon only hides the info banner.
        if (id == R.id.imageButtonActivityStickerCloseNotification) {
            stickerInfoLayout.setVisibility(View.INVISIBLE);
        } else if (id == R.id.imageButtonIcDone) {


            // The dialog is reconfigured for saving. It is dismissed either below, when nothing is
            // left to save, or by the last save task.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setTitle(getString(R.string.title_wait));
            progressDialog.setMessage(getString(R.string.masg_save_progress));
            progressDialog.show();
            // The erased bitmap is saved twice: whole to originalPath and trimmed to imagePath.
            Bitmap croppedBitmap = eraseView.getErasedBitmap();


            Bitmap trimmedBitmap = croppedBitmap == null ? null : cropTransparentEdges(croppedBitmap);
            // A null trim means nothing visible is left (or no picture could be loaded), so nothing
            // is saved, and the dialog shown above is dismissed here.
            if (trimmedBitmap != null) {


                Log.e("gaurav", "croppedBitmap " + croppedBitmap.isRecycled());
                Log.e("gaurav", "trimmedBitmap " + trimmedBitmap.isRecycled());

                // Both tasks go through runSaveTask, so on newer systems they write in parallel
                // and may finish in either order.
                SaveBitmapTask originalSaveTask = new SaveBitmapTask(croppedBitmap, originalPath);

                SaveBitmapTask trimmedSaveTask = new SaveBitmapTask(trimmedBitmap, imagePath);
                runSaveTask(originalSaveTask);
                runSaveTask(trimmedSaveTask);
            } else {
                progressDialog.dismiss();
                Toast.makeText(this, R.string.msg_empty_image, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onDestroy() {

        // The view releases its own resources first. Only baseBitmap is recycled here, and
        // System.gc merely requests a collection.
        eraseView.release();
        if (baseBitmap != null) {
            baseBitmap.recycle();
            baseBitmap = null;
            System.gc();
        }
        super.onDestroy();
    }

    @Override
    public void onDone() {
        // A null base means decoding failed in onCreate; the companion bitmap may be null and is
        // passed on as it is.
        try {
            if (baseBitmap != null) {
                eraseView.setBitmaps(baseBitmap, effectBitmap);
            } else {
                Toast.makeText(this, R.string.title_load_fail, Toast.LENGTH_SHORT).show();

            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while handing the bitmaps over frees the base bitmap and
            // reports a load failure instead of crashing.
            if (baseBitmap != null) {
                baseBitmap.recycle();
                baseBitmap = null;
                System.gc();
            }

            Toast.makeText(this, R.string.title_load_fail, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSelected(int effectId) {
        Log.v("effectId", "effect id " + effectId);

        // Only the first pick on a picture with a companion file asks first; once effectApplied is
        // set, every later pick applies directly.
        if (effectApplied == true) {
            applyEffect(effectId);
        } else if (effectPath != null) {
            // the first effect on an edited sticker needs the user's confirmation
            showConfirmDialog(effectId);
        } else {
            applyEffect(effectId);
        }

    }

    /**
     * Keeps two slots, a color effect (primary) and a flip (secondary). A color pick on top of an
     * active flip recomputes the flip first; a flip pick on top of an active color recomputes that
     * color and then flips. With neither slot active the chain starts again from
     * CutConstants.cutBitmap. Example: sepia, then horizontal flip. Sepia runs on cutBitmap; the
     * flip pick calls scheduleEffects(sepia, flip), so sepia is redone and the flip runs on its
     * result.
     */
    private void applyEffect(int effectId) {
        effectApplied = true;
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        // The adder tool is hidden on any pick, and nothing but onCreate shows it again.
        adderButton.setVisibility(View.GONE);
        switch (effectId) {
            case R.drawable.effect_blackandwhite_normal:
                // A color effect replaces the earlier one rather than stacking on it:
                // advanceCutBitmap is reset to cutBitmap, or rebuilt from the active flip.
                if (secondaryEffectSet) {
                    scheduleEffects(secondaryEffectId, R.drawable.effect_blackandwhite_normal);
                } else {
                    CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                    startEffectTask(R.drawable.effect_blackandwhite_normal);
                }
                primaryEffectSet = true;
                primaryEffectId = R.drawable.effect_blackandwhite_normal;
                break;

            case R.drawable.effect_fliphorizontal_normal:
                if (primaryEffectSet) {
                    scheduleEffects(primaryEffectId, R.drawable.effect_fliphorizontal_normal);
                } else if (secondaryEffectSet) {
                    CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                    scheduleEffects(R.drawable.effect_fliphorizontal_normal, R.drawable.effect_fliphorizontal_normal);
                } else {
                    CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                    startEffectTask(R.drawable.effect_fliphorizontal_normal);
                }
                // After a flip the color slot is cleared, so a later color pick takes the flip
                // path of scheduleEffects instead of recomputing the old color.
                primaryEffectSet = false;
                secondaryEffectSet = true;
                secondaryEffectId = R.drawable.effect_fliphorizontal_normal;
                break;

            case R.drawable.effect_flipvertical_normal:
                if (primaryEffectSet) {
                    scheduleEffects(primaryEffectId, R.drawable.effect_flipvertical_normal);
                } else if (secondaryEffectSet) {
                    CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                    scheduleEffects(R.drawable.effect_flipvertical_normal, R.drawable.effect_flipvertical_normal);
                } else {
                    CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                    startEffectTask(R.drawable.effect_flipvertical_normal);
                }
                primaryEffectSet = false;
                secondaryEffectSet = true;
                secondaryEffectId = R.drawable.effect_flipvertical_normal;
                break;

            case R.drawable.effect_oldphoto_normal:
                if (secondaryEffectSet) {
                    scheduleEffects(secondaryEffectId, R.drawable.effect_oldphoto_normal);
                } else {
                    CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                    startEffectTask(R.drawable.effect_oldphoto_normal);
                }
                primaryEffectSet = true;
                primaryEffectId = R.drawable.effect_oldphoto_normal;
                break;

            // Original puts cutBitmap back in the view and clears both slots; the ids become -1,
            // which scheduleEffects ignores.
            case R.drawable.effect_orignal_normal:
                if (CutConstants.cutBitmap != null) {
                    eraseView.setEffectBitmap(CutConstants.cutBitmap);
                }
                primaryEffectSet = false;
                secondaryEffectSet = false;
                primaryEffectId = -1;
                secondaryEffectId = -1;
                break;

            case R.drawable.effect_sepia_normal:
                if (secondaryEffectSet) {
                    scheduleEffects(secondaryEffectId, R.drawable.effect_sepia_normal);
                } else {
                    CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                    startEffectTask(R.drawable.effect_sepia_normal);
                }
                primaryEffectSet = true;
                primaryEffectId = R.drawable.effect_sepia_normal;
                break;

            // Unknown ids only show a toast, but effectApplied is already set and the adder
            // already hidden above.
            default:
                Toast.makeText(getBaseContext(), R.string.msg_effect_not_avail, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Adder mode shows the tool row like erase mode but turns on the view's adder mode.
     */
    public void onAdderClick(View v) {
        findViewById(R.id.textureMenuLayout).setVisibility(View.GONE);
        toolsLayout.setVisibility(View.VISIBLE);
        Drawable drawableAdder = getResources().getDrawable(R.drawable.btn_adder_selected);
        adderButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableAdder, null, null);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_erase_normal);
        deleteButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        Drawable drawableUnselected = getResources().getDrawable(R.drawable.btn_zoom_normal);
        zoomButton.setCompoundDrawablesWithIntrinsicBounds(null, drawableUnselected, null, null);
        Drawable effectDrawable = getResources().getDrawable(R.drawable.btn_effects_normal);
        effectButton.setCompoundDrawablesWithIntrinsicBounds(null, effectDrawable, null, null);
        eraseView.setZoom(false);
        eraseView.setEffectMode(false);
        eraseView.setAdderMode(true);

    }

    /**
     * Uses a custom layout instead of the builder's buttons, so the two buttons must dismiss the
     * dialog themselves.
     */
    private void showConfirmDialog(final int effectId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.layout_dialog, null, false);
        builder.setView(dialogView);
        ((TextView) dialogView.findViewById(R.id.textView1)).setText(R.string.msg_confirm_apply_effect);
        final Button buttonYes = (Button) dialogView.findViewById(R.id.buttonDialogYes);
        final Button buttonNo = (Button) dialogView.findViewById(R.id.buttonDialogNo);

        buttonYes.setText(R.string.title_ok);
        buttonNo.setText(R.string.title_cancel);

        final AlertDialog dialog = builder.create();
        dialog.show();

        buttonYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The view drops pending changes and its original bitmap before the first effect
                // is applied.
                eraseView.clearPending();

                eraseView.setOriginalBmp(null);
                applyEffect(effectId);


                dialog.dismiss();
            }
        });

        buttonNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Cancel applies nothing and leaves effectApplied false, so the next pick asks
                // again.
                dialog.dismiss();
            }
        });

    }

    /**
     * Starts the background work for one effect. Color effects run in EffectApplyTask on
     * CutConstants.advanceCutBitmap; flips pass the current bitmap to FlipTask through
     * SharedEffectBitmap, and fall back to cutBitmap when advanceCutBitmap is null or recycled.
     */
    private void startEffectTask(int effectId) {
        switch (effectId) {
            case R.drawable.effect_orignal_normal:
                if (CutConstants.cutBitmap != null) {
                    eraseView.setEffectBitmap(CutConstants.cutBitmap);
                }
                break;

            case R.drawable.effect_oldphoto_normal:
                new EffectApplyTask().execute(R.drawable.effect_oldphoto_normal);
                break;
            case R.drawable.effect_sepia_normal:
                new EffectApplyTask().execute(R.drawable.effect_sepia_normal);
                break;

            case R.drawable.effect_blackandwhite_normal:
                new EffectApplyTask().execute(R.drawable.effect_blackandwhite_normal);
                break;

            case R.drawable.effect_fliphorizontal_normal:
                if (CutConstants.advanceCutBitmap != null && !CutConstants.advanceCutBitmap.isRecycled()) {
                    SharedEffectBitmap.bitmap = CutConstants.advanceCutBitmap;
                    new FlipTask(eraseView, this, FlipDirection.LEFT).execute();
                } else {
                    SharedEffectBitmap.bitmap = CutConstants.cutBitmap;
                    new FlipTask(eraseView, this, FlipDirection.LEFT).execute();
                }

                break;
            case R.drawable.effect_flipvertical_normal:
                if (CutConstants.advanceCutBitmap != null && !CutConstants.advanceCutBitmap.isRecycled()) {
                    SharedEffectBitmap.bitmap = CutConstants.advanceCutBitmap;
                    new FlipTask(eraseView, this, FlipDirection.TOP).execute();
                } else {
                    SharedEffectBitmap.bitmap = CutConstants.cutBitmap;
                    new FlipTask(eraseView, this, FlipDirection.TOP).execute();
                }

                break;
            default:
                Toast.makeText(getBaseContext(), getString(R.string.msg_effect_not_avail), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    // recomputes the current effect first, then applies the next one on its result
    private void scheduleEffects(int current, int next) {
        // All five known effects take the same path. Any other current id, such as -1, starts
        // nothing, and the next effect is dropped.
        switch (current) {
            case R.drawable.effect_blackandwhite_normal:
                new EffectComputeTask(current, next).execute();
                break;

            case R.drawable.effect_fliphorizontal_normal:
                new EffectComputeTask(current, next).execute();
                break;
            case R.drawable.effect_flipvertical_normal:
                new EffectComputeTask(current, next).execute();
                break;
            case R.drawable.effect_oldphoto_normal:
                new EffectComputeTask(current, next).execute();
                break;
            case R.drawable.effect_sepia_normal:
                new EffectComputeTask(current, next).execute();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the effect already in place into CutConstants.advanceCutBitmap, then starts the
     * next effect on it from the main thread. Parameters passed to execute are ignored; both ids
     * come from the constructor.
     */
    class EffectComputeTask extends AsyncTask<Integer, Void, Bitmap> {

        public EffectComputeTask(int currentEffect, int nextEffect) {
            this.nextEffect = nextEffect;
            this.effectCode = currentEffect;
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {

            // With no cutBitmap nothing is computed, and the earlier advanceCutBitmap is returned
            // unchanged.
            if (CutConstants.cutBitmap != null) {
                switch (effectCode) {
                    case R.drawable.effect_oldphoto_normal:
                        try {
                            // Color effects read SharedEffectBitmap.bitmap when it is set, else
                            // cutBitmap; only the black-and-white case also skips a recycled
                            // shared bitmap.
                            if (SharedEffectBitmap.bitmap != null) {
                                CutConstants.advanceCutBitmap = EffectFilters.oldPhoto(SharedEffectBitmap.bitmap);
                            } else {
                                CutConstants.advanceCutBitmap = EffectFilters.oldPhoto(CutConstants.cutBitmap);
                            }
                        } catch (OutOfMemoryError e) {
                            // On low memory the task returns null and advanceCutBitmap keeps its
                            // earlier value, which onEffectComputed still uses.
                            e.printStackTrace();
                            return null;
                        }

                        break;
                    case R.drawable.effect_sepia_normal:
                        try {
                            if (SharedEffectBitmap.bitmap != null) {
                                CutConstants.advanceCutBitmap = BitmapEffects.applySepia(SharedEffectBitmap.bitmap);
                            } else {
                                CutConstants.advanceCutBitmap = BitmapEffects.applySepia(CutConstants.cutBitmap);
                            }
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }


                        break;

                    case R.drawable.effect_blackandwhite_normal:
                        try {

                            if (SharedEffectBitmap.bitmap != null && !SharedEffectBitmap.bitmap.isRecycled()) {
                                CutConstants.advanceCutBitmap = BitmapEffects.applyDesaturate(SharedEffectBitmap.bitmap);
                            } else {
                                CutConstants.advanceCutBitmap = BitmapEffects.applyDesaturate(CutConstants.cutBitmap);
                            }

                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }


                        break;

                    // A flip changes no pixels here: the shared bitmap, or cutBitmap when that is
                    // null or recycled, becomes the base for the next effect.
                    case R.drawable.effect_fliphorizontal_normal:
                        if (SharedEffectBitmap.bitmap != null && !SharedEffectBitmap.bitmap.isRecycled()) {
                            CutConstants.advanceCutBitmap = SharedEffectBitmap.bitmap;
                        } else {
                            CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                        }

                        break;
                    case R.drawable.effect_flipvertical_normal:
                        if (SharedEffectBitmap.bitmap != null && !SharedEffectBitmap.bitmap.isRecycled()) {
                            CutConstants.advanceCutBitmap = SharedEffectBitmap.bitmap;
                        } else {
                            CutConstants.advanceCutBitmap = CutConstants.cutBitmap;
                        }
                        break;

                    default:
                        break;
                }
            }

            return CutConstants.advanceCutBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onEffectComputed(result);
        }

        protected void onEffectComputed(Bitmap result) {
            // The result argument is not read. The shared bitmap is taken from advanceCutBitmap,
            // falling back to cutBitmap, so the next effect starts from whatever is stored there.
            if (CutConstants.advanceCutBitmap != null && !CutConstants.advanceCutBitmap.isRecycled()) {
                SharedEffectBitmap.bitmap = CutConstants.advanceCutBitmap;
            } else {
                SharedEffectBitmap.bitmap = CutConstants.cutBitmap;
            }
            // The next effect starts only after the dialog is dismissed; that task shows the
            // dialog again in its own onPreExecute.
            if (progressDialog != null) {
                progressDialog.dismiss();
                startEffectTask(nextEffect);
            }

        }

        int nextEffect;

        int effectCode;
    }


    /**
     * Applies one color effect to CutConstants.advanceCutBitmap, replaces the static with the
     * filter's return value, and shows it in the view. The effect id is the single execute
     * parameter.
     */
    class EffectApplyTask extends AsyncTask<Integer, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {
            int effect = params[0];
            // An id of 0, or a null advanceCutBitmap, yields null, so the view is left unchanged.
            if (effect == 0) {
                return null;
            }
            if (CutConstants.advanceCutBitmap != null) {
                switch (effect) {
                    case R.drawable.effect_oldphoto_normal:
                        try {
                            CutConstants.advanceCutBitmap = EffectFilters.oldPhoto(CutConstants.advanceCutBitmap);

                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }

                        break;
                    case R.drawable.effect_sepia_normal:
                        try {

                            CutConstants.advanceCutBitmap = BitmapEffects.applySepia(CutConstants.advanceCutBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;

                        }
                        break;

                    case R.drawable.effect_blackandwhite_normal:
                        try {
                            CutConstants.advanceCutBitmap = BitmapEffects.applyDesaturate(CutConstants.advanceCutBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }

                        break;

                    case 5:
                        try {
                            CutConstants.advanceCutBitmap = BitmapEffects.applySepia(CutConstants.advanceCutBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }
                        break;
                    case 4:
                        try {
                            CutConstants.advanceCutBitmap = EffectFilters.vintage(CutConstants.advanceCutBitmap);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }
                        break;
                    default:
                        break;
                }

            }
            return CutConstants.advanceCutBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            onEffectApplied(result);
        }

        /**
         * The dialog is dismissed on every outcome. A null result (low memory, zero id or nothing
         * to filter) leaves the view showing its previous bitmap.
         */
        protected void onEffectApplied(Bitmap result) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (result != null) {
                eraseView.setEffectBitmap(CutConstants.advanceCutBitmap);
            }
        }

    }

    /**
     * Runs on a save task's thread. An existing file is deleted first and then rewritten as PNG;
     * failing to open the file sets saveFailed, which the last finishing task reads.
     */
    private void saveBitmap(Bitmap bitmap, String path) {

        Log.e("EditActivity", "File:" + path);
        File file = new File(path);

        if (file.exists()) {
            file.delete();
        }

        Uri photoFile = Uri.fromFile(file);

        if (photoFile != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            } catch (IOException e) {
                e.printStackTrace();
                saveFailed = true;
            } finally {
                StreamUtils.close(fos);
            }
        }
    }

    private void runSaveTask(SaveBitmapTask task) {
        // From that API level, plain execute runs tasks one at a time on a shared serial executor;
        // the thread pool lets the two saves run together.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }


    /**
     * Holds one bitmap and its target path; the bitmap is compressed in the background, and
     * completion is counted on the main thread.
     */
    private class SaveBitmapTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public SaveBitmapTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            saveBitmap(bitmap, path);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onSaveFinished(result);
        }

        protected void onSaveFinished(Void result) {
            Log.e("test", "done");
            finishedTaskCount++;
            // Two save tasks are started per Done click, so the activity finishes only after both
            // have reported back. The counter is only touched in onPostExecute, which runs on the
            // main thread, so the increments cannot interleave. A failed save is reported and the
            // screen stays open, so Done can be pressed again.
            if (finishedTaskCount == 2) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (saveFailed) {
                    Toast.makeText(EditActivity.this, R.string.msg_save_error, Toast.LENGTH_SHORT).show();
                    // Resetting both lets a repeated Done click count its two new tasks from zero.
                    finishedTaskCount = 0;
                    saveFailed = false;
                } else {
                    finishWithResult();
                }
            }
        }

    }

    /**
     * Reached only after both saves succeeded. Commits the view's state and drops its drawing
     * cache before the activity closes.
     */
    public void finishWithResult() {
        eraseView.commit();
        eraseView.destroyDrawingCache();


        if (AdHelper.isAdLoaded(this.getApplication())) {
            AdHelper.showAd();
        }

        // Only for an edited sticker with companion files, and only once an effect was applied.
        // basePath is the same path the full bitmap was just saved to, so that file is deleted
        // along with the effect file.
        if (effectApplied) {
            if (effectPath != null && basePath != null) {
                File effectFile = new File(effectPath);
                if (effectFile.exists()) {
                    effectFile.delete();
                }
                File originalFile = new File(basePath);
                if (originalFile.exists()) {
                    originalFile.delete();
                }
            }
        }

        // The result is set when the intent's "result return" extra is true or absent; otherwise
        // the activity closes without setting one.
        if (imagePath != null && imagePath != "") {
            if (getIntent().getBooleanExtra("result return", true)) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", imagePath);
                setResult(Activity.RESULT_OK, returnIntent);
            }
        }

        finish();
    }


}
