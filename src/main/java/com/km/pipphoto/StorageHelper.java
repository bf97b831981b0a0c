package com.km.pipphoto;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

public class StorageHelper {

    /**
     * The folder the camera screens save their photos in, Pictures/MagicCamera. It is not created
     * here; the callers make it before writing.
     */
    public static File getPhotoDirectory() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MagicCamera");
    }

    /**
     * Opens the system page of this app's details, where a refused permission can be granted.
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
