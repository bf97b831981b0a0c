package com.km.draw.magic.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.BitmapEffects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    static final int PHOTO = Color.rgb(200, 60, 40);
    static final String BASE = "1500000000000";

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Saves a cut as the cut screen does: a 200x200 photo, the cut (the square 50..149) and its trim. */
    static String saveCut() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        Bitmap cut = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 50; x < 150; x++) {
            for (int y = 50; y < 150; y++) {
                cut.setPixel(x, y, PHOTO);
            }
        }
        String advance = CutConstants.advanceCutFolderPath + File.separator + BASE;
        String trimmed = CutConstants.cutFolderPath + File.separator + BASE + CutConstants.trimmedSuffix + ".png";
        save(photo, advance + CutConstants.originalSuffix + ".png");
        save(cut, advance + CutConstants.croppedSuffix + ".png");
        save(Bitmap.createBitmap(cut, 50, 50, 100, 100), trimmed);
        return trimmed;
    }

    static void save(Bitmap bitmap, String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Activity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        if (path != null) {
            intent.putExtra("editimagepath", path);
        }
        Activity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A finger stroke between two points of the 200x200 picture, as the view shows it. */
    static void stroke(View view, float x1, float y1, float x2, float y2, boolean lift) throws Exception {
        Thread.sleep(3);
        float fit = Math.min(view.getWidth() / 200f, view.getHeight() / 200f);
        float dx = (view.getWidth() - 200 * fit) / 2;
        float dy = (view.getHeight() - 200 * fit) / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dx + x1 * fit, dy + y1 * fit, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dx + x2 * fit, dy + y2 * fit, 0));
        if (lift) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, dx + x2 * fit, dy + y2 * fit, 0));
        }
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void erasesRestoresUndoesAppliesSepiaAndSaves() throws Exception {
        final String trimmed = saveCut();
        final Activity activity = open(trimmed);
        EraseView view = activity.findViewById(R.id.sticker);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_adder).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekBarBrushSize)).setProgress(20);

        stroke(view, 60, 100, 140, 100, true);
        assertEquals(0, Color.alpha(view.getErasedBitmap().getPixel(100, 100)));
        assertEquals(PHOTO, view.getErasedBitmap().getPixel(100, 130));

        activity.findViewById(R.id.textView_adder).performClick();
        stroke(view, 100, 20, 100, 100, true);
        assertEquals(PHOTO, view.getErasedBitmap().getPixel(100, 20));
        assertEquals(PHOTO, view.getErasedBitmap().getPixel(100, 100));

        activity.findViewById(R.id.imageView_undo).performClick();
        assertEquals(0, Color.alpha(view.getErasedBitmap().getPixel(100, 20)));
        assertEquals(0, Color.alpha(view.getErasedBitmap().getPixel(100, 100)));

        activity.findViewById(R.id.textView_effect).performClick();
        ViewGroup tiles = activity.findViewById(R.id.textureLayout);
        tiles.getChildAt(4).performClick(); // Sepia: the layers are asked about first
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.buttonDialogYes).performClick();
        final int sepia = BitmapEffects.applySepia(Bitmap.createBitmap(new int[]{PHOTO}, 1, 1,
                Bitmap.Config.ARGB_8888)).getPixel(0, 0);
        final EraseView eraseView = view;
        await(() -> eraseView.getErasedBitmap().getPixel(100, 130) == sepia);
        assertEquals(View.GONE, activity.findViewById(R.id.textView_adder).getVisibility());

        activity.findViewById(R.id.imageButtonIcDone).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(trimmed, shadowOf(activity).getResultIntent().getStringExtra("path"));
        Bitmap saved = BitmapFactory.decodeFile(trimmed);
        assertEquals(100, saved.getWidth());
        assertEquals(sepia, saved.getPixel(50, 80));
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        // after an effect the layers are spent
        assertFalse(new File(CutConstants.advanceCutFolderPath, BASE + "_cropped.png").exists());
        assertFalse(new File(CutConstants.advanceCutFolderPath, BASE + "_original.png").exists());
    }

    @Test
    public void withoutLayersOrPictureOrAnythingLeft() throws Exception {
        Activity none = open(null);
        assertTrue(none.isFinishing());
        assertTrue(ShadowToast.showedToast(none.getString(R.string.msg_no_photo_no_edit)));

        String trimmed = saveCut();
        new File(CutConstants.advanceCutFolderPath, BASE + "_original.png").delete();
        Activity alone = open(trimmed);
        assertEquals(View.GONE, alone.findViewById(R.id.textView_adder).getVisibility());
        EraseView view = alone.findViewById(R.id.sticker);
        assertEquals(100, view.getErasedBitmap().getWidth());
        ((SeekBar) alone.findViewById(R.id.seekBarBrushSize)).setProgress(100);
        for (int y = 0; y <= 200; y += 20) {
            stroke(view, 0, y, 200, y, true);
        }
        alone.findViewById(R.id.imageButtonIcDone).performClick();
        assertTrue(ShadowToast.showedToast(alone.getString(R.string.msg_empty_image)));
        assertFalse(alone.isFinishing());
    }
}
