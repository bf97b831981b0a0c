package com.km.draw.magic.cutcollage.view.touch;

import android.graphics.Bitmap;

/**
 * A picture item drawn under the stickers and paths.
 */
public class ImageItem extends TouchItem {

    public ImageItem(Bitmap bitmap) {
        super(bitmap);
    }

    /**
     * A position for an item: centre, scale (one for both axes, or one per axis) and angle.
     */
    public static class ItemEditor {
        float xOff, yOff, scale = 1, scaleX = 1, scaleY = 1, angle;
        boolean updateScale, updateScaleXY, updateAngle;

        public void set(float centerX, float centerY, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle,
                        float angle) {
            this.xOff = centerX;
            this.yOff = centerY;
            this.updateScale = updateScale;
            this.scale = updateScale ? scale : 1;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = updateScaleXY ? scaleX : 1;
            this.scaleY = updateScaleXY ? scaleY : 1;
            this.updateAngle = updateAngle;
            this.angle = updateAngle ? angle : 0;
        }
    }
}
