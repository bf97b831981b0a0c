package com.km.draw.magic.cutcollage.view.touch;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A cut picture, sticker or text image added to the cut view.
 */
public class PathItem extends TouchItem {

    public PathItem(Bitmap bitmap, Resources resources) {
        super(bitmap);
    }

    /**
     * Places the item unscaled with its top-left corner at offset[0], offset[1].
     */
    public void place(Resources resources, int[] offset) {
        placeAt(offset[0], offset[1]);
    }
}
