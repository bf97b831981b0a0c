/*
 * Opens the filter screen on a generated picture and checks the fitted size, the effect tiles and
 * the case with no picture. AsyncTask work runs inline, so the picture is loaded before setup
 * returns. Clicking a tile and then idling the main looper shows that tile's effect.
 */
package com.km.draw.magic.filter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;

import com.km.draw.magic.R;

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

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {

    private FilterActivity open(Intent intent) {
        // From here on every AsyncTask runs on the calling thread, so loading finishes inside
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    private Intent pick(int color) throws Exception {
        // Writes a 60 by 40 PNG in one colour and hands its path on under the path extra.
        File file = new File(Environment.getExternalStorageDirectory(), "pick.png");
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class)
                .putExtra("path", file.getAbsolutePath());
    }

    @Test
    public void tappedTileShowsItsEffectOnTheFittedPicture() throws Exception {
        FilterActivity activity = open(pick(Color.rgb(100, 100, 100)));
        FilterView view = activity.findViewById(R.id.filter1);
        Bitmap shown = view.bitmap;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The shown bitmap is fitted to the shorter screen side and keeps the 3:2 shape: 480 wide
        // gives 320 high, allowing one pixel for rounding.
        assertEquals(Math.min(screenWidth, activity.getResources().getDisplayMetrics().heightPixels),
                shown.getWidth());
        assertEquals(shown.getWidth() * 2 / 3, shown.getHeight(), 1);

        ViewGroup tiles = activity.findViewById(R.id.containerEffects);
        assertEquals(FilterEffects.filterNames.length, tiles.getChildCount());
        // Tile 2, green tone: gray 100 plus 40 x (0.88, 2.45, 1.43).
        tiles.getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // The result matches the existing comment rounded down: 135.2, 198 and 157.2 give 135, 198
        // and 157.
        assertEquals(Color.rgb(135, 198, 157), view.bitmap.getPixel(10, 10));
        // The effect lands in a new bitmap on the view; the fitted bitmap read earlier keeps its
        // gray.
        assertEquals(Color.rgb(100, 100, 100), shown.getPixel(10, 10));
    }

    @Test
    public void withoutAPathItSaysTheFormatError() {
        FilterActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), FilterActivity.class));
        // With no path extra, the screen shows the format error as a toast.
        assertEquals(activity.getString(R.string.msg_format_error), ShadowToast.getTextOfLatestToast());
        // A tile tapped with no picture changes nothing.
        ((ViewGroup) activity.findViewById(R.id.containerEffects)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        // With no picture loaded, the view's bitmap stays null.
        assertEquals(null, ((FilterView) activity.findViewById(R.id.filter1)).bitmap);
    }
}
