// Replacement for the maker's edge-cut library, which can't be had: it keeps the pixels of the
// picture that lie inside the closed stroke and the clip rectangle, and clears the rest.
package com.km.edgedetection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;

public class EdgeDetection {

    /**
     * Returns a picture of the same size as image, holding its pixels inside both strokePath
     * (closed, filled) and clipRect, and fully transparent (0) everywhere else.
     */
    public static Bitmap cutAlongEdges(Bitmap image, Path strokePath, Rect clipRect) {
        Bitmap result = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.clipRect(clipRect);
        canvas.clipPath(strokePath);
        canvas.drawBitmap(image, 0, 0, null);
        return result;
    }
}
