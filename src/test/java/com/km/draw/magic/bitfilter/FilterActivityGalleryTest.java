/*
 * Drives the gallery filter screen under Robolectric with AsyncTask work held in a list, so the
 * test decides which filter task runs. One test checks the first layout, the shuffle and
 * effect-strip tiles and the order of back presses; the other checks that an undecodable picture
 * closes the screen with a toast.
 */
package com.km.draw.magic.bitfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.km.draw.magic.R;
import com.km.draw.magic.bitfilter.util.FilterState;
import com.km.draw.magic.bitfilter.util.FilterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityGalleryTest {

    @Before
    public void openGlEs2() {
        // The GPU view beneath the picture starts only on an OpenGL ES 2 device.
        ConfigurationInfo gl = new ConfigurationInfo();
        // Android puts the major version in the upper 16 bits and the minor in the lower, so
        // 0x20000 is 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    @Test
    public void opensWithAShuffledEffectAndATileAppliesItsOwn() throws Exception {
        // Filter tasks wait here; the GL ones could not finish under the test host.
        List<Runnable> tasks = new ArrayList<>();
        // Each submitted task is appended and never run by itself, so list indexes count
        // submissions: 0 is the opening effect, 1 the shuffle, 2 the tile.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);

        // Left half red, right half blue, so a gray filter must give two different grays.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(picture).drawRect(30, 0, 60, 40, blue);
        File file = new File(Environment.getExternalStorageDirectory(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only create runs here, so the tile click below happens before any layout.
        ActivityController<FilterActivityGallery> controller = Robolectric.buildActivity(
                FilterActivityGallery.class, new Intent().putExtra("output_image_path", file.getAbsolutePath())).create();
        // A tile tapped before the first layout sets the picture before the view has a size.
        controller.get().findViewById(R.drawable.effect_orignal_normal).performClick();
        FilterActivityGallery activity = controller.start().postCreate(null).resume().visible().get();
        ShadowLooper.idleMainLooper();

        // First layout: the fitted picture is shown and a random effect is under way.
        FilterView view = activity.findViewById(R.id.filterView);
        Bitmap shown = view.getResultBitmap();
        // The shown bitmap has the width of the fitted source kept in FilterState.
        assertEquals(FilterState.sourceBitmap.getWidth(), shown.getWidth());
        // Still red because the queued random effect has not run.
        assertEquals(Color.RED, shown.getPixel(2, shown.getHeight() / 2));
        assertEquals(1, tasks.size());
        activity.findViewById(R.id.layout_shuffle).performClick();
        assertEquals(2, tasks.size());

        activity.findViewById(R.id.layout_filter).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textureMenuLayout).getVisibility());
        ViewGroup strip = activity.findViewById(R.id.textureLayout);
        // One tile per entry in FilterState.effectIds.
        assertEquals(FilterState.effectIds.length, strip.getChildCount());
        strip.findViewById(R.drawable.effect_blackandwhite_normal).performClick();
        // Only the tile's task runs; the opening and shuffled effects stay queued, so the result
        // is the black-and-white one alone.
        tasks.get(2).run();
        ShadowLooper.idleMainLooper();
        shown = view.getResultBitmap();
        int left = shown.getPixel(2, shown.getHeight() / 2);
        int right = shown.getPixel(shown.getWidth() - 3, shown.getHeight() / 2);
        // Gray means equal channels; the two sides differ because red and blue map to different
        // grays.
        for (int p : new int[] { left, right }) {
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.green(p), Color.blue(p));
        }
        assertNotEquals(left, right);

        // Back leaves the edit tab first, then the screen.
        activity.findViewById(R.id.layout_filter).performClick();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tab).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.edit_tab).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPictureThatCannotBeDecodedClosesTheScreen() throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "broken.jpg");
        // An empty file cannot be decoded as an image.
        file.createNewFile();
        FilterActivityGallery activity = Robolectric.buildActivity(FilterActivityGallery.class,
                new Intent().putExtra("output_image_path", file.getAbsolutePath())).setup().get();
        // The screen closes during setup itself and shows the format-error toast.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.msg_format_error), ShadowToast.getTextOfLatestToast());
    }
}
