/*
 * A display call looks the path up in the cache and decodes only on a miss; a decode that yields
 * null is not cached, so the next call for that path tries again.
 */
package com.km.draw.magic.cutcollage.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.km.draw.magic.bitfilter.util.BitmapLoader;

/**
 * Shows picture files in ImageViews, decoded no larger than needed for the given size and kept
 * in a small cache by path.
 */
public class ImageDisplayer {
    private final Context context;
    private final int width;
    private final int height;
    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count: 16 MiB holds, for
     * example, four 1024x1024 ARGB_8888 bitmaps of 4 MiB each.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public ImageDisplayer(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void display(String path, ImageView imageView) {
        Bitmap bitmap = cache.get(path);
        if (bitmap == null) {
            bitmap = BitmapLoader.loadScaled(context, width, height, false, null, path);
            if (bitmap != null) {
                cache.put(path, bitmap);
            }
        }
        imageView.setImageBitmap(bitmap);
    }

    public void clearCache() {
        cache.evictAll();
    }
}
