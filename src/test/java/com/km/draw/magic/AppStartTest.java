/*
 * Checks that exactly one activity answers this app's launcher intent, and that each of six
 * home-screen labels sits on exactly one visible button with a click listener; the PNG it writes
 * is there for looking at.
 */
package com.km.draw.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does (the manifest's MAIN/LAUNCHER activity) and draws its window
 * to target/start.png, so the home screen can be looked at: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheHomeScreenWithItsSixFeatures() throws Exception {
        // Limited to this app's package so that only its own manifest entries are matched.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // A second launcher activity, or none, fails here before anything is built.
        assertEquals(1, found.size());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> home = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
        // visible() attaches the window so it is measured; a zero-sized window would make
        // createBitmap throw.
        Activity activity = Robolectric.buildActivity(home, launcher).setup().visible().get();

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target", "start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);

        int[] features = {R.string.home_magic_camera, R.string.home_filter, R.string.home_new_pip_style,
                R.string.home_bit_effect, R.string.home_live_pip, R.string.home_camera_filters};
        for (int feature : features) {
            ArrayList<View> views = new ArrayList<>();
            window.findViewsWithText(views, activity.getString(feature), View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText matches any view whose text contains the label, ignoring case, so
            // this keeps just the buttons whose text equals it exactly.
            views.removeIf(view -> !(view instanceof android.widget.Button)
                    || !((android.widget.Button) view).getText().toString().equals(activity.getString(feature)));
            assertEquals(1, views.size());
            assertTrue(views.get(0).isShown() && views.get(0).hasOnClickListeners());
        }
    }
}
