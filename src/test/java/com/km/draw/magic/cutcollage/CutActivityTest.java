/*
 * Robolectric tests that drive the cut screen with synthetic touches on its CutView and then check
 * the PNG files it writes and the intents it starts. Each test begins from openCutScreen, which
 * writes a framed green picture to external storage, launches CutActivity on it, waits until the
 * view holds the bitmap and draws one frame before displayRect is read. Strokes and drags go
 * through touch and drag, which dispatch MotionEvents straight to the view. Saving finishes later,
 * so waitForViewer and waitFor keep running the main looper until the screen reports idle and has
 * started its next activity. frame renders the view into a bitmap, both to advance drawing and to
 * read what is shown.
 */
package com.km.draw.magic.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.draw.magic.R;
import com.km.draw.magic.cutcollage.view.touch.ImageItem;
import com.km.draw.magic.cutcollage.view.touch.PathItem;
import com.km.draw.magic.cutcollage.view.touch.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CutActivityTest {
    private static final int GREEN = Color.GREEN;
    /**
     * Reassigned each time openCutScreen runs and by the result-return test, so the helpers always
     * act on the newest screen.
     */
    private CutActivity activity;
    private CutView cutView;

    @Before
    public void openCutScreen() throws Exception {
        // Both storage permissions are granted up front, so reading the picture and writing the
        // cut folders never meet a denied permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A green picture in a black frame 20 px wide.
        Bitmap picture = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        Canvas c = new Canvas(picture);
        // The clip limits the fill to the inner square: 160 - 2 * 20 = 120 px of green, with black
        // left on every side.
        c.clipRect(20, 20, 140, 140);
        c.drawColor(GREEN);
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoded pixels can be compared exactly with GREEN and BLACK.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As the collage home starts it after a pick.
        Intent intent = new Intent().putExtra("url", file.getPath()).putExtra("iscut", true)
                .putExtra("licence", (String) null).putExtra("iscollage", false);
        // setup() takes the activity through create, start and resume, so its views exist and are
        // attached.
        activity = Robolectric.buildActivity(CutActivity.class, intent).setup().get();
        cutView = (CutView) activity.findViewById(R.id.sticker);
        // The picture may not be in the view right after setup, so the looper is run until the
        // view has it.
        waitFor(() -> cutView.getBitmap() != null);
        frame();
    }

    @Test
    public void smartCutSavesTheInsideOfTheStrokeAndOpensTheViewer() throws Exception {
        // With a null licence extra the licence badge is expected to stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.imgShowLicence).getVisibility());
        Rect shown = cutView.displayRect;
        // The square picture fills the view's whole width, so view pixels and the shown picture
        // share the same horizontal span.
        assertEquals(cutView.getWidth(), shown.width());
        // A closed stroke, a circle of radius 80 around the picture's centre.
        int cx = shown.centerX(), cy = shown.centerY();
        // Every event shares one down time, so the view sees a single gesture from down to up.
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, cx + 80, cy, t);
        // 35 moves at 10 degree steps, then an up back at the start point, so the stroke closes on
        // itself.
        for (int a = 10; a < 360; a += 10) {
            touch(MotionEvent.ACTION_MOVE, cx + 80 * Math.cos(Math.toRadians(a)),
                    cy + 80 * Math.sin(Math.toRadians(a)), t);
        }
        touch(MotionEvent.ACTION_UP, cx + 80, cy, t);

        // No save button is pressed: the closed smart-cut stroke alone is expected to save and
        // start the viewer.
        Intent viewer = waitForViewer();
        assertEquals(AdvancedImageDisplayScreen.class.getName(), viewer.getComponent().getClassName());
        String trimmedPath = viewer.getStringExtra("imgPath");
        assertEquals(new File(CutConstants.cutFolderPath), new File(trimmedPath).getParentFile());
        assertTrue(trimmedPath.endsWith("_trimmed.png"));
        Bitmap trimmed = BitmapFactory.decodeFile(trimmedPath);
        // The trim is the stroke's bounding box in view pixels: 2 * 80 = 160 across, give or take
        // 2 for the brush edge.
        assertEquals(160, trimmed.getWidth(), 2);
        assertEquals(160, trimmed.getHeight(), 2);
        assertEquals(GREEN, trimmed.getPixel(80, 80));
        // The corner of the bounding square lies outside the circle, so it must be fully
        // transparent.
        assertEquals(0, trimmed.getPixel(3, 3));
        // Every pixel is scanned, because a single black pixel would show the frame leaked into
        // the cut.
        for (int x = 0; x < trimmed.getWidth(); x++) {
            for (int y = 0; y < trimmed.getHeight(); y++) {
                int p = trimmed.getPixel(x, y);
                // Transparent, or green with the edge's partial alpha: nothing of the frame.
                assertTrue(p == 0 || (p & 0xFFFFFF) == (GREEN & 0xFFFFFF));
            }
        }

        // The cropped and original images are kept view-sized in the advance folder, beside the
        // trimmed cut.
        Bitmap cropped = BitmapFactory.decodeFile(viewer.getStringExtra(EditActivity.EXTRA_CROPPED_IMAGE_PATH));
        Bitmap original = BitmapFactory.decodeFile(viewer.getStringExtra(EditActivity.EXTRA_ORIGINAL_PATH));
        // A .nomedia file tells Android's media scanner to skip that folder.
        assertTrue(new File(CutConstants.advanceCutFolderPath, ".nomedia").exists());
        assertEquals(cutView.getWidth(), cropped.getWidth());
        assertEquals(cutView.getHeight(), original.getHeight());
        assertEquals(GREEN, cropped.getPixel(cx, cy));
        // Two pixels below the picture's top edge lie in the black frame: cleared in the crop,
        // still black in the original.
        assertEquals(0, cropped.getPixel(cx, shown.top + 2));
        assertEquals(Color.BLACK, original.getPixel(cx, shown.top + 2));
        assertEquals(GREEN, original.getPixel(cx, cy));
        // After handing the cut to the viewer the cut screen closes itself.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exactCutStaysOpenShortOfItsStartAndClosesOnSave() throws Exception {
        // Switches the screen from the smart cut to the exact cut mode before drawing.
        activity.findViewById(R.id.imageButtonIcExactCut).performClick();
        int cx = cutView.displayRect.centerX(), cy = cutView.displayRect.centerY();
        // A square stroke that ends 14 px short of its start stays open: the tolerance is 5 dp.
        long t = SystemClock.uptimeMillis();
        // The corners sit 60 px from the centre; the last move stops at cy - 46, 14 px below the
        // start.
        touch(MotionEvent.ACTION_DOWN, cx - 60, cy - 60, t);
        touch(MotionEvent.ACTION_MOVE, cx + 60, cy - 60, t);
        touch(MotionEvent.ACTION_MOVE, cx + 60, cy + 60, t);
        touch(MotionEvent.ACTION_MOVE, cx - 60, cy + 60, t);
        touch(MotionEvent.ACTION_MOVE, cx - 60, cy - 46, t);
        touch(MotionEvent.ACTION_UP, cx - 60, cy - 46, t);
        // Runs any posted work first, so a started activity would be visible to the check below.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Save closes the open stroke and cuts what it encloses.
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        Bitmap cut = BitmapFactory.decodeFile(waitForViewer().getStringExtra("imgPath"));
        // The square stroke spans 2 * 60 = 120 px, so the trim is 120 across, within 2 px.
        assertEquals(120, cut.getWidth(), 2);
        assertEquals(120, cut.getHeight(), 2);
        // Unlike the circle, the square reaches its own corners, so (2, 2) keeps the picture's
        // green.
        assertEquals(GREEN, cut.getPixel(2, 2));
        assertEquals(GREEN, cut.getPixel(60, 60));
    }

    @Test
    public void squareAndCircleCutsFollowTheDraggedRectangle() throws Exception {
        Rect shown = cutView.displayRect;
        int cx = shown.centerX(), cy = shown.centerY();
        // The cut-style panel is opened from the toolbar button found by its label.
        View panelButton = toolbarButton(R.string.label_cut_style);
        View panel = activity.findViewById(R.id.cutstyleOptions);
        panelButton.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Square: a 400 px rect around the centre; its top edge dragged 60 px down, which
        // shrinks it by 60 px at the top and at the bottom.
        activity.findViewById(R.id.imageButtonIcSquareCut).performClick();
        frame();
        // Starting at cy - 199 grabs the rectangle's top edge, one pixel inside its top at cy -
        // 200; the drag ends 60 px lower.
        drag(cx, cy - 199, cx, cy - 139);
        frame();
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        Bitmap square = BitmapFactory.decodeFile(waitForViewer().getStringExtra("imgPath"));
        // 400 - 2 * 60 = 280 px tall, within 1 px, while the width stays the shown picture's
        // width.
        assertEquals(shown.width(), square.getWidth());
        assertEquals(280, square.getHeight(), 1);
        // A square cut masks nothing, so the black frame stays in its top-left corner.
        assertEquals(Color.BLACK, square.getPixel(0, 0));
        assertEquals(GREEN, square.getPixel(square.getWidth() / 2, square.getHeight() / 2));
        assertEquals(getString(R.string.msg_copy_photo_sucess), lastToast());

        // Circle: the top edge dragged 80 px down; the ratio is kept, so it is 240 px across.
        openCutScreen();
        cx = cutView.displayRect.centerX();
        cy = cutView.displayRect.centerY();
        activity.findViewById(R.id.imageButtonIcCircleCut).performClick();
        frame();
        // 80 px down from the top edge: 400 - 2 * 80 = 240.
        drag(cx, cy - 199, cx, cy - 119);
        frame();
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        Bitmap circle = BitmapFactory.decodeFile(waitForViewer().getStringExtra("imgPath"));
        assertEquals(240, circle.getWidth(), 2);
        assertEquals(240, circle.getHeight(), 2);
        // Both corners of the circle's bounding box fall outside the circle and are transparent.
        assertEquals(0, circle.getPixel(5, 5));
        assertEquals(0, circle.getPixel(circle.getWidth() - 5, circle.getHeight() - 5));
        assertEquals(GREEN, circle.getPixel(120, 120));
        // Three pixels below the circle's top, on its vertical axis, is inside the circle, so the
        // pixel is not transparent.
        assertNotEquals(0, circle.getPixel(120, 3));
    }

    @Test
    public void tooSmallAnAreaIsRefused() throws Exception {
        // Save with nothing drawn.
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        // Saving with no stroke only shows the select-an-area message.
        assertEquals(getString(R.string.msg_select_some_Area), lastToast());
        // Clears the recorded toast so the next check can only see one shown by the exact cut.
        ShadowToast.reset();

        // Exact cut: a closed stroke 8 px across.
        activity.findViewById(R.id.imageButtonIcExactCut).performClick();
        int x = cutView.displayRect.centerX(), y = cutView.displayRect.centerY();
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t);
        touch(MotionEvent.ACTION_MOVE, x + 8, y, t);
        touch(MotionEvent.ACTION_MOVE, x + 8, y + 8, t);
        touch(MotionEvent.ACTION_MOVE, x + 3, y + 3, t);
        // The enclosed shape is only 8 px across, too small to cut, so the same message is
        // expected on lift.
        touch(MotionEvent.ACTION_UP, x, y, t);
        assertEquals(getString(R.string.msg_select_some_Area), lastToast());
        ShadowLooper.idleMainLooper();
        // Nothing is started and the screen stays open after a refused cut.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loupeShowsWhileDrawingUntilItsButtonTurnsItOff() throws Exception {
        // A point 40 px inside the picture's lower-left corner, away from the loupe at the top
        // right.
        int x = cutView.displayRect.left + 40, y = cutView.displayRect.bottom - 40;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, y, t);
        touch(MotionEvent.ACTION_MOVE, x + 10, y, t);
        // The loupe sits top right, a third of the width from the right; its glass ring is grey.
        int ringX = cutView.getWidth() - 20 - (int) (cutView.getWidth() / 1.5f) / 2 + 100;
        int ringY = 20 + (int) (cutView.getWidth() / 1.5f) / 2;
        // The frame is drawn while the finger is still down, when the loupe is expected on screen.
        assertEquals(Color.rgb(200, 200, 200), frame().getPixel(ringX, ringY));
        touch(MotionEvent.ACTION_UP, x + 10, y, t);

        View loupeButton = toolbarButton(R.string.label_loupe);
        // The button flips the stored magnify preference and reports it with a toast.
        loupeButton.performClick();
        assertEquals(getString(R.string.msg_loupe_off), lastToast());
        assertFalse(PrefsUtils.isCutMagnifyEnabled(activity));
        touch(MotionEvent.ACTION_DOWN, x, y, t);
        touch(MotionEvent.ACTION_MOVE, x + 20, y, t);
        // With the preference off, the same drawing point shows no grey ring.
        assertNotEquals(Color.rgb(200, 200, 200), frame().getPixel(ringX, ringY));
        touch(MotionEvent.ACTION_UP, x + 20, y, t);

        // A second press turns the loupe back on.
        loupeButton.performClick();
        assertEquals(getString(R.string.msg_loupe_on), lastToast());
        assertTrue(PrefsUtils.isCutMagnifyEnabled(activity));
    }

    @Test
    public void aCutReturnedToTheCallerIsSavedTrimmedBesideTheFullCut() throws Exception {
        // As the paste screen starts it for a cut to bring back; a square cut, as above.
        activity = Robolectric.buildActivity(CutActivity.class, activity.getIntent().putExtra("result return", true)).setup().get();
        cutView = (CutView) activity.findViewById(R.id.sticker);
        waitFor(() -> cutView.getBitmap() != null);
        frame();
        int cx = cutView.displayRect.centerX(), cy = cutView.displayRect.centerY();
        activity.findViewById(R.id.imageButtonIcSquareCut).performClick();
        frame();
        drag(cx, cy - 199, cx, cy - 139);
        frame();
        activity.findViewById(R.id.imageButtonIcSave).performClick();
        // In this mode the screen finishes with a result instead of starting the viewer.
        waitFor(() -> activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result's path extra names the trimmed file.
        File trimmed = new File(shadowOf(activity).getResultIntent().getStringExtra("path"));
        // The same 60 px drag as the square test, so the trim is again 280 px tall.
        assertEquals(280, BitmapFactory.decodeFile(trimmed.getPath()).getHeight(), 1);
        // The cropped file shares the trimmed file's name with _trimmed swapped for _cropped.
        File cropped = new File(CutConstants.advanceCutFolderPath, trimmed.getName().replace("_trimmed", "_cropped"));
        assertEquals(cutView.getHeight(), BitmapFactory.decodeFile(cropped.getPath()).getHeight());
    }

    @Test
    public void aReturnedPictureJoinsTheViewOnTheUiThread() throws Exception {
        // A single background thread lets the test wait for loading to end without running the
        // main looper.
        ExecutorService background = Executors.newSingleThreadExecutor();
        // Robolectric then runs AsyncTask work on this executor instead of its own.
        ShadowPausedAsyncTask.overrideExecutor(background);
        String photo = new File(Environment.getExternalStorageDirectory(), "photo.png").getPath();
        // Request code 30 with a path extra delivers a picture back to the screen.
        shadowOf(activity).callOnActivityResult(30, Activity.RESULT_OK, new Intent().putExtra("path", photo));
        background.shutdown();
        // Shutdown plus awaitTermination waits until the background load has finished, failing
        // after 5 seconds.
        assertTrue(background.awaitTermination(5, TimeUnit.SECONDS));
        // Loaded, but the items the view draws change only on the UI thread.
        assertTrue(cutView.getImages().isEmpty());
        // Running the main looper delivers the posted result, and the picture joins the view's
        // items.
        ShadowLooper.idleMainLooper();
        assertEquals(1, cutView.getImages().size());
    }

    /** The toolbar button that carries the given word. */
    private View toolbarButton(int label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, getString(label), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private String getString(int id) {
        return activity.getString(id);
    }

    private String lastToast() {
        // Toasts are shown through the main looper, so pending work is run before reading the
        // latest one.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the screen's next frame, as the display would. */
    private Bitmap frame() {
        // A bitmap the size of the view; drawing into it also runs the view's drawing code.
        Bitmap shot = Bitmap.createBitmap(cutView.getWidth(), cutView.getHeight(), Bitmap.Config.ARGB_8888);
        cutView.draw(new Canvas(shot));
        return shot;
    }

    private void touch(int action, double x, double y, long downTime) {
        // Event time is now while the down time is shared; meta state 0 means no modifier keys.
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, (float) x, (float) y, 0);
        cutView.dispatchTouchEvent(e);
        // The event goes back to MotionEvent's pool once the view has handled it.
        e.recycle();
    }

    private void drag(int x0, int y0, int x1, int y1) {
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x0, y0, t);
        // One move at the midpoint, by integer division, before the final move, so the view sees a
        // path rather than a jump.
        touch(MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, t);
        touch(MotionEvent.ACTION_MOVE, x1, y1, t);
        touch(MotionEvent.ACTION_UP, x1, y1, t);
    }

    /** The viewer, once every save task has finished. */
    private Intent waitForViewer() throws Exception {
        // Both must hold: the static idle flag from the save work and a started activity; peek
        // leaves the intent to be taken below.
        waitFor(() -> CutActivity.isIdle && shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Up to 400 rounds of looper work and a 10 ms sleep, about 4 s, before the final assertion
        // fails the test.
        for (int i = 0; i < 400 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void aPictureFittedByWidthAfterOneFittedByHeightStartsAtTheLeftEdge() {
        Bitmap photo = cutView.getBitmap();
        // A 10x1000 picture is fitted by height, which centres it with space on the left.
        cutView.setSourceBitmap(Bitmap.createBitmap(10, 1000, Bitmap.Config.ARGB_8888));
        frame();
        assertTrue(cutView.displayRect.left > 0);
        cutView.setSourceBitmap(photo);
        frame();
        // The square picture, fitted by width, must then span from 0 to the view's width with no
        // left offset carried over.
        assertEquals(new Rect(0, cutView.displayRect.top, cutView.getWidth(), cutView.displayRect.bottom), cutView.displayRect);
    }

    @Test
    public void placingForNoParticularItemPlacesTheLastPieceAndPassesOverPicturesAndStickers() {
        Bitmap piece = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Two path items on one 10 px piece, so only the last one added should move.
        PathItem first = new PathItem(piece, activity.getResources()), last = new PathItem(piece, activity.getResources());
        cutView.addItem(new ImageItem(piece));
        cutView.addItem(first);
        cutView.addItem(last);
        // The point {20, 30} puts the last path item's centre at 25, 35: half of the 10 px piece
        // further on each axis.
        cutView.placeItem(activity, false, new int[]{20, 30});
        assertEquals(25, last.getCenterX(), 0);
        assertEquals(35, last.getCenterY(), 0);
        assertEquals(0, first.getCenterX(), 0);
        cutView.addItem(new StickerItem(piece));
        // With a sticker now added last, placing again still leaves the last path item where it
        // was.
        cutView.placeItem(activity, false, new int[]{40, 50});
        assertEquals(25, last.getCenterX(), 0);
    }
}
