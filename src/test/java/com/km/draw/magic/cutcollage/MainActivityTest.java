/*
 * Drives the home screen under Robolectric and checks what its help animation shows and what its
 * buttons start. JUnit makes a new test instance per method, so each test gets its own activity,
 * already set up. The help test draws one frame and then steps the main looper 100 ms at a time,
 * counting the steps. The other tests find buttons by their visible text with the recursive click
 * helpers and read the started intents from the activity's shadow. The saved-cuts test rebuilds
 * the cut folder on disk between clicks, so it empties that folder first.
 */
package com.km.draw.magic.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.draw.magic.R;
import com.km.draw.magic.crazymirror.helpview.HelpCutView;
import com.km.draw.magic.crazymirror.helpview.HelpPoints;
import com.km.draw.magic.cutcollage.flickr.PhotoLicenseActivity;
import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Taken through create, start and resume before each test runs; the help test later pauses,
     * stops and destroys the activity through this same controller.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity home = controller.get();

    @Test
    public void helpAnimationTracesTheGuideThenShowsTheHelpPictures() {
        HelpCutView help = (HelpCutView) home.findViewById(R.id.sticker);
        View animation = home.findViewById(R.id.layoutAnimation);
        View finalImage = home.findViewById(R.id.linearFinalImage);
        ImageView picture = (ImageView) home.findViewById(R.id.imageViewFinal);
        // The guide bitmap must already be 480 px wide before any frame is drawn.
        assertEquals(480, help.getBitmap().getWidth());
        // The first frame starts the trace, one guide point per 100 ms.
        help.draw(new Canvas(Bitmap.createBitmap(help.getWidth(), help.getHeight(), Bitmap.Config.ARGB_8888)));
        // Steps the looper 100 ms at a time until the final picture shows. The cap of 100 steps
        // stops a trace that never ends, and the count check below then fails.
        int ticks = 0;
        while (finalImage.getVisibility() != View.VISIBLE && ticks < 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            ticks++;
        }
        // The trace takes one step per guide point and one more step to switch to the pictures, so
        // 10 guide points give exactly 11 steps.
        assertEquals(HelpPoints.guidePoints.length + 1, ticks);
        assertEquals(View.GONE, animation.getVisibility());
        // Right after the trace the first help picture shows. A second later it swaps to the next
        // picture. A second after that, the animation view returns and the pictures hide.
        assertEquals(R.drawable.help_cameramagic_transprant, shadowOf(picture.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.help_cameramagic_mirror, shadowOf(picture.getDrawable()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, animation.getVisibility());
        assertEquals(View.GONE, finalImage.getVisibility());
        // Once the screen is closed the trace stops.
        controller.pause().stop().destroy();
        // Idles for as long as a whole trace took; if the trace still ran after destroy, the final
        // picture would show again.
        ShadowLooper.idleMainLooper(100 * ticks, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, finalImage.getVisibility());
    }

    @Test
    public void cutPicksAPictureThenOpensTheCutScreenWhoseLicenceIconOpensTheLicencePage() {
        // The cut button must open the gallery for a result, with request code 200 and the cut
        // title as an extra.
        click(home, R.string.label_cut);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GalleryTabActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(200, pick.requestCode);
        assertEquals(home.getString(R.string.cut_title), pick.intent.getStringExtra(GalleryExtras.EXTRA_TITLE));
        String url = "https://example.org/licenses/by/2.0/";
        // Answers the gallery request as if a picture with a licence link was picked; the home
        // screen must then start the cut screen at once.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("path", "/pictures/a.jpg").putExtra("licence", url));

        Intent cut = shadowOf(home).getNextStartedActivity();
        assertEquals(CutActivity.class.getName(), cut.getComponent().getClassName());
        assertEquals("/pictures/a.jpg", cut.getStringExtra("url"));
        assertTrue(cut.getBooleanExtra("iscut", false));
        assertFalse(cut.getBooleanExtra("iscollage", true));
        // Built from the very intent the home screen started, so the licence link must travel in
        // that intent for the icon to show and the page to load it.
        CutActivity cutScreen = Robolectric.buildActivity(CutActivity.class, cut).setup().get();
        View licenceIcon = cutScreen.findViewById(R.id.imgShowLicence);
        assertEquals(View.VISIBLE, licenceIcon.getVisibility());
        licenceIcon.performClick();
        Intent page = shadowOf(cutScreen).getNextStartedActivity();
        assertEquals(PhotoLicenseActivity.class.getName(), page.getComponent().getClassName());

        PhotoLicenseActivity licence = Robolectric.buildActivity(PhotoLicenseActivity.class, page).setup().get();
        // The licence page's web view must have loaded exactly the link handed back in the gallery
        // result.
        assertEquals(url, shadowOf((WebView) licence.findViewById(R.id.webview_license)).getLastLoadedUrl());
        click(licence, R.string.label_close);
        assertTrue(licence.isFinishing());
    }

    @Test
    public void advancedAndMirrorOpenTheSavedCutsOnlyWhenThereAreSome() throws Exception {
        // The cut screen saves into this folder, which lives on the test's disk, so its old
        // contents are removed first.
        File cuts = new File(CutConstants.cutFolderPath);
        File[] old = cuts.listFiles();
        // listFiles gives null when the folder does not exist yet, and the loop condition allows
        // that.
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        click(home, R.string.label_advanced);
        click(home, R.string.label_replicate_mirror);
        // With no saved cuts, neither button starts anything, although both clicks must still find
        // their buttons.
        assertNull(shadowOf(home).getNextStartedActivity());
        // A cut folder that cannot be listed (here a file in its place).
        cuts.delete();
        cuts.getParentFile().mkdirs();
        // A plain file in place of the folder makes listFiles return null, and the buttons must
        // still start nothing.
        cuts.createNewFile();
        click(home, R.string.label_advanced);
        click(home, R.string.label_replicate_mirror);
        assertNull(shadowOf(home).getNextStartedActivity());
        cuts.delete();

        cuts.mkdirs();
        // One saved cut is enough for both buttons to open the same gallery screen; the isMirror
        // extra is all that tells them apart.
        new File(cuts, "1_trimmed.png").createNewFile();
        click(home, R.string.label_advanced);
        Intent gallery = shadowOf(home).getNextStartedActivity();
        assertEquals(EditGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertFalse(gallery.getBooleanExtra("isMirror", false));
        click(home, R.string.label_replicate_mirror);
        assertTrue(shadowOf(home).getNextStartedActivity().getBooleanExtra("isMirror", false));
        // The settings button opens its screen whether or not cuts exist.
        click(home, R.string.label_settings);
        assertEquals(SettingScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the view that shows the given text. */
    private static void click(Activity activity, int text) {
        // Searches from the decor view, so a button anywhere in the window counts. The test fails
        // when no view shows the text or when the click runs no listener.
        assertTrue(click(activity.getWindow().getDecorView(), activity.getString(text)));
    }

    /**
     * Depth-first search that clicks the first TextView, buttons included, whose text equals the
     * wanted string; contentEquals also compares styled text.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        // For a leaf view the instanceof check ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Stops at the first match, so a view with the same label later in the tree is never
            // clicked.
            if (click(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }
}
