/*
 * Builds the mirror screen with a small two-coloured cut and checks the rendered collage pixel by
 * pixel, blending each copy's colour over the template background at its expected alpha. settle
 * drains the AsyncTask queue between steps, since rendering finishes off the main thread. The
 * tests cover the first template with its distance bar and saving to the share screen, the switch
 * to the second template with the back order, and the loading-error path.
 */
package com.km.draw.magic.crazymirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.km.draw.magic.R;
import com.km.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrazyMirrorActivityTest {
    /**
     * Backgrounds of the first and second templates, as the blends below expect.
     */
    private static final int BG1 = Color.rgb(192, 192, 192);
    private static final int BG2 = Color.rgb(216, 200, 160);

    /** A 60x80 cut: transparent, with columns 10..29 red and 30..49 blue. */
    private static String makeCut() throws Exception {
        // Columns 0..9 and 50..59 stay transparent, so only the middle 40 columns draw.
        Bitmap cut = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        for (int x = 10; x < 50; x++)
            for (int y = 0; y < 80; y++) cut.setPixel(x, y, x < 30 ? Color.RED : Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cut.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static CrazyMirrorActivity open(String path) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrazyMirrorActivity.class);
        // No extra at all for the null case, which the loading-error test uses.
        if (path != null) intent.putExtra("path", path);
        ActivityController<CrazyMirrorActivity> c = Robolectric.buildActivity(CrazyMirrorActivity.class, intent).setup();
        settle();
        return c.get();
    }

    /** Lets the queued AsyncTasks run, then their onPostExecute. */
    private static void settle() throws Exception {
        // Three rounds because a finished task's onPostExecute may queue another. SERIAL_EXECUTOR
        // runs in order, so once the marker task is done every task queued before it is done too.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            AsyncTask.SERIAL_EXECUTOR.execute(done);
            // A render that hangs fails with a TimeoutException after 20 s instead of blocking the
            // run.
            done.get(20, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Bitmap shown(CrazyMirrorActivity a) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageview_crazymirror)).getDrawable()).getBitmap();
    }

    private static void assertBlend(Bitmap b, int x, int y, int colour, int alpha, int bg) {
        int p = b.getPixel(x, y);
        int[][] ch = {{Color.red(p), Color.red(colour), Color.red(bg)},
                {Color.green(p), Color.green(colour), Color.green(bg)}, {Color.blue(p), Color.blue(colour), Color.blue(bg)}};
        for (int[] c : ch) {
            // Expected channel is colour over background at alpha out of 255. Example: red at
            // alpha 83 over BG1 gives red (255×83 + 192×172)/255 = 212 and green 192×172/255 =
            // 129.
            int want = (c[1] * alpha + c[2] * (255 - alpha)) / 255;
            assertTrue("at " + x + "," + y + ": " + Integer.toHexString(p), Math.abs(c[0] - want) <= 3);
        }
    }

    /** A copy of the cut scaled by s, at x: plain ones read red then blue, mirrored ones blue then red. */
    private static void assertCopy(Bitmap b, boolean plain, int x, float s, int y, int alpha, int bg) {
        int dir = plain ? 1 : -1;
        // Columns 28 and 40 of the cut fall in its red (10..29) and blue (30..49) bands; mirrored
        // copies count them leftward from their right edge. Example: at s = 2.25 a plain copy at
        // 40 is red at 103 and blue at 130.
        assertBlend(b, x + dir * (int) (28 * s), y, Color.RED, alpha, bg);
        assertBlend(b, x + dir * (int) (40 * s), y, Color.BLUE, alpha, bg);
    }

    @Test
    public void composesTheTemplateMovesWithTheSeekBarAndSaves() throws Exception {
        CrazyMirrorActivity a = open(makeCut());
        Bitmap b = shown(a);
        assertEquals(800, b.getWidth());
        assertEquals(400, b.getHeight());
        // mirror1: plain copies start at 40, 120, 220; mirrored ones end at 760, 680, 580; nearer is stronger
        int[] lefts = {40, 120, 220}, rights = {760, 680, 580}, heights = {180, 240, 300}, alphas = {83, 166, 249};
        for (int i = 0; i < 3; i++) {
            assertCopy(b, true, lefts[i], heights[i] / 80f, 200, alphas[i], BG1);
            assertCopy(b, false, rights[i], heights[i] / 80f, 200, alphas[i], BG1);
        }
        // Near the top centre nothing is drawn, so the pixel is pure background.
        assertBlend(b, 400, 20, BG1, 255, BG1);

        SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar_distance);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // Gives the bar a 400 px width, so a touch at x = 399 lands at its right end.
        seek.layout(0, 0, 400, 40);
        long t = SystemClock.uptimeMillis();
        seek.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 399, 20, 0));
        seek.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 399, 20, 0));
        settle();
        assertEquals(100, seek.getProgress());
        b = shown(a);
        // offset +50: the third copies move out by 3 x 50
        assertCopy(b, true, 70, 3.75f, 200, 249, BG1);
        assertCopy(b, false, 730, 3.75f, 200, 249, BG1);
        // Every copy now spans left of 300 or right of 500, so x = 370 shows background.
        assertBlend(b, 370, 200, BG1, 255, BG1);

        // As on a device; Robolectric otherwise puts DCIM outside the FileProvider's external root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it read in a static map: drop an earlier test's temp folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        click(a, R.string.mirror_save);
        settle();
        // Saving ends by starting the share screen with the saved file's path.
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(new File(share.getStringExtra("imageUrl")).length() > 0);
    }

    /** Clicks the layout's button with that label, so its android:onClick is what runs. */
    private static void click(CrazyMirrorActivity a, int label) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // performClick is true only when a click listener ran, so a label bound to no handler
        // fails here.
        assertTrue(found.get(0).performClick());
    }

    @Test
    public void backgroundPanelSwitchesTemplateAndBackClosesPanelThenScreen() throws Exception {
        CrazyMirrorActivity a = open(makeCut());
        View panel = a.findViewById(R.id.layout_mirror_backgrounds);
        click(a, R.string.mirror_backgrounds);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Picking the second background hides the panel and switches to a template with its own
        // bar range.
        assertTrue(a.findViewById(R.id.bg2).performClick());
        settle();
        assertEquals(View.GONE, panel.getVisibility());
        SeekBar seek = (SeekBar) a.findViewById(R.id.seekbar_distance);
        assertEquals(20, seek.getMax());
        assertEquals(10, seek.getProgress());
        Bitmap b = shown(a);
        assertEquals(900, b.getWidth());
        // mirror2: the fifth (strongest) copies start at 270 and end at 630, 260 px high
        assertCopy(b, true, 270, 3.25f, 200, 250, BG2);
        assertCopy(b, false, 630, 3.25f, 200, 250, BG2);

        click(a, R.string.mirror_backgrounds);
        // The first back closes the open panel; the second finishes the screen.
        a.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingOrUnreadablePathSaysLoadingErrorAndCloses() throws Exception {
        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.png");
        // An empty file: present but not decodable.
        new FileOutputStream(notAPicture).close();
        for (String path : new String[]{null, notAPicture.getPath()}) {
            CrazyMirrorActivity a = open(path);
            assertEquals(a.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }
}
