/*
 * An Android editing screen that layers the photo from PhotoPickScreen.photoBitmap over a
 * background bitmap inside a StickerView. From there the user can blur the background, filter the
 * photo, add stickers and text art, delete text art and save the composite. onCreate reads the
 * intent extras, initViews picks a hand/shape drawable pair from the "SelectedFrame" extra, and a
 * one-shot layout listener waits until the StickerView has a size before it loads the bitmaps and
 * centers the frame item. The static filterType and backgroundBitmap, together with
 * PhotoPickScreen.photoBitmap, are shared state that the background tasks read. Child screens
 * report back through onActivityResult, keyed by two request codes.
 */
package com.km.draw.magic.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dexati.ads.AdHelper;
import com.dexati.ndk.NativeBlurProcess;
import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.util.ImageSaveTask;
import com.km.draw.magic.bitfilter.util.ProcessDialog;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.elrorix.textart.TextArtItem;
import com.km.textartlib.TextArtLibActivity;
import com.km.utils.BitmapUtils;
import com.km.view.PhotoItem;
import com.km.view.StickerView;
import com.km.view.TouchHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class Player extends AppCompatActivity implements StickerView.OnTapListener {
    /**
     * Static, so the chosen filter id outlives this instance; it is set from the tapped
     * ActionItem's id (0 gray, 1 sepia, 2 original, 6 sketch) and read inside applyFilter's
     * background task. The initial 5 matches no case in filterImage, so it falls to default and
     * returns the photo unchanged.
     */
    public static int filterType = 5;
    /**
     * Static bitmap drawn as the bottom layer once layout completes; it is assigned outside this
     * class, and blurred output replaces it on screen but not in this field.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Both codes are constant final ints so they can serve as case labels in onActivityResult, and
     * they must stay distinct for the switch to route results.
     */
    private final int textArtRequestCode = 1100;
    private final int stickerRequestCode = 1001;
    private StickerView stickerView;
    private QuickActionPopup filterPopup;
    private LinearLayout bottomLayout;

    SeekBar blurSeekBar;
    private boolean isPipStyle = false;
    /**
     * -1 means no frame pair was chosen; both stay -1 when SelectedFrame is outside 0 to 5, and
     * the layout listener then adds no frame item because it tests handDrawableRes.
     */
    int handDrawableRes = -1, shapeDrawableRes = -1;
    /**
     * When false, onBlurScale ignores taps and the seek bar cannot be opened through it.
     */
    private boolean blurEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.ghoster);

        // Read before initViews because initViews uses it to decide whether the bottom button bar
        // is shown.
        isPipStyle=getIntent().getBooleanExtra("isPIPStyle",isPipStyle);

        initViews();

        // The view's width and height are zero until the first layout pass, and the centering math
        // below needs real sizes, so the bitmap setup is deferred to this callback.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the setup runs exactly once; otherwise every later relayout
                // would add another frame item.
                stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // With no picked photo nothing is drawn, and the frame item is not added.
                if (PhotoPickScreen.photoBitmap != null) {
                    stickerView.setTopBitmap(PhotoPickScreen.photoBitmap);
                    stickerView.setBottomBitmap(backgroundBitmap);

                    if(handDrawableRes != -1) {
                        // Both frame bitmaps are FIT-scaled to the photo's own width and height so
                        // the shape and hand line up with the top layer.
                        Bitmap shapeBitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), shapeDrawableRes),
                                stickerView.getTopBitmap().getWidth(), stickerView.getTopBitmap().getHeight(), BitmapUtils.ScaleMode.FIT);
                        Bitmap handBitmap = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), handDrawableRes),
                                stickerView.getTopBitmap().getWidth(), stickerView.getTopBitmap().getHeight(), BitmapUtils.ScaleMode.FIT);
                        PhotoItem photoItem = new PhotoItem(shapeBitmap, handBitmap, getResources());
                        stickerView.addItem(photoItem);
                        // Top-left corner that centers the shape; for a 1080x1920 view and an
                        // 800x600 shape this gives {140, 660}.
                        int[] loc = {stickerView.getWidth() / 2 - shapeBitmap.getWidth() / 2,
                                (stickerView.getHeight() / 2 - shapeBitmap.getHeight() / 2)};
                        stickerView.placeItem(Player.this, true, loc);

                        // In PIP style the bottom bar is hidden, so processing starts here instead
                        // of waiting for user actions.
                        if (isPipStyle) stickerView.startProcessing(isPipStyle);
                        stickerView.invalidate();
                    }
                }
            }
        });

        //Setup quick actions for filters
        setupFilters();

        Log.v("KM", "Started Service");
        // An ad is shown only if one has already loaded; nothing waits for it.
        if (AdHelper.isAdLoaded(getApplication())) AdHelper.showAd();
    }

    private void setupFilters() {
        // The first argument is the id that becomes filterType, so ids 0, 1, 6 and 2 must keep
        // matching the cases in filterImage.
        ActionItem grayAction = new ActionItem(0, getString(R.string.msg_gray_effect), getResources().getDrawable(R.drawable.selector_action_gray));
        ActionItem oldPhotoAction = new ActionItem(1, getString(R.string.msg_old_photo_effect), getResources().getDrawable(R.drawable.selector_action_old));
        ActionItem sketchAction = new ActionItem(6, getString(R.string.msg_pencil_sketch), getResources().getDrawable(R.drawable.selector_action_sketch));
        ActionItem originalAction = new ActionItem(2, getString(R.string.msg_original), getResources().getDrawable(R.drawable.base_filter_original));

        filterPopup = new QuickActionPopup(this, 1);

        filterPopup.addItem(grayAction);
        filterPopup.addItem(oldPhotoAction);
        filterPopup.addItem(sketchAction);
        filterPopup.addItem(originalAction);

        //setup the action item click listener
        filterPopup.setItemClickCallback(new QuickActionPopup.ItemClickCallback() {
            @Override
            public void onItemClick(QuickActionPopup source, int pos, int actionId) {
                // The id is read from the item at the tapped position rather than from the
                // actionId argument.
                ActionItem actionItem = filterPopup.getItem(pos);
                filterType = actionItem.getId();
                applyFilter();
            }
        });
    }

    private void initViews() {

        // A missing key yields 0, which selects hand0 and shape0 below.
        int selectedFrame=getIntent().getExtras().getInt("SelectedFrame",0);
        stickerView = (StickerView) findViewById(R.id.sticker);
        stickerView.setOnTapListener(this);
        bottomLayout = (LinearLayout) findViewById(R.id.btnBottom);
        if(isPipStyle){
            bottomLayout.setVisibility(View.GONE);
        }else{
            bottomLayout.setVisibility(View.VISIBLE);
        }
        blurSeekBar = (SeekBar) findViewById(R.id.seekBarBlur);
        // Every progress change launches its own task; the radius is read from the seek bar when
        // the task runs, not from the progress argument.
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                new AsyncTask() {
                    @Override
                    protected Bitmap doInBackground(Object[] params) {
                        return blurImage((String[]) params);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        displayBlurred((Bitmap) result);
                    }

                    protected Bitmap blurImage(String... params) {
                        // Blurs the photo itself, not backgroundBitmap, and the result becomes the
                        // bottom layer under the sharp top photo.
                        return NativeBlurProcess.blur(PhotoPickScreen.photoBitmap, blurSeekBar.getProgress());
                    }

                    protected void displayBlurred(Bitmap bitmap) {
                        // A null blur result leaves the previous bottom bitmap in place.
                        if (bitmap != null) {
                            stickerView.setBottomBitmap(bitmap);
                            stickerView.invalidate();
                        }
                    }

                }.execute(new String[0]);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Maps frame indexes 0 to 5 to their matching hand/shape resources; any other index leaves
        // both at -1.
        if(selectedFrame==0){
            handDrawableRes =R.drawable.hand0;
            shapeDrawableRes =R.drawable.shape0;
        }else if(selectedFrame==1){
            handDrawableRes =R.drawable.hand1;
            shapeDrawableRes =R.drawable.shape1;
        }else if(selectedFrame==2){
            handDrawableRes =R.drawable.hand2;
            shapeDrawableRes =R.drawable.shape2;
        }else if(selectedFrame==3){
            handDrawableRes =R.drawable.hand3;
            shapeDrawableRes =R.drawable.shape3;
        }else if(selectedFrame==4){
            handDrawableRes =R.drawable.hand4;
            shapeDrawableRes =R.drawable.shape4;
        }else if(selectedFrame==5){
            handDrawableRes =R.drawable.hand5;
            shapeDrawableRes =R.drawable.shape5;
        }
    }



    /**
     * Toggles the seek bar and swaps the button icon so that the icon always shows the current
     * state.
     */
    public void onBlurScale(View view) {
        if (!blurEnabled) {
            return;
        }
        if (blurSeekBar.getVisibility() == View.VISIBLE) {
            blurSeekBar.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findViewById(R.id.changeBlurScale);
            imageView.setImageResource(R.drawable.btn_blur_scale_normal);
        } else {
            blurSeekBar.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) findViewById(R.id.changeBlurScale);
            imageView.setImageResource(R.drawable.btn_blur_scale_selected);
        }
    }

    public void onStyle(View view) {
        // Collapsing the seek bar and resetting its icon first keeps the two in step;
        // onClickAddSticker, onClickAddText and onBackPressed repeat the same step.
        if (blurSeekBar.getVisibility() == View.VISIBLE) {
            blurSeekBar.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findViewById(R.id.changeBlurScale);
            imageView.setImageResource(R.drawable.btn_blur_scale_normal);
        }
        filterPopup.show(view);
    }

    public void onClickAddSticker(View view) {
        if (blurSeekBar.getVisibility() == View.VISIBLE) {
            blurSeekBar.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findViewById(R.id.changeBlurScale);
            imageView.setImageResource(R.drawable.btn_blur_scale_normal);
        }
        startActivityForResult(new Intent(Player.this, StickerCategoryActivity.class), stickerRequestCode);
    }

    public void onClickAddText(View view) {
        if (blurSeekBar.getVisibility() == View.VISIBLE) {
            blurSeekBar.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findViewById(R.id.changeBlurScale);
            imageView.setImageResource(R.drawable.btn_blur_scale_normal);
        }
        Intent intent = new Intent(Player.this, TextArtLibActivity.class);
        intent.putExtra("IS_LIST_ITEM_SELECTED", false);
        startActivityForResult(intent, textArtRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK from either child skips all processing and marks this
        // activity's own result as cancelled.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case stickerRequestCode:
                    try {
                        // Each returned path is loaded asynchronously, and each load gets its own
                        // listener and its own progress dialog.
                        ArrayList<String> imageList = data.getStringArrayListExtra("StickerpathList");
                        if (imageList != null) {
                            for (int i = 0; i < imageList.size(); i++) {
                                ImageLoader.getInstance().loadImage(imageList.get(i), new ImageLoadingListener() {

                                    // Created in onLoadingStarted and dismissed in each of the
                                    // three terminal callbacks.
                                    ProcessDialog loadingDialog;

                                    @Override
                                    public void onLoadingStarted(String arg0, View arg1) {
                                        loadingDialog=new ProcessDialog(Player.this);
                                    }

                                    @Override
                                    public void onLoadingFailed(String arg0, View arg1,
                                                  FailReason arg2) {
                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap b) {
                                        // Loaded stickers are wrapped as TextArtItem, so they can
                                        // later be deleted by tapping, like text art.
                                        if(b!=null) {
                                            TextArtItem item = new TextArtItem(b, getResources());
                                            stickerView.addItem(item);
                                            // center the item first
                                            int[] loc = {stickerView.getWidth() / 2 - b.getWidth() / 2, (stickerView.getHeight() / 2 - b.getHeight() / 2)};
                                            stickerView.placeItem(Player.this, true, loc);
                                            stickerView.invalidate();
                                        }

                                        loadingDialog.dismiss();
                                    }

                                    @Override
                                    public void onLoadingCancelled(String arg0, View arg1) {
                                        loadingDialog.dismiss();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case textArtRequestCode:
                    // Needs both an intent and a non-null "textimgurl" path before anything is
                    // added.
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        try {
                            String path = data.getStringExtra("textimgurl");
                            if (path != null) addTextArtFromFile(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } else {
            try {
                // Sets this activity's own result.
                setResult(Activity.RESULT_CANCELED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Adds text art to stickerview from file system
    private void addTextArtFromFile(String path) {
        // If the file cannot be decoded, b is null and nothing is added.
        Bitmap b = BitmapFactory.decodeFile(path);
        if(b!=null) {
            TextArtItem item = new TextArtItem(b, getResources());
            stickerView.addItem(item);
            // center the item first
            int[] loc = {stickerView.getWidth() / 2 - b.getWidth() / 2, (stickerView.getHeight() / 2 - b.getHeight() / 2)};
            stickerView.placeItem(this, true, loc);

            stickerView.invalidate();
        }
    }

    //Listener implementation for when a sticker item is tapped
    @Override
    public void onItemTapped(Object item, TouchHandler.TouchInfo touchInfo) {
        // Only TextArtItem instances, which include stickers and text art, open the delete prompt;
        // the frame PhotoItem is not deletable this way.
        if (item != null && item instanceof TextArtItem) {
            showDeleteDialog(item, touchInfo);
        }
    }

    /**
     * Builds a custom yes/no dialog: yes removes the tapped item from the StickerView, and both
     * buttons close the dialog.
     */
    private void showDeleteDialog(final Object item, final TouchHandler.TouchInfo touchInfo) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.layout_dialog, null, false);
        dialogBuilder.setView(dialogView);

        Button btnDialogYes = (Button) dialogView.findViewById(R.id.buttonDialogYes);
        Button btnDialogNo = (Button) dialogView.findViewById(R.id.buttonDialogNo);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();

        btnDialogYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stickerView.removeItem(item);
                dialog.dismiss();
            }
        });
        btnDialogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void applyFilter() {
        // The progress dialog is created before the task starts and is dismissed in displayResult
        // whether or not a bitmap came back.
        final ProcessDialog loadingDialog=new ProcessDialog(this);
        new AsyncTask() {
            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Bitmap doInBackground(Object[] params) {
                return filterImage((String[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                displayResult((Bitmap) result);

            }

            protected Bitmap filterImage(String... params) {
                // Every filter starts from the unfiltered photo, so filters do not stack: choosing
                // gray and then sepia gives the sepia of the original.
                Bitmap bitmap = PhotoPickScreen.photoBitmap;
                switch (filterType) {
                    case 0:
                        return toGrayscale(bitmap);
                    case 1:
                        return toSepia(bitmap);
                    case 2:
                        return bitmap;
                    case 6:
                        return toPencilSketch(bitmap);

                    default:
                        return bitmap;
                }
            }

            // A null result keeps the current top bitmap.
            protected void displayResult(Bitmap bitmap) {
                if (bitmap != null) {
                    stickerView.setTopBitmap(bitmap);
                    stickerView.invalidate();

                }
                loadingDialog.dismiss();
                super.onPostExecute(bitmap);
            }
        }.execute(new String[0]);
    }

    public void onSave(View view) {
        // The composite of all StickerView layers is handed to ImageSaveTask, which runs
        // asynchronously.
        Bitmap finalBitmap = stickerView.getFinalBitmap();
        ImageSaveTask saveTask = new ImageSaveTask(Player.this, finalBitmap);
        saveTask.execute();
    }

    /**
     * Applies fixed sepia weights to each pixel, caps each channel at 255 and forces full alpha
     * into an RGB_565 bitmap. For pixel (100,150,200), tr = 39.3 + 115.35 + 37.8 = 192, tg = 171
     * and tb = 133. White input overflows to about 344 on red and is capped at 255.
     */
    public static Bitmap toSepia(Bitmap bmpOriginal) {
        int width = bmpOriginal.getWidth();
        int height = bmpOriginal.getHeight();
        Bitmap bmpSepia = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        double red = 0.393;
        double green = 0.769;
        double blue = 0.189;

        int[] pixels = new int[width * height];
        bmpOriginal.getPixels(pixels, 0, width, 0, 0, width, height);

        // Walks column by column, but the k * width + i index still addresses the row-major pixel
        // array that getPixels filled.
        for (int i = 0; i < width; i++) {
            for (int k = 0; k < height; k++) {
                int pixel = pixels[k * width + i];
                int R, G, B;
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);

                int tr = (int) (R * red + G * green + B * blue);
                int tg = (int) (R * 0.349 + G * 0.686 + B * 0.168);
                int tb = (int) (R * 0.272 + G * 0.534 + B * 0.131);

                // set new RGB value
                int a = 255;
                if (tr > 255) tr = 255;
                if (tg > 255) tg = 255;
                if (tb > 255) tb = 255;

                pixels[k * width + i] = Color.argb(a, tr, tg, tb);
            }
        }

        // output bitmap
        bmpSepia.setPixels(pixels, 0, width, 0, 0, width, height);
        return bmpSepia;
    }

    /**
     * Desaturates by drawing the original through a ColorMatrix with saturation 0 onto a new
     * ARGB_8888 canvas, so the source bitmap is left unchanged.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Produces a sketch by turning each pixel into luminance, measuring edges with a 3x3 Sobel
     * pair and inverting, so strong edges come out dark on a light page.
     */
    public Bitmap toPencilSketch(Bitmap bmp) {
        int width, height;
        height = bmp.getHeight();
        width = bmp.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, bmp.getConfig());
        int R, G, B;

        int[] pix = new int[width * height];
        int[][] gs = new int[width][height];

        bmp.getPixels(pix, 0, width, 0, 0, width, height);

        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                R = (pix[index] >> 16) & 0xff;     //bitwise shifting
                G = (pix[index] >> 8) & 0xff;
                B = pix[index] & 0xff;
                // Keeps the RGB channels and forces alpha to fully opaque.
                pix[index] = 0xff000000 | (R << 16) | (G << 8) | B;
            }
        for (int i = 0; i < 4; ++i) {
            int a = pix[i];
            int r = pix[i];
            int g = pix[i];
            int b = pix[i];
        }

        // A lookup of 256 gray paints indexed by the final level; the index always lies in 0 to
        // 255 because clampColor bounds the sum before it is subtracted from 255.
        Paint[] p_arr = new Paint[256];

        for (int t = 0; t <= 255; ++t) {
            Paint p = new Paint();
            p.setColor(Color.rgb(t, t, t));
            p_arr[t] = p;
        }

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // gs is indexed [x][y], column first, unlike the row-major pix array.
                gs[x][y] =
                        luminance((pix[y * width + x] & 0x00FF0000) >>> 16,
                                (pix[y * width + x] & 0x0000FF00) >>> 8,
                                (pix[y * width + x] & 0x000000FF));

                if (y == 0 && x < 4)  //top border
                {
                    int a = gs[x][y];
                    int r = gs[x][y];
                    int g = gs[x][y];
                    int b = gs[x][y];
                }
            }
        }

        // The outer one-pixel border is skipped because the 3x3 kernels would read outside gs, so
        // those pixels keep the new bitmap's initial contents.
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int gradientH = 0;
                gradientH += -gs[x - 1][y - 1];
                gradientH += gs[x + 1][y - 1];
                gradientH += -2 * gs[x - 1][y];
                gradientH += 2 * gs[x + 1][y];
                gradientH += -gs[x - 1][y + 1];
                gradientH += gs[x + 1][y + 1];

                int gradientV = 0;
                gradientV += gs[x - 1][y - 1];
                gradientV += 2 * gs[x][y - 1];
                gradientV += gs[x + 1][y - 1];
                gradientV += -gs[x - 1][y + 1];
                gradientV += -2 * gs[x][y + 1];
                gradientV += -gs[x + 1][y + 1];

                // Gradient magnitudes of 300 and 100 sum to 400, are clamped to 255 and give lum 0
                // (black); a flat area sums to 0 and gives lum 255 (white).
                int lum = 255 - clampColor(Math.abs(gradientH) + Math.abs(gradientV));
                pix[bmp.getWidth() * y + x] = p_arr[lum].getColor();
                // The returned bitmap is written pixel by pixel here; the pix update is
                // overwritten by the getPixels call below.
                bmpGrayscale.setPixel(x, y, p_arr[lum].getColor());
            }
        }
        bmpGrayscale.getPixels(pix, 0, width, 0, 0, width, height);
        for (int i = 0; i < 4; ++i) {
            int a = pix[i];
            int r = pix[i];
            int g = pix[i];
            int b = pix[i];
        }
        return bmpGrayscale;
    }


    /**
     * Weighted sum of the channels truncated to int; pure white (255,255,255) gives 76.245 + 147.9
     * + 28.05, which becomes 252.
     */
    private int luminance(int r, int g, int b) {
        return (int) (.299 * r + .58 * g + .11 * b);
    }

    @Override
    public void onBackPressed() {
        // The first back press only collapses an open seek bar; leaving the screen takes a second
        // press, which may show a loaded ad first.
        if (blurSeekBar.getVisibility() == View.VISIBLE) {
            blurSeekBar.setVisibility(View.GONE);
            ImageView imageView = (ImageView) findViewById(R.id.changeBlurScale);
            imageView.setImageResource(R.drawable.btn_blur_scale_normal);
        } else {
            if (AdHelper.isAdLoaded(getApplication())) AdHelper.showAd();
            super.onBackPressed();
        }
    }

    /**
     * Bounds c to 0 to 255 so it can index the 256-entry paint table; for example 400 becomes 255
     * and -3 becomes 0.
     */
    private int clampColor(int c) {
        if (c < 0) return 0;
        else if (c > 255) return 255;
        return c;
    }
}
