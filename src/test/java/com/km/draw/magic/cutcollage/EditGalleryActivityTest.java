/*
 * Robolectric tests for the gallery of saved cuts in the cut folder, built from files written by
 * EditActivityTest's helpers. They check that entries are ordered by last-modified time with the
 * newest first, that titles are formatted from that time, that a tap opens the viewer, or in
 * mirror mode the mirror screen which then closes the gallery, and that an empty folder shows a
 * warning and closes.
 */
package com.km.draw.magic.cutcollage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.km.draw.magic.R;
import com.km.draw.magic.crazymirror.CrazyMirrorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class EditGalleryActivityTest {

    private static Activity open(boolean mirror) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditGalleryActivity.class);
        // The mirror flag is put only when asked for, so the default launch carries no such extra.
        if (mirror) {
            intent.putExtra("isMirror", true);
        }
        return Robolectric.buildActivity(EditGalleryActivity.class, intent).setup().get();
    }

    private static void clearSavedCuts() {
        File[] saved = new File(CutConstants.cutFolderPath).listFiles();
        // listFiles gives null when the folder is missing, so the loop guards against it.
        for (int i = 0; saved != null && i < saved.length; i++) {
            saved[i].delete();
        }
    }

    @Test
    public void listsNewestFirstAndOpensTheViewerOrTheMirror() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        clearSavedCuts();
        String older = EditActivityTest.saveCut();
        // The older cut gets a fixed past time, while the copy written next gets the current time
        // and sorts first.
        new File(older).setLastModified(1000000000000L);
        String newer = older.replace(EditActivityTest.BASE, "1600000000000");
        // The copy has the same pixels under another stem, so only the time tells the two apart.
        EditActivityTest.save(android.graphics.BitmapFactory.decodeFile(older), newer);

        Activity gallery = open(false);
        GridView grid = gallery.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(newer, ((GalleryItem) grid.getAdapter().getItem(0)).getPath());
        // The title formats the file's last-modified time with this pattern in the default locale.
        assertEquals(new SimpleDateFormat("MMM dd hh:mm aaa").format(new Date(1000000000000L)),
                ((GalleryItem) grid.getAdapter().getItem(1)).getTitle());
        grid.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(gallery).getNextStartedActivity();
        assertEquals(AdvancedImageDisplayScreen.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newer, viewer.getStringExtra("imgPath"));

        Activity mirror = open(true);
        ((GridView) mirror.findViewById(R.id.gridView)).performItemClick(null, 1, 1);
        Intent crazy = shadowOf(mirror).getNextStartedActivity();
        assertEquals(CrazyMirrorActivity.class.getName(), crazy.getComponent().getClassName());
        assertEquals(older, crazy.getStringExtra("path"));
        assertTrue(mirror.isFinishing());
    }

    @Test
    public void noSavedCutWarnsAndCloses() {
        clearSavedCuts();
        Activity gallery = open(false);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.textWarn).getVisibility());
        assertTrue(gallery.isFinishing());
    }
}
