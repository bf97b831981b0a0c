/*
 * Turns a stream of MotionEvents into position, scale and angle updates for one item that a
 * StickerListener finds, reads and applies. Each event is first copied into the shared TouchInfo.
 * On the first finger the listener is asked for the item under it, and anchor snapshots that
 * item's state together with the fingers' midpoint, spread and angle. Each move builds a new state
 * from the change since that snapshot and hands it back through applyItemState, and a finger added
 * or lifted re-anchors.
 */
package com.km.view;

import android.view.MotionEvent;

/**
 * Turns touches into moves of the item under the finger: one finger drags it, two fingers also
 * scale and turn it (as far as its ItemState flags allow), and a touch that ends where it began,
 * with one finger, is a tap reported through notifyItemTapped.
 */
public class TouchHandler {
    /**
     * How far (px) a finger may wander and still make a tap.
     */
    private static final float TAP_SLOP = 10;

    private final StickerListener listener;
    /**
     * One instance is refilled on every event and passed to each listener call, so a listener that
     * keeps it past the call sees later events; TouchInfo.set(TouchInfo) makes a copy.
     */
    private final TouchInfo touchInfo = new TouchInfo();
    private final StickerItem.ItemState startState = new StickerItem.ItemState();
    private final StickerItem.ItemState newState = new StickerItem.ItemState();
    private Object item;
    private boolean tap;
    /**
     * downX/downY hold the first finger's position at ACTION_DOWN for the tap test; the start
     * fields hold the midpoint, spread and angle at the last anchor.
     */
    private float downX, downY, startX, startY, startDistance, startAngle;

    public TouchHandler(StickerListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        touchInfo.set(event);
        // Runs before the switch so that an ACTION_UP ending beyond TAP_SLOP clears the tap before
        // it is reported. Example: down at (100,100) and up at (106,108) is exactly 10 px, not
        // more than 10, so it is still a tap; (107,108) is not.
        if ((action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
                && Math.hypot(touchInfo.getX() - downX, touchInfo.getY() - downY) > TAP_SLOP) tap = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // May be null; then tap stays false, anchor returns at once and moves are ignored,
                // but moveItem is still told null.
                item = listener.findItemAt(touchInfo);
                tap = item != null;
                downX = touchInfo.getX();
                downY = touchInfo.getY();
                listener.moveItem(item, touchInfo);
                anchor();
                break;
            // The finger set changed, so the old midpoint and spread no longer fit; without
            // re-anchoring, a second finger would jump the item by half the distance between the
            // fingers. Any second finger also rules out a tap.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                tap = false;
                anchor();
                break;
            case MotionEvent.ACTION_MOVE:
                if (item != null) move();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (tap && action == MotionEvent.ACTION_UP) listener.notifyItemTapped(item, touchInfo);
                item = null;
                listener.moveItem(null, touchInfo);
                break;
        }
        return true;
    }

    /**
     * Starts a gesture stage from the item's state and the fingers now down.
     */
    private void anchor() {
        if (item == null) return;
        listener.readItemState(item, startState);
        startX = touchInfo.midX();
        startY = touchInfo.midY();
        startDistance = touchInfo.distance();
        startAngle = touchInfo.angle();
    }

    private void move() {
        float scale = startState.scale, scaleX = startState.scaleX, scaleY = startState.scaleY;
        float angle = startState.angle;
        // Scale and angle change only with two or more fingers; the startDistance check avoids
        // dividing by zero when the anchor saw two fingers on the same spot.
        if (touchInfo.getPointerCount() > 1 && startDistance > 0) {
            // Example: fingers 100 px apart at the anchor and 150 px now give ratio 1.5, so a
            // scale of 2 becomes 3.
            float ratio = touchInfo.distance() / startDistance;
            if (startState.updScale) scale *= ratio;
            if (startState.updScaleXY) {
                scaleX *= ratio;
                scaleY *= ratio;
            }
            if (startState.updAngle) angle += touchInfo.angle() - startAngle;
        }
        // Position follows the midpoint's shift: a start x of 50 with the midpoint moved from 200
        // to 230 gives 80. The upd flags pass through unchanged.
        newState.set(startState.x + touchInfo.midX() - startX, startState.y + touchInfo.midY() - startY,
                startState.updScale, scale, startState.updScaleXY, scaleX, scaleY, startState.updAngle, angle);
        listener.applyItemState(item, newState, touchInfo);
    }

    public interface StickerListener {
        Object findItemAt(TouchInfo touchInfo);

        /**
         * item is the one touched (null when none is or on release).
         */
        void moveItem(Object item, TouchInfo touchInfo);

        void readItemState(Object item, StickerItem.ItemState state);

        boolean applyItemState(Object item, StickerItem.ItemState state, TouchInfo touchInfo);

        /**
         * Called on a tap on an item.
         */
        void notifyItemTapped(Object item, TouchInfo touchInfo);
    }

    /**
     * The fingers down in the last event: their positions and pressures.
     */
    public static class TouchInfo {
        private static final int MAX_POINTERS = 10;
        private final float[] xs = new float[MAX_POINTERS];
        private final float[] ys = new float[MAX_POINTERS];
        private final float[] pressures = new float[MAX_POINTERS];
        private int pointerCount;
        private boolean down;

        void set(MotionEvent event) {
            int action = event.getActionMasked();
            // A finger going up is still in its event; it is left out here.
            int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            pointerCount = 0;
            for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
                if (i == skip) continue;
                xs[pointerCount] = event.getX(i);
                ys[pointerCount] = event.getY(i);
                pressures[pointerCount] = event.getPressure(i);
                pointerCount++;
            }
            // On ACTION_UP the lifting finger is still counted, so pointerCount stays 1 and down
            // alone turns false.
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public void set(TouchInfo other) {
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
            pointerCount = other.pointerCount;
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

        /**
         * The arrays are returned as they are, not copied; only the first getPointerCount entries
         * belong to the last event and the rest keep older values.
         */
        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return pointerCount;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        float midX() {
            return pointerCount > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        float midY() {
            return pointerCount > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        float distance() {
            return pointerCount > 1 ? (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]) : 0;
        }

        /**
         * Radians in -π..π from the first finger toward the second; with the view's y axis
         * pointing down, a growing angle turns clockwise on screen.
         */
        float angle() {
            return pointerCount > 1 ? (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]) : 0;
        }
    }
}
