/*
 * Runs the photo-cutting screen. It decodes the chosen file at about screen size on a background
 * task, hands the result to CutView, and acts when the view reports a finished selection. A
 * smart-cut selection goes through EdgeDetectTask and saveCutImages. The other modes crop the
 * region from the full-resolution file in saveCroppedRegion and then call saveCutResult. Both save
 * paths write a cropped, a view-size and a trimmed PNG under one timestamp, after which
 * finishWithResult reports a failed write, returns the trimmed path to a calling CutActivity, or
 * opens the display screen. The rotation field, set from EXIF by loadScaledBitmap, has to be
 * current before saveCroppedRegion maps view coordinates back to file pixels.
 */
package com.km.draw.magic.cutcollage;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.km.draw.magic.R;
import com.km.draw.magic.cutcollage.view.touch.PathItem;
import com.km.draw.magic.cutcollage.view.touch.TouchController;
import com.km.draw.magic.cutcollage.flickr.PhotoLicenseActivity;
import com.km.edgedetection.EdgeDetection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for its buttons and as the target of the view and selection
 * callbacks below: onSelectionComplete, onItemTapped and onSelected.
 */
@SuppressLint("NewApi")
public class CutActivity extends AppCompatActivity implements
        OnClickListener, CutView.OnActionListener, SelectionListener {
    /**
     * Created by the first CollageLoadTask that finds it null. Later tasks see a non-null dialog,
     * so they neither create nor show one.
     */
    public ProgressDialog waitDialog;
    /**
     * Static, so every instance shares it. In the normal, non-result-return flow it is set false
     * before the view-size image is saved, and SaveImageTask sets it true again when its write
     * completes.
     */
    public static boolean isIdle = true;
    /**
     * This path and the next two share one timestamp. saveCutImages or saveCutResult sets them
     * before any save task reads them, and finishWithResult hands them on.
     */
    private String viewSizePath;
    private String cutImagePath;
    private String resultPath;
    /**
     * Clockwise degrees (0, 90, 180 or 270) taken from the EXIF orientation of the last file
     * loadScaledBitmap read. Each call overwrites it, including the calls made by CollageLoadTask.
     */
    private int rotation;
    /**
     * onSelectionComplete treats SMART_CUT as an edge-detection cut and FREE_FORM as a crop along
     * the drawn path. Every other mode crops a shape built from the selection rectangle.
     */
    enum CutMode {
        FREE_FORM, SQUARE, CIRCLE, HEART,STAR,SMART_CUT
    };

    /**
     * Kept separate from the view's own mode. buildShapePath picks its shape from this field,
     * while onSelectionComplete branches on cutView.getCutMode().
     */
    public static CutMode cutShape = CutMode.FREE_FORM;

    private ImageButton saveButton;
    private CutView cutView;
    private String sourcePath;
    private RelativeLayout stickerInfoLayout;
    private TextView stickerInfoText;
    private Point screenSize;
    private String noMediaPath;
    private ProgressDialog progressDialog;
    private ProcessDialog loadingDialog;
    private ImageView licenceView;
    private boolean isCollage;
    ArrayList<String> imagePaths;
    private String licenceUrl;
    /**
     * Read from the "iscut" extra. It sets the view's mode and chooses which instruction text is
     * shown.
     */
    private boolean cutRequested;
    /**
     * Written by EdgeDetectTask on its background thread and read by saveCutImages after that task
     * completes.
     */
    Bitmap edgeBitmap;
    /**
     * When true, an image picked for request 100 opens a new CutActivity for cutting instead of
     * going straight into the collage.
     */
    boolean directReturn = true;
    /**
     * Request codes. Both are final fields with constant initializers, which lets them serve as
     * case labels in onActivityResult.
     */
    private final int requestTextImage = 1100;
    private final int requestSticker = 1001;
	private ImageView smartCutIcon;
	private ImageView exactCutIcon;
	private ImageView circleCutIcon;
	private ImageView squareCutIcon;
	/**
	 * Panel of cut-style buttons. cutStyle shows and hides it.
	 */
	private LinearLayout cutStyleOptions;
    /**
     * Reads the launch extras, starts the asynchronous image load and sets up the screen. An
     * exception while reading extras or starting the load shows a toast and finishes the activity
     * before the rest of setup runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        initViews();
        // The dialog must exist before loadImage is called, because the load task's onPreExecute
        // shows it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getString(R.string.title_loading));


        Intent intent = getIntent();

        if (intent != null) {
            try {
                sourcePath = intent.getStringExtra("url");
                cutRequested = intent.getBooleanExtra("iscut", false);
                isCollage = intent.getBooleanExtra("iscollage", false);
                licenceUrl = intent.getStringExtra("licence");

                // The licence icon is visible only when the caller passed a licence URL. Tapping
                // it opens PhotoLicenseActivity.
                if (licenceUrl != null) {
                    licenceView.setVisibility(ImageView.VISIBLE);
                } else {
                    licenceView.setVisibility(ImageView.GONE);
                }

                // Sets the view's mode before the bitmap arrives, so the view already knows
                // whether it is cutting or pasting when setSourceBitmap runs.
                cutView.setMode(cutRequested);
                loadImage(sourcePath);
            } catch (Exception e) {
                Toast.makeText(this, R.string.msg_unable_to_load,
                        Toast.LENGTH_LONG).show();
                finish();
                return;
            }

        }
        // Runs even when there is no intent. The text then follows the default cutRequested value
        // of false.
        updateInstructionText();

        // Shows an ad only when AdHelper reports one as available.
        if (com.dexati.ads.AdHelper.isAvailable(getApplication())) com.dexati.ads.AdHelper.show();

      smartCutIcon=(ImageView)findViewById(R.id.imageButtonIcSmartCut);
      exactCutIcon=(ImageView)findViewById(R.id.imageButtonIcExactCut);
      circleCutIcon=(ImageView)findViewById(R.id.imageButtonIcCircleCut);
      squareCutIcon=(ImageView)findViewById(R.id.imageButtonIcSquareCut);	
	  // Smart cut starts highlighted to match the SMART_CUT mode that initViews sets on the view.
	  smartCutIcon.setImageResource(R.drawable.btn_smartcut_selected);
      cutStyleOptions=(LinearLayout)findViewById(R.id.cutstyleOptions);
		
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Must run before anything touches cutView, licenceView or the instruction views. It also
     * caches the display size that mapPointsToBitmap later uses for scaling.
     */
    private void initViews() {
        screenSize = getDisplaySize(((WindowManager) getSystemService(WINDOW_SERVICE))
                .getDefaultDisplay());
        cutView = (CutView) findViewById(R.id.sticker);
        // Default cut mode. The icon highlighted in onCreate is chosen to match it.
        cutView.setCutMode(CutMode.SMART_CUT);
        licenceView = (ImageView) findViewById(R.id.imgShowLicence);
        cutView.setOnActionListener(this);
        saveButton = (ImageButton) findViewById(R.id.imageButtonIcSave);
        stickerInfoLayout = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
        stickerInfoText = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
        licenceView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (com.dexati.ads.AdHelper.isAvailable(getApplication())) com.dexati.ads.AdHelper.show();
        super.onBackPressed();
    }

    /**
     * Each of the four cut-mode buttons highlights its own icon, resets the other three and
     * switches the view's cut mode. Icon state and view mode are kept in step only here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageButtonIcSave:
                // Asks the view to finish the current selection.
                cutView.completeSelection();
                break;
            case R.id.imgShowLicence:
                // Guarded because the licence view can receive clicks only while it is visible,
                // and it is visible only when licenceUrl is set.
                if (licenceUrl != null) {
                    Intent i = new Intent(this, PhotoLicenseActivity.class);
                    i.putExtra("license", licenceUrl);
                    startActivity(i);
                }
                break;
            case R.id.imageButtonActivityStickerCloseNotification:
                stickerInfoLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.imageButtonIcSmartCut:
            	smartCutIcon.setImageResource(R.drawable.btn_smartcut_selected);
				exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
				circleCutIcon.setImageResource(R.drawable.btn_circlecut_normal);
				squareCutIcon.setImageResource(R.drawable.btn_squarecut_normal);
				cutView.setCutMode(CutMode.SMART_CUT);
				break;
				case R.id.imageButtonIcExactCut:
				smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
				exactCutIcon.setImageResource(R.drawable.btn_exactcut_selected);
				circleCutIcon.setImageResource(R.drawable.btn_circlecut_normal);
				squareCutIcon.setImageResource(R.drawable.btn_squarecut_normal);
				cutView.setCutMode(CutMode.FREE_FORM);	
				break;
            case R.id.imageButtonIcSquareCut:
                smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
                exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
                circleCutIcon.setImageResource(R.drawable.btn_circlecut_normal);
                squareCutIcon.setImageResource(R.drawable.btn_squarecut_selected);
                cutView.setCutMode(CutMode.SQUARE);
                break;
            case R.id.imageButtonIcCircleCut:
                smartCutIcon.setImageResource(R.drawable.btn_smartcut_normal);
                exactCutIcon.setImageResource(R.drawable.btn_exactcut_normal);
                circleCutIcon.setImageResource(R.drawable.btn_circlecut_selected);
                squareCutIcon.setImageResource(R.drawable.btn_squarecut_normal);
                cutView.setCutMode(CutMode.CIRCLE);	
				break;
        }
    }

    /**
     * Decodes on an AsyncTask and shows progressDialog in the meantime. Any decode exception
     * becomes a null result, which shows a toast and closes the screen.
     */
    private void loadImage(String path) {
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected void onPreExecute() {
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            protected Bitmap doInBackground(String... path) {
                Bitmap bitmap = null;
                try {
                    bitmap = loadScaledBitmap(path[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                    bitmap = null;
                }
                return bitmap;
            }

            protected void onPostExecute(Bitmap result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (result != null) {
                    cutView.setSourceBitmap(result);
                    cutView.invalidate();
                } else {
                    Toast.makeText(CutActivity.this, getString(R.string.msg_unable_to_load),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        }.execute(path);
    }

    /**
     * In paste mode the save button is made visible. In cut mode its visibility is left as the
     * layout defines it.
     */
    private void updateInstructionText() {
        if (cutRequested) {
            stickerInfoText.setText(getString(R.string.label_screen_1_cut_message));
        } else {
            stickerInfoText.setText(getString(R.string.label_screen_1_paste_message));
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decodes the file with a power-of-two sample size so its shorter-limited side stays near the
     * screen's smaller dimension. It then applies the EXIF rotation and records that rotation in
     * the rotation field.
     */
    private Bitmap loadScaledBitmap(String path) throws FileNotFoundException {
        // SCALED_MAX_SIZE is the smaller of the display's width and height. For example, a
        // 1080×1920 screen gives 1080.
        Display display = getWindowManager().getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int SCALED_MAX_SIZE = display.getWidth() < display.getHeight() ?
                display.getWidth() : display.getHeight();

        File file = new File(path);
        Options options = new Options();
        // The first pass decodes bounds only, so it allocates no pixels, and options receives just
        // outWidth and outHeight.
        options.inJustDecodeBounds = true;

        FileInputStream in = new FileInputStream(file);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        StreamUtils.close(in);
        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;
        int orientation = 0;

        // Reset before reading EXIF, so a file with no orientation tag, or unreadable EXIF data,
        // is not rotated by a value left over from an earlier file.
        rotation = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException e) {
            // unreadable EXIF data leaves the image unrotated
        }

        // Halves the size while both halves stay at or above the limit. For example, 4000×3000
        // with a limit of 1080 first gives 2000×1500 at scale 2; the next halving would give 1000,
        // which is below 1080, so scale stays 2.
        while (true) {
            if (width / 2 < SCALED_MAX_SIZE || height / 2 < SCALED_MAX_SIZE) {
                break;
            }

            width /= 2;
            height /= 2;
            scale *= 2;
        }

        // A second stream is opened because the first one was consumed and closed by the bounds
        // pass.
        Options sampleOptions = new Options();
        sampleOptions.inSampleSize = scale;
        in = new FileInputStream(file);
        bitmap = BitmapFactory.decodeStream(in, null, sampleOptions);
        StreamUtils.close(in);

        // The rotated copy replaces the decoded bitmap, and the unrotated source is recycled to
        // free its pixels.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

            bitmap.recycle();
            bitmap = newBitmap;
        }

        return bitmap;
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getDisplaySize(final Display display) {

        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (java.lang.NoSuchMethodError ignore) { // Older device
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Converts the selection into bitmap pixel coordinates, then dispatches by the view's cut
     * mode. Smart cut starts EdgeDetectTask. The other modes crop from the source file on a
     * background task, save the result and toast the outcome.
     */
    @Override
    public void onSelectionComplete(final RectF rect, final Path path, List<Point> points) {

        Path pathSrc = new Path();

        // For shape modes the selection rectangle's top-left and bottom-right corners are appended
        // to the list, and the shape branch below builds its rectangle from the first two points.
        if(cutView.getCutMode() != CutMode.FREE_FORM) {
            points.add(new Point((int)rect.left, (int)rect.top));
            points.add(new Point((int)rect.right, (int)rect.bottom));
        }

        // Mutates the Point objects in place, so every later use of points sees bitmap
        // coordinates.
        mapPointsToBitmap(points);
        if(cutView.getCutMode() == CutMode.SMART_CUT) {
            // Smooths the stroke with quadratic segments: each earlier point is the control point
            // and the midpoint with the next point is the end. For (0,0),(10,0),(10,10) this gives
            // moveTo(0,0), quadTo(0,0,5,0), and then lineTo(10,0) for the last index.
            for (int p = 0; p < points.size(); p++) {
                if (p == 0) {

                    pathSrc.moveTo(points.get(p).x, points.get(p).y);

                } else if (p == points.size()-1) {

                    pathSrc.lineTo(points.get(p-1).x, points.get(p-1).y);

                } else {

                    pathSrc.quadTo(points.get(p-1).x,
                            points.get(p-1).y,
                            (points.get(p).x + points.get(p-1).x)/2,
                            (points.get(p).y + points.get(p-1).y)/2);

                }

            }

            // Edge detection reads its path and clipping rectangle from the view itself.
            new EdgeDetectTask().execute();
        }else if (cutView.getCutMode() == CutMode.FREE_FORM) {
            for (int p = 0; p < points.size(); p++) {
                if (p == 0) {

                    pathSrc.moveTo(points.get(p).x, points.get(p).y);

                } else if (p == points.size()-1) {

                    pathSrc.lineTo(points.get(p-1).x, points.get(p-1).y);

                } else {

                    pathSrc.quadTo(points.get(p-1).x,
                            points.get(p-1).y,
                            (points.get(p).x + points.get(p-1).x)/2,
                            (points.get(p).y + points.get(p-1).y)/2);

                }

            }
        }else{
            // The rectangle is built from the first two points.
            buildShapePath(new RectF((int)points.get(0).x, (int)points.get(0).y, (int)points.get(1).x, (int)points.get(1).y));
        }

        try {
            // Smart cut is handled entirely by EdgeDetectTask, so only the other modes crop from
            // the file here.
            if(cutView.getCutMode() != CutMode.SMART_CUT)
                new AsyncTask<String, Void, String>() {
                    @Override
                    protected void onPreExecute() {
                        // This dialog is dismissed in onPostExecute below. If the save tasks
                        // finish first, finishWithResult or TrimSaveTask dismiss and clear it.
                        loadingDialog = new ProcessDialog(CutActivity.this);
                        super.onPreExecute();
                    }

                    protected String doInBackground(String... input) {

                        try {
                            // saveCroppedRegion throws IOException, so it runs here on the
                            // background thread rather than on the UI thread. An area too small
                            // is reported there, and nothing is saved.
                            if (saveCroppedRegion(rect, path, true)) {
                                // saveCutResult runs on this background thread. It fixes the
                                // output paths and starts the save tasks that eventually call
                                // finishWithResult.
                                saveCutResult(cutView.getViewSizeCroppedImage());
                                return getString(R.string.msg_copy_photo_sucess);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            return getString(R.string.msg_unable_to_load);
                        }

                        // Null means the area was too small. saveCroppedRegion has already shown
                        // that toast, so onPostExecute adds nothing.
                        return null;
                    }

                    protected void onPostExecute(String message) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        if (message != null) {
                            Toast.makeText(CutActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps view coordinates to pixels of the bitmap held by the view, assuming the image is
     * centred with equal margins. For example, a 1080-wide screen with imageRect.left of 40 gives
     * a width of 1000; a 2000-px-wide bitmap then scales by 2, so x = 540 becomes (540 − 40) × 2 =
     * 1000.
     */
    private void mapPointsToBitmap(List<Point> points) {
        for (Point pt : points) {
            Bitmap bitmap = cutView.getBitmap();
            float sw = screenSize.x;
            float sh = screenSize.y;
            bitmap.getHeight();
            bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            int bitmapWidth = bitmap.getWidth();
            // The drawable area is the screen minus the margin on both sides, which is why the
            // offset is doubled.
            int height = (int) (sh - 2 * cutView.imageRect.top);
            int width = (int) (sw - 2 * cutView.imageRect.left);
            float bscaleW = bitmapWidth * 1.0f / width * 1.0f;
            float bscaleH = bitmapHeight * 1.0f / height * 1.0f;
            float x = pt.x - cutView.imageRect.left;
            float y = pt.y - cutView.imageRect.top;
            pt.x = (int) (x * bscaleW);
            pt.y = (int) (y * bscaleH);
        }
    }

    /**
     * Returns false when the selection holds too little of the picture; it says so itself.
     */
    private boolean saveCroppedRegion(RectF rect, Path path, boolean trim) throws IOException {
        // Works on the original file rather than the screen-size copy, so the crop keeps full
        // resolution.
        File file = new File(sourcePath);

        Options options1 = new Options();
        options1.inJustDecodeBounds = true;
        // Bounds-only decode. options1 then carries the file's true width and height, which are
        // used for scaling and clamping.
        BitmapFactory.decodeFile(sourcePath, options1);

        FileInputStream in = new FileInputStream(file);
        // BitmapRegionDecoder decodes just the needed rectangle, so the whole large image is never
        // held in memory.
        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
        RectF viewCropRegion = new RectF(rect);

        // Moves the selection from view coordinates into coordinates relative to the displayed
        // image.
        viewCropRegion.offset(-cutView.displayRect.left, -cutView.displayRect.top);

        Path viewCropPath = new Path(path);
        // The path is made relative to the selection's own top-left, which matches the origin of
        // the region bitmap decoded below.
        viewCropPath.offset(-rect.left, -rect.top);

        boolean rotated = (rotation == 270 || rotation == 90);

        // File pixels per display pixel. For a 90° or 270° file, the stored width lies along the
        // displayed height. For example, a 4000-px-wide unrotated file shown 1000 px wide gives 4.
        float imageToViewScale = rotated ? (float) options1.outWidth / cutView.displayRect.height()
                : (float) options1.outWidth / cutView.displayRect.width();

        // Undoes the EXIF rotation so the rectangle is expressed in the file's stored orientation
        // before it is scaled.
        RectF unrotatedViewCropRegion = rotateRect(viewCropRegion, rotation,
                cutView.displayRect.width(), cutView.displayRect.height());

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(imageToViewScale, imageToViewScale);
        RectF imageCropRegion = new RectF();
        scaleMatrix.mapRect(imageCropRegion, new RectF(unrotatedViewCropRegion));

        Rect imageCropRegionInt = new Rect();
        // roundOut grows the rectangle to whole pixels, so fractional edges never cut off content.
        imageCropRegion.roundOut(imageCropRegionInt);

        if (imageCropRegionInt.left < 0) {
            int left = imageCropRegionInt.left;
        }

        if (imageCropRegionInt.top < 0) {
            int top = imageCropRegionInt.top;
        }

        // Clamps the region to the file's bounds. A selection that extends past the image loses
        // only the part outside.
        imageCropRegionInt.set(imageCropRegionInt.left > 0 ? imageCropRegionInt.left : 0,
                imageCropRegionInt.top > 0 ? imageCropRegionInt.top : 0,
                imageCropRegionInt.right <= options1.outWidth ? imageCropRegionInt.right : options1.outWidth,
                imageCropRegionInt.bottom <= options1.outHeight ? imageCropRegionInt.bottom : options1.outHeight);

        // This method runs on a background thread, so the toast is posted to the UI thread.
        if (imageCropRegionInt.width() <= 0 || imageCropRegionInt.height() <= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CutActivity.this, R.string.msg_small_area_error, Toast.LENGTH_LONG).show();

                }
            });
        } else {
            options1.inJustDecodeBounds = false;
            float extraScale = 1;
            // Files of 2000 px or more on either side are decoded at half size. For example, with
            // a 4000-px-wide file and a scale of 4, the path is then scaled by 4 / 2 = 2 to match.
            if (options1.outWidth >= 2000 || options1.outHeight >= 2000) {
                options1.inSampleSize = 2;
                extraScale = 2;
            }
            Bitmap regionBitmap = decoder.decodeRegion(imageCropRegionInt, options1);
            scaleMatrix.reset();
            // The same matrix is reused to turn the decoded region back into the displayed
            // orientation.
            scaleMatrix.postRotate(rotation);
            if (regionBitmap != null && regionBitmap.getWidth() > 0 && regionBitmap.getHeight() > 0) {
                Bitmap fullBitmap = Bitmap.createBitmap(regionBitmap, 0, 0, regionBitmap.getWidth(),
                        regionBitmap.getHeight(), scaleMatrix, true);

                Bitmap resultBitmap = Bitmap.createBitmap(fullBitmap.getWidth(), fullBitmap.getHeight(), Bitmap.Config.ARGB_8888);

                Matrix scaleMatrix1 = new Matrix();
                float scale1 = imageToViewScale / extraScale;
                scaleMatrix1.setScale(scale1, scale1);
                viewCropPath.transform(scaleMatrix1);

                Canvas canvas = new Canvas(resultBitmap);
                Paint paint = new Paint();
                canvas.save();
                // Clipping to the scaled path keeps only pixels inside the drawn outline.
                // Everything outside stays transparent in the ARGB_8888 canvas.
                canvas.clipPath(viewCropPath);
                canvas.drawBitmap(fullBitmap, 0, 0, paint);
                canvas.restore();
            }
        }
        decoder.recycle();
        StreamUtils.close(in);
        // The result reflects only whether the clamped region was non-empty, which is the same
        // test that triggered the small-area toast.
        return !imageCropRegionInt.isEmpty();
    }

    /**
     * Adds the image as a movable item, offset so it starts centred in the view. For example, a
     * 1080-wide view and a 400-wide image give an x offset of 540 − 200 = 340.
     */
    private void addTextImage(String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image != null) {
            PathItem item = new PathItem(image, getResources());
            cutView.addItem(item);
            int[] offset = {cutView.getWidth() / 2 - image.getWidth() / 2,
                    cutView.getHeight() / 2 - image.getHeight() / 2};
            cutView.placeItem(this, true, offset);
            cutView.invalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    try {
                        String path = null;
                        imagePaths = new ArrayList<>();
                        if (resultCode == RESULT_OK && data != null) {
                            path = data.getStringExtra("path");

                            // Launches a nested cutter in result-return mode. Its trimmed path
                            // comes back under request 20.
                            if (directReturn) {
                                Intent intent = new Intent(this, CutActivity.class);
                                intent.putExtra("result return", true);
                                intent.putExtra("iscut", true);
                                intent.putExtra("url", path);

                                if (data.getStringExtra("licence") != null) {
                                    intent.putExtra("licence", data.getStringExtra("licence"));
                                }

                                startActivityForResult(intent, 20);
                            } else {
                                imagePaths.add(path);
                                if (imagePaths != null) {
                                    new CollageLoadTask().execute();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 20:
                    try {
                        String path = null;
                        imagePaths = new ArrayList<>();
                        path = data.getStringExtra("path");

                        if (path != null) {
                            // When the flag is set, the result goes to EditActivity before it
                            // joins the collage. The break leaves the switch, so nothing is added
                            // yet.
                            if (data.getBooleanExtra("open advance edit", false)) {
                                Intent intent = new Intent(CutActivity.this, EditActivity.class);
                                intent.putExtra("editimagepath", path);
                                intent.putExtra("result return", true);
                                startActivityForResult(intent, 30);
                                break;
                            }
                            imagePaths.add(path);
                            if (imagePaths != null) {
                                new CollageLoadTask().execute();
                            }
                        } else {
                            // Without a single path, a whole list of images is taken instead.
                            imagePaths = data.getStringArrayListExtra("image_list");
                            if (imagePaths != null) {
                                new CollageLoadTask().execute();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 30:
                    try {
                        String path = null;
                        imagePaths = new ArrayList<>();
                        path = data.getStringExtra("path");
                        if (path != null) {
                            imagePaths.add(data.getStringExtra("path"));
                            if (imagePaths != null) {
                                new CollageLoadTask().execute();
                            }
                            break;
                        }
                        // Reached only when no single path was returned. The list extra replaces
                        // the empty list.
                        imagePaths = data.getStringArrayListExtra("image_list");
                        if (imagePaths != null) {
                            new CollageLoadTask().execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case requestSticker:
                    try {
                        // Each sticker is loaded separately through Universal Image Loader and
                        // added, centred, when its bitmap arrives. A null bitmap adds nothing.
                        final ArrayList<String> imagePaths = data.getStringArrayListExtra("StickerpathList");
                        if(imagePaths!=null){
                            for(int i=0;i<imagePaths.size();i++) {
                                ImageLoader.getInstance().loadImage(imagePaths.get(i), new ImageLoadingListener() {
                                    // Each listener owns its own dialog, so overlapping sticker
                                    // loads do not dismiss each other's dialogs.
                                    ProcessDialog processDialog;

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        processDialog.dismiss();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        processDialog.dismiss();
                                    }

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        processDialog=new ProcessDialog(CutActivity.this);
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                                        if (bitmap != null) {
                                            PathItem item = new PathItem(bitmap,
                                                    getResources());

                                            cutView.addItem(item);
                                            int[] offset = {cutView.getWidth() / 2
                                                    - bitmap.getWidth() / 2,
                                                    cutView.getHeight() / 2
                                                            - bitmap.getHeight() / 2};
                                            cutView.placeItem(CutActivity.this, true, offset);
                                            cutView.invalidate();
                                        }
                                        processDialog.dismiss();
                                    }
                                });
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case requestTextImage:
                    try {
                        // A text image is added only when the result carries a path under
                        // "textimgurl".
                        if (resultCode == RESULT_OK && data != null) {
                            String path = data.getStringExtra("textimgurl");
                            if (path != null) {
                                addTextImage(path);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Lets this activity's own caller see a cancel when a child screen was cancelled.
            setResult(RESULT_CANCELED);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the outline for the current cutShape inside rect. Modes without a branch here, such
     * as FREE_FORM and SMART_CUT, get an empty path.
     */
    private Path buildShapePath(RectF r) {
        Path path = new Path();
        Rect rect = new Rect((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
        if (cutShape == CutMode.HEART) {
            int width = rect.width();
            int height = rect.height();

            // The heart is drawn in a 130×120 design box, and each coordinate is scaled to the
            // target rectangle separately on x and y, so the heart stretches with the rectangle's
            // aspect ratio.
            int VIRTUAL_WIDTH = 130;
            int VIRTUAL_HEIGHT = 120;
            float scaleX = width * 1.0f / VIRTUAL_WIDTH * 1.0f;
            float scaleY = height * 1.0f / VIRTUAL_HEIGHT * 1.0f;

            // Starting point
            path.moveTo(rect.left + 65 * scaleX, rect.top + 20 * scaleY);

            // Upper left path
            path.cubicTo(rect.left + 65 * scaleX, rect.top + 17 * scaleY, rect.left + 60 * scaleX,
                    rect.top + 5 * scaleY, rect.left + 45 * scaleX, rect.top + 5 * scaleY);
            path.cubicTo(rect.left + 0 * scaleX, rect.top + 5 * scaleY, rect.left + 0 * scaleX,
                    rect.top + 42.5f * scaleY, rect.left + 0 * scaleX, rect.top + 42.5f * scaleY);
            path.cubicTo(rect.left + 0 * scaleX, rect.top + 80 * scaleY, rect.left + 20 * scaleX,
                    rect.top + 102 * scaleY, rect.left + 65 * scaleX, rect.top + 120
                            * scaleY);

            // Upper right path
            path.cubicTo(rect.left + 110 * scaleX, rect.top + 102 * scaleY, rect.left + 130 * scaleX,
                    rect.top + 80 * scaleY, rect.left + 130 * scaleX, rect.top + 42.5f * scaleY);
            path.cubicTo(rect.left + 130 * scaleX, rect.top + 42.5f * scaleY, rect.left + 130 * scaleX,
                    rect.top + 5 * scaleY, rect.left + 90 * scaleX, rect.top + 5 * scaleY);
            path.cubicTo(rect.left + 75 * scaleX, rect.top + 5 * scaleY, rect.left + 65 * scaleX,
                    rect.top + 17 * scaleY, rect.left + 65 * scaleX, rect.top + 20 * scaleY);
            path.close();
        }else if(cutShape == CutMode.STAR){

            // The star fits a square whose side is the smaller rectangle side, hanging from the
            // top centre. Trigonometry of the 18° and 72° angles of a regular five-pointed star
            // gives each corner's offset from the centre line.
            double hyp = Math.cos(Math.toRadians(18));
            double small = Math.tan(Math.toRadians(18));
            double total = Math.cos(Math.toRadians(72));
            double largeDistance = Math.sin(Math.toRadians(72));

            double height = Math.min(rect.width(), rect.height());
            double smallPart = height * small;
            double virtualHyperPart = height / hyp / (total + 2 + total);
            double smallDistance = total * virtualHyperPart;
            double largePart = largeDistance * virtualHyperPart;

            // tip at the top centre, then the remaining corners of the five-pointed star
            int centerX = rect.left + rect.width() / 2;
            int top = rect.top;
            path.moveTo(centerX, top);
            // Corners are visited in the pentagram drawing order, so consecutive lines cross
            // through the middle.
            path.lineTo((int) (centerX + smallPart), (int) (height + top));
            path.lineTo((int) (centerX - smallDistance - largePart), (int) (top + largePart));
            path.lineTo((int) (smallDistance + centerX + largePart), (int) (top + largePart));
            path.lineTo((int) (centerX - smallPart), (int) (height + top));
            path.lineTo(centerX, top);
            path.close();
        } else if (cutShape == CutMode.CIRCLE) {
            // The radius comes from the width alone. For example, a 200×100 rectangle gives radius
            // 100, so the circle reaches 50 px past the rectangle's top and bottom.
            float width = rect.width();
            float height = rect.height();
            path.addCircle(rect.left + width / 2, rect.top + height / 2, width / 2,
                    Path.Direction.CW);

        } else if (cutShape == CutMode.SQUARE) {
            path.addRect(new RectF(rect),
                    Path.Direction.CW);
        }

        return path;
    }

    @Override
    public void onSelected(int resId) {
        cutView.setBackgroundTexture(resId);
    }

    /**
     * Maps a rectangle measured on the rotated, displayed image back to the unrotated frame, where
     * width and height are the displayed size. For 180°, a 1000×800 display and rect
     * (100,100,300,200) give (700,600,900,700). Any angle other than 90, 180 or 270 returns rect
     * unchanged.
     */
    private RectF rotateRect(RectF rect, int rotation, int width, int height) {
        if (rotation == 0) {
            return rect;
        } else {
            if (rotation == 90) {
                // For 90°, the old top becomes the new left, and the distance from the right edge
                // becomes the new top. For example, W = 1000 and rect (100,200,300,250) give
                // (200,700,250,900).
                return new RectF(rect.top, width - rect.right, rect.top + rect.height(),
                        width - rect.right + rect.width());
            } else if (rotation == 180) {
                return new RectF(width - rect.right, height - rect.bottom, width - rect.left,
                        height - rect.top);
            } else if (rotation == 270) {
                return new RectF(height - rect.bottom, rect.left, height - rect.top, rect.right);
            }
        }
        return rect;
    }

    @Override
    public void onItemTapped(final Object item, final TouchController.TouchState state) {
        if (item != null) {
            showDeleteDialog(item,state);

        }
    }

    /**
     * Asks for confirmation before removing the item. Only the yes button calls removeItem, and
     * both buttons close the dialog.
     */
    private void showDeleteDialog(final Object item, TouchController.TouchState state) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.layout_dialog, null,
                false);
        builder.setView(view);

        Button yes = (Button) view
                .findViewById(R.id.buttonDialogYes);
        Button no = (Button) view.findViewById(R.id.buttonDialogNo);
        final AlertDialog dialog=builder.create();
        dialog.show();
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                cutView.removeItem(item);
                dialog.dismiss();
            }
        });
        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Loads each path in imagePaths at screen-limited size in the background and adds each as a
     * centred item. Any exception, including a file that fails to decode, yields 0, which shows a
     * failure toast and closes the screen.
     */
    class CollageLoadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            if (waitDialog == null) {
                waitDialog = new ProgressDialog(CutActivity.this);
                waitDialog.setCancelable(false);
                waitDialog.setTitle(getString(R.string.title_wait));
                waitDialog.show();
            }
        }

        protected Integer doInBackground(Void... input) {
            if (imagePaths != null) {
                try {
                    Resources res = getResources();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        Bitmap bitmap = null;
                        if (i < imagePaths.size()) {
                            bitmap = loadScaledBitmap(imagePaths.get(i));
                        }
                        final PathItem item = new PathItem(bitmap, res);
                        // Centres the item. For example, a 1080-wide view and a 500-wide bitmap
                        // give an x offset of 290.
                        final int[] offset = {cutView.getWidth() / 2 - bitmap.getWidth() / 2, cutView.getHeight() / 2 - bitmap.getHeight() / 2};
                        // The view draws and touches its items on the UI thread, so they join it there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cutView.addItem(item);
                                cutView.placeItem(CutActivity.this, true, offset);
                            }
                        });
                    }
                    return 1;
                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                    return 0;
                }
            }

            return 1;
        }

        protected void onPostExecute(Integer result) {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            // Success only redraws the view; the items were already added through runOnUiThread.
            if (result == 0) {
                Toast.makeText(CutActivity.this, R.string.msg_create_collage_fail, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                cutView.invalidate();
            }
        }
    }

    /**
     * Saves the edge-cut bitmap. Three files share one timestamp: the cut and the view-size image
     * go in the advanced-cut folder, and the trimmed cut goes in the cut folder.
     */
    private void saveCutImages() {

        String originalFolder = CutConstants.advanceCutFolderPath;
        new File(originalFolder).mkdirs();

        long currentTime = System.currentTimeMillis();
        cutImagePath = originalFolder + File.separator + currentTime + CutConstants.croppedSuffix + ".png";
        viewSizePath = originalFolder + File.separator + currentTime + CutConstants.originalSuffix + ".png";

        String cropFolder = CutConstants.cutFolderPath;
        new File(cropFolder).mkdirs();
        resultPath = cropFolder + File.separator + currentTime + CutConstants.trimmedSuffix + ".png";
        // Creates the .nomedia marker, so media scanners skip the advanced-cut folder and its
        // working files stay out of galleries.
        createNoMediaFile();

        // In result-return mode the trimming runs here on the UI thread. All three writes then run
        // in parallel, and finishWithResult waits until SaveCountTask has counted three
        // completions.
        if (getIntent().getBooleanExtra("result return", false)) {
            SaveCountTask task1 = new SaveCountTask(trimTransparentBorder(edgeBitmap), resultPath);
            SaveCountTask task2 = new SaveCountTask(edgeBitmap, cutImagePath);
            SaveCountTask task3 = new SaveCountTask(cutView.getViewSizeImage(), viewSizePath);

            runSaveTask(task2);
            runSaveTask(task1);
            runSaveTask(task3);
        } else {
            // In the normal flow only TrimSaveTask's completion leads to finishWithResult.
            // SaveImageTask only sets isIdle back to true.
            isIdle = false;
            new TrimSaveTask(edgeBitmap, resultPath).execute();
            new SaveCountTask(edgeBitmap, cutImagePath).execute();
            new SaveImageTask(cutView.getViewSizeImage(), viewSizePath).execute();
        }
    }

    /**
     * Trims the transparent border and writes the result on a background thread, then recycles the
     * trimmed bitmap. Its onPostExecute closes any dialog that is still showing and finishes
     * through finishWithResult.
     */
    class TrimSaveTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public TrimSaveTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... input) {
            bitmap = trimTransparentBorder(bitmap);
            saveBitmap(bitmap, path);
            bitmap.recycle();
            bitmap = null;
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if(loadingDialog !=null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            finishWithResult();
        }
    }

    /**
     * Writes a bitmap and recycles it. Its only follow-up is setting isIdle back to true.
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public SaveImageTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... input) {
            saveBitmap(bitmap, path);
            bitmap.recycle();
            bitmap = null;
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            isIdle = true;
        }
    }

    /**
     * Writes a bitmap and recycles it, so the bitmap must not be used after the task runs.
     * Completions are counted to decide when a result-return save is done.
     */
    class SaveCountTask extends AsyncTask<Void, Void, Void> {
        Bitmap bitmap;
        String path;

        public SaveCountTask(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... input) {
            saveBitmap(bitmap, path);
            bitmap.recycle();
            bitmap = null;
            System.gc();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.e("test", "done");
            // Incremented in onPostExecute, which runs on the UI thread, so parallel tasks never
            // increment it concurrently.
            savedCount++;
            if(savedCount == 3 && getIntent().getBooleanExtra("result return", false)) {
                finishWithResult();
            }
        }
    }

    /**
     * Counts completed SaveCountTask writes for the result-return check, where three means all
     * files are written.
     */
    int savedCount = 0;

    /** Set when a file could not be written; finishWithResult then reports it instead. */
    private boolean saveFailed;

    /**
     * Crops the bitmap to the bounding box of its non-zero pixels. For example, content spanning x
     * 10–19 and y 5–9 gives a 10×5 bitmap taken from (10,5). Every pixel is read one at a time, so
     * the cost grows with width × height.
     */
    private Bitmap trimTransparentBorder(Bitmap bitmap) {
        int xMax = bitmap.getWidth();
        int yMax = bitmap.getHeight();
        int xMin = 0;
        int yMin = 0;

        // Starts with inverted bounds so the first non-zero pixel sets all four.
        xMin = bitmap.getWidth();
        yMin = bitmap.getHeight();
        xMax = 0;
        yMax = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // A pixel counts as content whenever its ARGB value is non-zero, so a fully
                // transparent pixel with colour bits set is also kept.
                if (bitmap.getPixel(x, y) != 0) {
                    if (yMin > y) {
                        yMin = y;
                    }

                    if (yMax < y) {
                        yMax = y;
                    }

                    if (xMin > x) {
                        xMin = x;
                    }

                    if (xMax < x) {
                        xMax = x;
                    }
                }
            }
        }

        // The bounds are inclusive, hence the +1.
        int width = xMax - xMin + 1;
        int height = yMax - yMin + 1;

        // A fully transparent bitmap leaves the bounds inverted, which makes width zero or
        // negative, and the bitmap is returned unchanged.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(bitmap, xMin, yMin, width, height);
        }
        return bitmap;
    }

    /**
     * Writes the bitmap as PNG. PNG is lossless, so the quality argument has no effect. Any stream
     * or compress failure sets saveFailed.
     */
    private void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        Uri uriSavedImage = Uri.fromFile(file);

        if (uriSavedImage != null) {
            FileOutputStream stream = null;
            try {
                // Opening the stream creates or truncates the file before the bitmap is checked. A
                // null or recycled bitmap therefore leaves an empty file and does not set
                // saveFailed.
                stream = new FileOutputStream(path);
                if (bitmap != null && bitmap.isRecycled() == false
                        && !bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    saveFailed = true;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                saveFailed = true;
            } catch (IOException e) {
                e.printStackTrace();
                saveFailed = true;
            } finally {
                StreamUtils.close(stream);
            }
        }
    }

    /**
     * Makes sure the advanced-cut folder exists and holds a .nomedia file. An existing marker is
     * left alone, and a creation failure is only logged.
     */
    private void createNoMediaFile() {
        noMediaPath = "";

        noMediaPath = CutConstants.advanceCutFolderPath;
        new File(noMediaPath).mkdirs();
        noMediaPath = noMediaPath + File.separator + ".nomedia";
        File file = new File(noMediaPath);

        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On API 11 and later, executeOnExecutor with the thread pool runs the three save tasks in
     * parallel instead of queueing them on AsyncTask's serial executor.
     */
    private void runSaveTask(SaveCountTask task) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * In result-return mode the caller receives the trimmed path along with "open advance edit".
     * The request-20 branch reads that flag and opens EditActivity. After a failed write it only
     * says so, and the caller gets no path.
     */
    private void finishWithResult() {
        // Dismissed here as well, because in result-return mode no TrimSaveTask runs to close the
        // dialog.
        if(loadingDialog !=null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // The activity still finishes after this toast, because finish() follows every branch.
        if (saveFailed) {
            Toast.makeText(this, R.string.msg_save_error, Toast.LENGTH_LONG).show();
        } else if (getIntent().getBooleanExtra("result return", false)) {
            Intent intent = new Intent();
            intent.putExtra("path", resultPath);
            intent.putExtra("open advance edit", true);
            setResult(RESULT_OK, intent);
        } else {
            // In the normal flow all three file paths go to the display screen.
            Intent intent = new Intent(this, AdvancedImageDisplayScreen.class);
            intent.putExtra("imgPath", resultPath);
            intent.putExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH, cutImagePath);
            intent.putExtra(EditActivity.EXTRA_ORIGINAL_PATH, viewSizePath);
            intent.putExtra(EditActivity.EXTRA_TRIMMED_IMAGE_PATH, resultPath);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Runs the edge cut on a background thread. The ProcessDialog created here is dismissed by
     * finishWithResult or TrimSaveTask, or here when the cut fails.
     */
    private class EdgeDetectTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            loadingDialog = new ProcessDialog(CutActivity.this);
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... input) {
            try {
            // Edge detection works on the view-size image, using the view's edge path and clipping
            // rectangle. An exception is logged and leaves edgeBitmap as it was.
            Path path = cutView.getEdgePath();
                edgeBitmap = EdgeDetection.cutAlongEdges(cutView.getViewSizeImage(), path, cutView.getClippingRect());
                Log.e("test", "bitmap " + edgeBitmap);
                Log.e("test", "bitmap w " + edgeBitmap.getWidth());
                Log.e("test", "bitmap h " + edgeBitmap.getHeight());
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("test", "msg " + e.getMessage());
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null result is reported and its dialog closed, so the user can try again.
            if (edgeBitmap != null) {
                saveCutImages();
            } else {
                loadingDialog.dismiss();
                loadingDialog = null;
                Toast.makeText(CutActivity.this, R.string.msg_select_some_Area, Toast.LENGTH_LONG).show();
            }

            super.onPostExecute(result);
        }
    }
    /**
     * Called from the background task in onSelectionComplete with the view-size cropped image.
     * Paths, folders and the .nomedia marker are prepared exactly as in saveCutImages.
     */
    private void saveCutResult(Bitmap bitmap) {

        String originalFolder = CutConstants.advanceCutFolderPath;
        new File(originalFolder).mkdirs();

        long currentTime = System.currentTimeMillis();
        cutImagePath = originalFolder + File.separator + currentTime + CutConstants.croppedSuffix + ".png";
        viewSizePath = originalFolder + File.separator + currentTime + CutConstants.originalSuffix + ".png";

        String cropFolder = CutConstants.cutFolderPath;
        new File(cropFolder).mkdirs();
        resultPath = cropFolder + File.separator + currentTime + CutConstants.trimmedSuffix + ".png";
        createNoMediaFile();
        // As in saveCutImages, task1 gets the trimmed copy, not the bitmap task2 saves and recycles.
        Bitmap trimmed = trimTransparentBorder(bitmap);
        if(!bitmap.isRecycled() && bitmap !=null) {
            // The branches match saveCutImages. Here the trimming has already been done above, so
            // TrimSaveTask trims the bitmap again on its own background thread.
            if (getIntent().getBooleanExtra("result return", false)) {
                SaveCountTask task1 = new SaveCountTask(trimmed, resultPath);
                SaveCountTask task2 = new SaveCountTask(bitmap, cutImagePath);
                SaveCountTask task3 = new SaveCountTask(cutView.getViewSizeImage(), viewSizePath);

                runSaveTask(task2);
                runSaveTask(task1);
                runSaveTask(task3);
            } else {
                isIdle = false;
                new TrimSaveTask(trimmed, resultPath).execute();
                new SaveCountTask(bitmap, cutImagePath).execute();
                new SaveImageTask(cutView.getViewSizeImage(), viewSizePath).execute();
            }
        }
    }
	/**
	 * Flips the stored magnifier preference and toasts its new state.
	 */
	public void onClickMagnifyingSetting(View view){
        boolean enabled = !PrefsUtils.isCutMagnifyEnabled(this);
        PrefsUtils.setCutMagnifyEnabled(this, enabled);
        Toast.makeText(this, enabled ? R.string.msg_loupe_on : R.string.msg_loupe_off, Toast.LENGTH_SHORT).show();
    }
	/**
	 * Shows or hides the cut-style panel. INVISIBLE keeps the panel's layout space, so the
	 * surrounding views do not shift.
	 */
	public void cutStyle(View view){
		if(cutStyleOptions.getVisibility()==View.VISIBLE)
		{cutStyleOptions.setVisibility(View.INVISIBLE);}else{
			cutStyleOptions.setVisibility(View.VISIBLE);
		}
    }
}
