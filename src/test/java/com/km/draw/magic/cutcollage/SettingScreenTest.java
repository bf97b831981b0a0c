/*
 * Checks that the settings screen's magnifier toggles and chosen colour reach the loupe drawn by
 * the edit screen. Each loupeRingPixel call opens a fresh edit screen on a cut saved once through
 * another test's helper, presses a finger down and samples one pixel of the ring. The order of
 * steps matters: each settings change comes first, and a new edit screen then reads it.
 */
package com.km.draw.magic.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.km.colorpickerview.dialog.ColorPickerDialog;
import com.km.draw.magic.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {

    /** The edit view with a finger down on it, drawn; the colour where the loupe's ring tops out. */
    private static int loupeRingPixel(String cut) {
        // A new edit screen on every call, so it reads whatever the settings hold at that moment.
        Activity edit = EditActivityTest.open(cut);
        EraseView view = edit.findViewById(R.id.sticker);
        long t = SystemClock.uptimeMillis();
        // A finger held down at the centre brings up the loupe before the view is drawn into the
        // bitmap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
                view.getWidth() / 2f, view.getHeight() / 2f, 0));
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // The sample point comes from a quarter of the shorter side: a 480 by 800 view gives a
        // radius of 120, so the pixel read is (150, 30).
        float radius = Math.min(view.getWidth(), view.getHeight()) / 4f;
        return shot.getPixel((int) (radius * 1.25f), (int) (radius / 4));
    }

    /**
     * Gathers every SeekBar under the view in depth-first order; the indexes 0 and 1 used below
     * rely on that order.
     */
    private static void collectBars(View view, List<SeekBar> bars) {
        if (view instanceof SeekBar) {
            bars.add((SeekBar) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectBars(((ViewGroup) view).getChildAt(i), bars);
            }
        }
    }

    /**
     * Tells which drawable resource the toggle's image was created from.
     */
    private static int shownResource(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void togglesAndColourReachTheLoupes() throws Exception {
        // Storage access is granted before any screen that writes or reads the cut runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String cut = EditActivityTest.saveCut();
        Activity settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
        assertEquals(R.drawable.btn_on, shownResource(settings, R.id.imageview_checkbox_mgnify_adv_edit));
        // By default the advanced-edit magnifier is on and its ring is white.
        assertEquals(Color.WHITE, loupeRingPixel(cut));

        // Both toggles are switched off. The cut toggle is checked through the preference that the
        // cut screen's view reads, and the advanced-edit toggle through the loupe pixel itself.
        settings.findViewById(R.id.imageview_checkbox_mgnify_cut).performClick();
        settings.findViewById(R.id.imageview_checkbox_mgnify_adv_edit).performClick();
        assertEquals(R.drawable.btn_off, shownResource(settings, R.id.imageview_checkbox_mgnify_cut));
        assertEquals(R.drawable.btn_off, shownResource(settings, R.id.imageview_checkbox_mgnify_adv_edit));
        assertFalse(PrefsUtils.isCutMagnifyEnabled(settings)); // what the cut screen's view reads
        assertNotEquals(Color.WHITE, loupeRingPixel(cut));

        // Switches the advanced-edit magnifier back on so that the colour change below can show in
        // the ring.
        settings.findViewById(R.id.imageview_checkbox_mgnify_adv_edit).performClick();
        settings.findViewById(R.id.imageview_current_color).performClick();
        ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        List<SeekBar> bars = new ArrayList<>();
        collectBars(picker.getWindow().getDecorView(), bars);
        // Sets the first two bars of the picker, in tree order; once confirmed, these settings
        // must give pure green.
        bars.get(0).setProgress(120);
        bars.get(1).setProgress(100);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work, so the confirmed colour is stored and the swatch updated before
        // the checks.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Color.GREEN, PrefsUtils.getColor(settings));
        assertEquals(Color.GREEN, ((ColorDrawable) settings.findViewById(R.id.imageview_current_color)
                .getBackground()).getColor());
        assertEquals(Color.GREEN, loupeRingPixel(cut));
    }
}
