package com.km.draw.magic.cutcollage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps bitmaps as PNG files for BitmapHistory and remembers which files it wrote, so clear()
 * removes them all.
 */
public class BitmapFileStore {
    private final List<String> paths = new ArrayList<String>();

    public BitmapFileStore(Context context) {
    }

    public void save(String path, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            paths.add(path);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtils.close(out);
        }
    }

    /**
     * Decodes a mutable bitmap, or null when the file can't be read.
     */
    public Bitmap load(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public void remove(String path) {
        new File(path).delete();
        paths.remove(path);
    }

    public void clear() {
        for (String path : paths) {
            new File(path).delete();
        }
        paths.clear();
    }
}
