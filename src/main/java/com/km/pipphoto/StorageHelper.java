package com.km.pipphoto;

import android.os.Environment;

import java.io.File;

public class StorageHelper {

    /**
     * The folder the camera screens save their photos in, Pictures/MagicCamera. It is not created
     * here; the callers make it before writing.
     */
    public static File getPhotoDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MagicCamera");
    }
}
