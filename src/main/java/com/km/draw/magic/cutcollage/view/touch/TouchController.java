/*
 * Each gesture edits relative to an anchor: the item's position from updateItem, plus the fingers'
 * position, spread and angle at that moment. Every move builds a new position from the anchor plus
 * the change in the fingers, and hands it to applyEdit. The anchor is taken again whenever the
 * finger count changes, so adding or lifting a finger doesn't make the item jump. Only ACTION_DOWN
 * picks the item with hitTest, so each gesture needs it first.
 */
package com.km.draw.magic.cutcollage.view.touch;

import android.view.MotionEvent;

import com.km.draw.magic.cutcollage.view.touch.ImageItem.ItemEditor;

/**
 * Turns touches into item edits: one finger drags the item under it, two fingers also scale and
 * rotate it. A tap on an item (no drag) is reported through notifyItemTapped.
 */
public class TouchController {
    /**
     * A one-finger touch that strays more than 10 pixels on either axis from the down point is a
     * drag, not a tap; any two-finger move is a drag.
     */
    private static final float TAP_SLOP = 10;

    /**
     * The view that holds the items.
     */
    public interface EditCallback {
        Object hitTest(TouchState touchState);

        void updateItem(Object item, ItemEditor editor);

        boolean applyEdit(Object item, ItemEditor editor, TouchState touchState);

        void bringToFront(Object item, TouchState touchState);

        void notifyItemTapped(Object item, TouchState touchState);
    }

    private final EditCallback callback;
    private final TouchState state = new TouchState();
    private final ItemEditor start = new ItemEditor();
    private final ItemEditor editor = new ItemEditor();
    private Object item;
    private TouchItem selected;
    private float startX, startY, startSpan, startAngle, downX, downY;
    private int startCount;
    private boolean moved;

    public TouchController(EditCallback callback) {
        this.callback = callback;
    }

    public boolean onTouchEvent(MotionEvent event) {
        state.read(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            item = callback.hitTest(state);
            if (selected != null) selected.selected = false;
            // Only a TouchItem gets the selected flag, and the previous one loses it even when the
            // touch hits nothing.
            selected = item instanceof TouchItem ? (TouchItem) item : null;
            if (selected != null) selected.selected = true;
            callback.bringToFront(item, state);
            downX = state.getX();
            downY = state.getY();
            moved = false;
            anchor();
        } else if (item != null && action == MotionEvent.ACTION_MOVE) {
            if (state.getPointerCount() != startCount) anchor();
            float dx = state.getX() - startX, dy = state.getY() - startY;
            if (Math.abs(state.getX() - downX) > TAP_SLOP || Math.abs(state.getY() - downY) > TAP_SLOP
                    || startCount > 1) moved = true;
            float scale = 1, turn = 0;
            // Scale is a ratio to the anchor: fingers 100 px apart at the anchor and 150 px apart
            // now give 1.5. A startSpan of 0 leaves scale 1 and turn 0 rather than dividing by
            // zero. Turn is in radians.
            if (startCount > 1 && startSpan > 0) {
                scale = span() / startSpan;
                turn = angle() - startAngle;
            }
            // The update flags carry over from the anchor, so editor.set keeps scale at 1 or angle
            // at 0 for any part that updateItem left off.
            editor.set(start.xOff + dx, start.yOff + dy, start.updateScale, start.scale * scale,
                    start.updateScaleXY, start.scaleX * scale, start.scaleY * scale,
                    start.updateAngle, start.angle + turn);
            callback.applyEdit(item, editor, state);
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            // A finger joining or leaving re-anchors, since read has already counted the new set
            // of fingers.
            if (item != null) anchor();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A gesture that dragged reports no tap, and CANCEL never reports one; bringToFront
            // gets null once the gesture ends.
            Object tapped = moved ? null : item;
            item = null;
            callback.bringToFront(null, state);
            if (tapped != null && action == MotionEvent.ACTION_UP) callback.notifyItemTapped(tapped, state);
        }
        return true;
    }

    /** Takes the item's present position and the fingers' as the start of the gesture. */
    private void anchor() {
        if (item == null) return;
        callback.updateItem(item, start);
        startCount = state.getPointerCount();
        startX = state.getX();
        startY = state.getY();
        startSpan = span();
        startAngle = angle();
    }

    private float span() {
        // With fewer than two fingers there is no spread, so 0, which the move step treats as no
        // scaling.
        if (state.getPointerCount() < 2) return 0;
        return (float) Math.hypot(state.xs[1] - state.xs[0], state.ys[1] - state.ys[0]);
    }

    private float angle() {
        if (state.getPointerCount() < 2) return 0;
        // The angle of the line from the first finger to the second, in radians.
        return (float) Math.atan2(state.ys[1] - state.ys[0], state.xs[1] - state.xs[0]);
    }

    /**
     * The fingers of the present touch. getX/getY give the first finger, or the midpoint of the
     * first two.
     */
    public static class TouchState {
        float[] xs = new float[2];
        float[] ys = new float[2];
        float[] pressures = new float[2];
        int count;
        boolean down;

        public TouchState() {
        }

        void read(MotionEvent event) {
            int action = event.getActionMasked();
            // A finger being lifted no longer counts.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            count = 0;
            // Only the first two remaining fingers are kept; any further fingers are ignored.
            for (int i = 0; i < event.getPointerCount() && count < 2; i++) {
                if (i == lifted) continue;
                xs[count] = event.getX(i);
                ys[count] = event.getY(i);
                pressures[count++] = event.getPressure(i);
            }
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        /**
         * Copies the arrays, so later read calls on the other state leave this copy unchanged.
         */
        public void set(TouchState other) {
            xs = other.xs.clone();
            ys = other.ys.clone();
            pressures = other.pressures.clone();
            count = other.count;
            down = other.down;
        }

        public boolean isDown() {
            return down;
        }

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
            return count;
        }

        /**
         * Two fingers at (0,0) and (100,50) give (50,25).
         */
        public float getX() {
            return count > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float getY() {
            return count > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }
    }
}
