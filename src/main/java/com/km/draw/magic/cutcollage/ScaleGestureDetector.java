/*
 * Turns two-finger pinch events into a running scale factor. When the second finger goes down, the
 * distance between the two fingers is saved. Each move compares the new distance with the previous
 * one, adds or subtracts the relative change and notifies the listener. scaleFactor carries over
 * between gestures and changes only through moves or setScale, so a caller can seed it with an
 * existing scale before the next pinch.
 */
package com.km.draw.magic.cutcollage;

import android.view.MotionEvent;

public class ScaleGestureDetector {
    private int pointerCount = 0;
    private int firstPointerId;
    private int secondPointerId;
    private float lastFirstX;
    private float lastFirstY;
    private float lastSecondX;
    private float lastSecondY;
    /**
     * Starts at 1 and is kept from going below minScale, with no upper limit.
     */
    private float scaleFactor = 1.0f;
    /**
     * Distance at the previous step; 0 means no two-finger gesture is in progress.
     */
    private float previousDistance = 0.0f;
    private float currentDistance = 0.0f;

    private float distanceRatio;

    private ScaleListener listener;
    private float minScale=0.3f;
    public ScaleGestureDetector(ScaleListener listener) {
        super();
        this.listener = listener;
        this.firstPointerId = -1;
        this.secondPointerId = -1;
    }

    public float getScale() {
        return scaleFactor;
    }

    public void setScale(float scaleFactor) {
        this.scaleFactor=scaleFactor;
    }

    public boolean onTouchEvent(MotionEvent event) {

        pointerCount = event.getPointerCount();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                firstPointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
                firstPointerId = -1;
                // Reset so the next gesture starts fresh; scaleFactor itself is kept.
                previousDistance = 0.0f;
                currentDistance = 0.0f;
                break;
            case MotionEvent.ACTION_MOVE:
                if (firstPointerId != -1 && secondPointerId != -1 && pointerCount > 1) {

                    float firstX = event.getX(event.findPointerIndex(firstPointerId));
                    float firstY = event.getY(event.findPointerIndex(firstPointerId));

                    float secondX = event.getX(event.findPointerIndex(secondPointerId));
                    float secondY = event.getY(event.findPointerIndex(secondPointerId));

                    currentDistance = (float) Math.sqrt(Math.pow(Math.abs(firstX - secondX), 2)
                            + Math.pow(Math.abs(firstY - secondY), 2));

                    // Each step is additive: growing from 100 to 110 px gives a ratio of 1.1 and
                    // adds 0.1; shrinking from 110 to 100 gives 1.1 and subtracts 0.1, so the same
                    // distance out and back cancels out.
                    if (previousDistance < currentDistance) {
                        distanceRatio = currentDistance / previousDistance;
                        scaleFactor += (distanceRatio - 1);
                        // previousDistance changes only when the distance changed, so a move at
                        // the same distance leaves the scale as it is.
                        previousDistance = currentDistance;
                    } else if (previousDistance > currentDistance) {
                        distanceRatio = previousDistance / currentDistance;
                        scaleFactor -= (distanceRatio - 1);
                        previousDistance = currentDistance;
                    }
                    // For example, 0.35 minus 0.1 gives 0.25, which is raised to 0.3.
                    scaleFactor = scaleFactor>=minScale? scaleFactor:minScale;

                    // The listener is called on every two-finger move, even when the distance did
                    // not change.
                    if (listener != null) {
                        listener.onScale(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                secondPointerId = event.getPointerId(event.getActionIndex());
                // These positions are used only to compute the starting distance.
                lastFirstX = event.getX(event.findPointerIndex(firstPointerId));
                lastFirstY = event.getY(event.findPointerIndex(firstPointerId));

                lastSecondX = event.getX(event.findPointerIndex(secondPointerId));
                lastSecondY = event.getY(event.findPointerIndex(secondPointerId));

                // Both distances start out equal, so the first move measures its change from this
                // point.
                previousDistance = (float) Math.sqrt(Math.pow(Math.abs(lastFirstX - lastSecondX), 2)
                        + Math.pow(Math.abs(lastFirstY - lastSecondY), 2));
                currentDistance = (float) Math.sqrt(Math.pow(Math.abs(lastFirstX - lastSecondX), 2)
                        + Math.pow(Math.abs(lastFirstY - lastSecondY), 2));

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When a secondary finger lifts, the pinch ends; if another finger goes down
                // instead, it replaces the second id and the gesture restarts from the new
                // distance.
                secondPointerId = -1;

                previousDistance = 0.0f;
                currentDistance = 0.0f;

                break;

        }

        return true;
    }

    public static interface ScaleListener {
        void onScale(ScaleGestureDetector detector);
    }


}
