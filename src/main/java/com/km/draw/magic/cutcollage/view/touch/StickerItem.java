package com.km.draw.magic.cutcollage.view.touch;

import android.graphics.Bitmap;

/**
 * A sticker item on the cut view.
 */
public class StickerItem extends TouchItem {

    public StickerItem(Bitmap bitmap) {
        super(bitmap);
    }
}
