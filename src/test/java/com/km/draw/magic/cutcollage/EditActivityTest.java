/*
 * Robolectric tests for the edit screen, which erases and restores pixels of a cut, applies
 * effects and saves the trimmed result back over the cut. Static helpers here are shared with the
 * gallery tests: saveCut writes the three files the cut screen keeps for one cut, start launches
 * EditActivity on a path and runs the main looper, stroke maps points of a 200x200 picture into
 * view coordinates, and applyEffect and await wait out the screen's progress dialog. Assertions
 * read pixels from EraseView's bitmap and from the saved trimmed file.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * The photo's colour; effects are checked against this colour run through BitmapEffects.
     */
    static final int PHOTO = Color.rgb(200, 60, 40);
    /**
     * The name stem of the three files saveCut writes; the gallery test swaps it in a path to make
     * a second cut.
     */
    static final String BASE = "1500000000000";

    @Before
    public void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static String saveCut() throws Exception {
        // The default size of 200 matches the 200x200 picture that stroke assumes.
        return saveCut(BASE, 200, PHOTO);
    }

    /** Saves a cut as the cut screen does: a photo, the cut (its middle square, half as wide) and its trim. */
    static String saveCut(String base, int size, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        Bitmap cut = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // For size 200 the loop colours x and y from 50 to 149, a 100 px middle square; the rest
        // of the new bitmap stays transparent.
        for (int x = size / 4; x < size * 3 / 4; x++) {
            for (int y = size / 4; y < size * 3 / 4; y++) {
                cut.setPixel(x, y, color);
            }
        }
        // The original and cropped layers go in the advance folder under the stem, the trimmed cut
        // in the cut folder.
        String advance = CutConstants.advanceCutFolderPath + File.separator + base;
        String trimmed = CutConstants.cutFolderPath + File.separator + base + CutConstants.trimmedSuffix + ".png";
        save(photo, advance + CutConstants.originalSuffix + ".png");
        save(cut, advance + CutConstants.croppedSuffix + ".png");
        // The trim is the middle square alone: for 200 px, a 100x100 copy taken from (50, 50).
        save(Bitmap.createBitmap(cut, size / 4, size / 4, size / 2, size / 2), trimmed);
        return trimmed;
    }

    static void save(Bitmap bitmap, String path) throws Exception {
        // The parent folder is created first, so saving works on empty storage.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static Activity open(String path) {
        return start(path).get();
    }

    /**
     * A null path leaves the extra out, as when the screen is opened with no photo.
     */
    static ActivityController<EditActivity> start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        if (path != null) {
            intent.putExtra("editimagepath", path);
        }
        ActivityController<EditActivity> edit = Robolectric.buildActivity(EditActivity.class, intent).setup();
        // Runs the main looper so work posted during start, such as loading, completes before
        // tests read the view.
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    /** Picks an effect's tile (the first effect is asked about) and waits until it is shown. */
    static void applyEffect(EditActivity activity, int tile) throws Exception {
        // Opens the effects panel whose tiles are the texture layout's children.
        activity.findViewById(R.id.textView_effect).performClick();
        ((ViewGroup) activity.findViewById(R.id.textureLayout)).getChildAt(tile).performClick();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, and yes is pressed only if that dialog has the
        // button.
        if (latest.findViewById(R.id.buttonDialogYes) != null) {
            latest.findViewById(R.id.buttonDialogYes).performClick();
        }
        // The effect is in place once the progress dialog closes.
        await(() -> !activity.progressDialog.isShowing());
    }

    /** A finger stroke between two points of the 200x200 picture, as the view shows it. */
    static void stroke(View view, float x1, float y1, float x2, float y2, boolean lift) throws Exception {
        Thread.sleep(3);
        // The picture is fitted and centred: for a 400x600 view, fit is 2, dx is 0, dy is 100, so
        // point (60, 100) lands at (120, 300).
        float fit = Math.min(view.getWidth() / 200f, view.getHeight() / 200f);
        float dx = (view.getWidth() - 200 * fit) / 2;
        float dy = (view.getHeight() - 200 * fit) / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, dx + x1 * fit, dy + y1 * fit, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, dx + x2 * fit, dy + y2 * fit, 0));
        // Without lift the stroke is left unfinished with the finger still down.
        if (lift) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, dx + x2 * fit, dy + y2 * fit, 0));
        }
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Up to 1000 rounds of 10 ms, about 10 s, running the main looper between checks.
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    @Test
    public void erasesRestoresUndoesAppliesEffectsAndSavesThenEditsTheNextCut() throws Exception {
        final String trimmed = saveCut();
        ActivityController<EditActivity> edit = start(trimmed);
        final EditActivity activity = edit.get();
        EraseView view = activity.findViewById(R.id.sticker);
        // The restore button shows when the cut's layers exist.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textView_adder).getVisibility());
        ((SeekBar) activity.findViewById(R.id.seekBarBrushSize)).setProgress(20);

        // A horizontal erase at y = 100 clears (100, 100) while (100, 130), 30 px lower, keeps the
        // photo colour.
        stroke(view, 60, 100, 140, 100, true);
        assertEquals(0, Color.alpha(view.getErasedBitmap().getPixel(100, 100)));
        assertEquals(PHOTO, view.getErasedBitmap().getPixel(100, 130));

        // In restore mode the stroke brings back photo pixels, even at (100, 20) outside the cut's
        // middle square.
        activity.findViewById(R.id.textView_adder).performClick();
        stroke(view, 100, 20, 100, 100, true);
        assertEquals(PHOTO, view.getErasedBitmap().getPixel(100, 20));
        assertEquals(PHOTO, view.getErasedBitmap().getPixel(100, 100));

        // Undo takes back the restore, so both points are transparent again.
        activity.findViewById(R.id.imageView_undo).performClick();
        assertEquals(0, Color.alpha(view.getErasedBitmap().getPixel(100, 20)));
        assertEquals(0, Color.alpha(view.getErasedBitmap().getPixel(100, 100)));

        applyEffect(activity, 4); // Sepia
        // The expected sepia colour comes from the same effect applied to a single pixel of the
        // photo colour.
        int sepia = BitmapEffects.applySepia(Bitmap.createBitmap(new int[]{PHOTO}, 1, 1,
                Bitmap.Config.ARGB_8888)).getPixel(0, 0);
        assertEquals(sepia, view.getErasedBitmap().getPixel(100, 130));
        // After an effect the restore button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.textView_adder).getVisibility());

        // A spot erased after the effect stays erased through the next flip.
        activity.findViewById(R.id.textView_delete).performClick();
        stroke(view, 68, 130, 72, 130, true);
        // Flipping maps x = 70 to 199 - 70 = 129 in the 200 px picture, so the erased spot moves
        // to 129 and 70 gets an unerased sepia pixel.
        applyEffect(activity, 1); // Flip Horizontal
        assertEquals(0, Color.alpha(view.getErasedBitmap().getPixel(129, 130)));
        assertEquals(sepia, view.getErasedBitmap().getPixel(70, 130));

        activity.findViewById(R.id.imageButtonIcDone).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The edit is saved back over the trimmed file whose path it was given.
        assertEquals(trimmed, shadowOf(activity).getResultIntent().getStringExtra("path"));
        Bitmap saved = BitmapFactory.decodeFile(trimmed);
        // The saved cut is the 100 px trim: picture point (100, 130) is (50, 80) here, (100, 100)
        // is (50, 50), and the flipped spot (129, 130) is (79, 80).
        assertEquals(100, saved.getWidth());
        assertEquals(sepia, saved.getPixel(50, 80));
        assertEquals(0, Color.alpha(saved.getPixel(50, 50)));
        assertEquals(0, Color.alpha(saved.getPixel(79, 80)));
        // after an effect the layers are spent
        assertFalse(new File(CutConstants.advanceCutFolderPath, BASE + "_cropped.png").exists());
        assertFalse(new File(CutConstants.advanceCutFolderPath, BASE + "_original.png").exists());
        // The first edit is torn down fully before the next one starts.
        edit.pause().stop().destroy();

        // The next edit, of another cut, starts its effects from its own picture.
        int blue = Color.rgb(40, 90, 200);
        String next = saveCut("1700000000000", 160, blue);
        ActivityController<EditActivity> nextEdit = start(next);
        applyEffect(nextEdit.get(), 2); // Black and White
        applyEffect(nextEdit.get(), 1); // Flip Horizontal
        int gray = BitmapEffects.applyDesaturate(Bitmap.createBitmap(new int[]{blue}, 1, 1,
                Bitmap.Config.ARGB_8888)).getPixel(0, 0);
        EraseView nextView = nextEdit.get().findViewById(R.id.sticker);
        // The bitmap is the new cut's own 160 px picture, not the previous 200 px one.
        assertEquals(160, nextView.getErasedBitmap().getWidth());
        // The centre, 80, 80, is unchanged by the flip, so it shows the black and white effect
        // alone.
        assertEquals(gray, nextView.getErasedBitmap().getPixel(80, 80));
        nextEdit.get().findViewById(R.id.imageButtonIcDone).performClick();
        await(nextEdit.get()::isFinishing);
        Bitmap nextSaved = BitmapFactory.decodeFile(next);
        // The saved trim is half the picture, 80 px, with its centre at 40, 40.
        assertEquals(80, nextSaved.getWidth());
        assertEquals(gray, nextSaved.getPixel(40, 40));
        nextEdit.pause().stop().destroy();
    }

    @Test
    public void doneSavesAnEditOpenedWithTheCutsPathsAndStaysOpenWhenTheFolderIsGone() throws Exception {
        String trimmed = saveCut();
        // The screen is opened with the three path extras rather than editimagepath.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH, trimmed)
                .putExtra(EditActivity.EXTRA_ORIGINAL_PATH, CutConstants.advanceCutFolderPath + "/" + BASE + "_original.png")
                .putExtra(EditActivity.EXTRA_TRIMMED_IMAGE_PATH, trimmed);
        EditActivity fromCut = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        fromCut.findViewById(R.id.imageButtonIcDone).performClick();
        await(fromCut::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(fromCut).getResultCode());
        // Saving with no edits keeps the photo colour at the trim's middle.
        assertEquals(PHOTO, BitmapFactory.decodeFile(trimmed).getPixel(50, 50));

        // The cut folder is deleted while the cut is edited.
        EditActivity edit = (EditActivity) open(trimmed);
        File cuts = new File(CutConstants.cutFolderPath);
        // The folder's files are deleted first, since File.delete does not remove a non-empty
        // directory.
        for (File f : cuts.listFiles()) f.delete();
        cuts.delete();
        edit.findViewById(R.id.imageButtonIcDone).performClick();
        await(() -> !edit.progressDialog.isShowing());
        // Saving without the folder shows the save error and leaves the screen open.
        assertEquals(edit.getString(R.string.msg_save_error), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // With the folder back, the same save succeeds and the file is written again.
        cuts.mkdirs();
        edit.findViewById(R.id.imageButtonIcDone).performClick();
        await(edit::isFinishing);
        assertTrue(new File(trimmed).exists());
    }

    @Test
    public void withoutLayersOrPictureOrAnythingLeft() throws Exception {
        Activity none = open(null);
        // With no path the screen closes at once and shows the no-photo message.
        assertTrue(none.isFinishing());
        assertTrue(ShadowToast.showedToast(none.getString(R.string.msg_no_photo_no_edit)));

        String trimmed = saveCut();
        // Without the original layer there is nothing to restore from, so the restore button is
        // hidden.
        new File(CutConstants.advanceCutFolderPath, BASE + "_original.png").delete();
        Activity alone = open(trimmed);
        assertEquals(View.GONE, alone.findViewById(R.id.textView_adder).getVisibility());
        EraseView view = alone.findViewById(R.id.sticker);
        // The bitmap is then the 100 px trim itself.
        assertEquals(100, view.getErasedBitmap().getWidth());
        ((SeekBar) alone.findViewById(R.id.seekBarBrushSize)).setProgress(100);
        // A 100 brush swept every 20 units from y = 0 to 200 covers the whole picture, erasing
        // every pixel.
        for (int y = 0; y <= 200; y += 20) {
            stroke(view, 0, y, 200, y, true);
        }
        alone.findViewById(R.id.imageButtonIcDone).performClick();
        // An all-transparent result is refused with the empty-image message, and the screen stays
        // open.
        assertTrue(ShadowToast.showedToast(alone.getString(R.string.msg_empty_image)));
        assertFalse(alone.isFinishing());

        // Truncates the trimmed file to zero bytes.
        new FileOutputStream(trimmed).close(); // a cut whose file is empty
        ShadowToast.reset();
        Activity broken = open(trimmed);
        assertTrue(ShadowToast.showedToast(broken.getString(R.string.title_load_fail)));
        broken.findViewById(R.id.imageButtonIcDone).performClick();
        // With nothing loaded, done gives the same empty-image message and the screen stays open.
        assertTrue(ShadowToast.showedToast(broken.getString(R.string.msg_empty_image)));
        assertFalse(broken.isFinishing());
    }
}
