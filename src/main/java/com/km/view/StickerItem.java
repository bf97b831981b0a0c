package com.km.view;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * An item that TouchHandler moves, scales and turns: a centre, a scale and a rotation (radians),
 * with the unrotated box used for hit tests. As with TextArtItem, a change that would put the box
 * wholly past a 100 px margin of the screen is refused.
 */
public class StickerItem {
    protected float centerX, centerY, scaleX = 1, scaleY = 1, rotation;
    protected float left, top, right, bottom;
    protected final int width, height;
    private int screenWidth, screenHeight;

    public StickerItem(int width, int height, Resources r) {
        this.width = width;
        this.height = height;
        updateScreenSize(r);
    }

    private void updateScreenSize(Resources r) {
        DisplayMetrics dm = r.getDisplayMetrics();
        boolean landscape = r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        screenWidth = landscape ? Math.max(dm.widthPixels, dm.heightPixels) : Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = landscape ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
    }

    /**
     * Puts the item unscaled and unturned with its top-left corner at topLeft.
     */
    public void place(Resources r, int[] topLeft) {
        updateScreenSize(r);
        setBox(topLeft[0] + width / 2f, topLeft[1] + height / 2f, 1, 1, 0);
    }

    public boolean restoreState(ItemState state) {
        float w2 = width / 2f * state.getScale(), h2 = height / 2f * state.getScale();
        if (state.getX() - w2 > screenWidth - 100 || state.getX() + w2 < 100
                || state.getY() - h2 > screenHeight - 100 || state.getY() + h2 < 100)
            return false;
        setBox(state.getX(), state.getY(), state.getScale(), state.getScale(), state.getAngle());
        return true;
    }

    private void setBox(float x, float y, float sx, float sy, float angle) {
        centerX = x;
        centerY = y;
        scaleX = sx;
        scaleY = sy;
        rotation = angle;
        left = x - width / 2f * sx;
        right = x + width / 2f * sx;
        top = y - height / 2f * sy;
        bottom = y + height / 2f * sy;
    }

    public boolean contains(float x, float y) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Where an item is and how it is scaled and turned. The upd* flags tell TouchHandler which of
     * uniform scale, per-axis scale and angle a gesture may change.
     */
    public static class ItemState {
        float x, y, scale = 1, scaleX = 1, scaleY = 1, angle;
        boolean updScale, updScaleXY, updAngle;

        public void set(float x, float y, boolean updScale, float scale, boolean updScaleXY, float scaleX,
                        float scaleY, boolean updAngle, float angle) {
            this.x = x;
            this.y = y;
            this.updScale = updScale;
            this.scale = scale;
            this.updScaleXY = updScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updAngle = updAngle;
            this.angle = angle;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
