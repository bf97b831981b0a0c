/*
 * Holds app-wide constants and shared static state for the cut screens: storage folder paths, the
 * icons and labels of the effect picker, file-name suffixes and two static bitmap slots. The paths
 * are built once, when the class loads, from the external storage root.
 */
package com.km.draw.magic.cutcollage;

import android.graphics.Bitmap;
import android.os.Environment;

import com.km.draw.magic.R;

import java.io.File;

public class CutConstants {
    /**
     * This is a mutable static, so a change made on one screen is seen by every other.
     */
    public static int closeTolerance=30;
    public static final String cutFolderPath = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "photoapps"
            + File.separator +"PhotoCutPaste"

            + File.separator
            + "Cut";


    /**
     * The two help paths spell their folder name in different letter case (_Help here, _HELP
     * below), and a case-sensitive file system treats these as separate folders.
     */
    public static final String cutHelpFolderPath = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "photoapps"
            + File.separator +"PhotoCutPaste_Help"

            + File.separator
            + "Cut";

    public static final String advanceCutFolderPath = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "photoapps"
            + File.separator+"PhotoCutPaste"

            + File.separator
            + "AdvanceCut";

    public static final String advanceCutHelpFolderPath = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "photoapps"
            + File.separator+"PhotoCutPaste_HELP"

            + File.separator
            + "AdvanceCut";

    /**
     * Runs parallel to effectNames: index i in each array describes the same effect, six entries
     * each, so both arrays must change together.
     */
    public static final int[] effectIcons = new int[]{
            R.drawable.effect_flipvertical_normal,
            R.drawable.effect_fliphorizontal_normal,
            R.drawable.effect_blackandwhite_normal,
            R.drawable.effect_oldphoto_normal,
            R.drawable.effect_sepia_normal,
            R.drawable.effect_orignal_normal
            };
    public static String[] effectNames=new String[]{"Flip Vertical","Flip Horizontal","Black and White","Old Photo","Sepia","Original"};

    /**
     * Static, shared by the edit screen and its effect tasks; the edit view lets them go when the
     * edit screen closes.
     */
    public static Bitmap cutBitmap = null;
    public static Bitmap advanceCutBitmap = null;

    /**
     * The three suffixes are mutable statics shared by every screen that uses them.
     */
    public static String croppedSuffix = "_cropped";
    public static String trimmedSuffix = "_trimmed";
    public static String originalSuffix = "_original";
}
