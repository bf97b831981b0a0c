/*
 * Turns two-finger touch events into a rotation angle in degrees. ACTION_DOWN and
 * ACTION_POINTER_DOWN record the two pointer ids, and when the second finger arrives both
 * positions are saved as the baseline. Each later move with both fingers down measures how far the
 * line between them has turned from that baseline, then notifies the listener. The baseline is
 * never updated during moves, so the angle is the total turn since the second finger went down,
 * not the change since the last event.
 */
package com.km.draw.magic.cutcollage;

import android.view.MotionEvent;

public class RotateGestureDetector {
    private int pointerCount = 0;
    private int firstPointerId;
    private int secondPointerId;
    /**
     * Positions of both pointers at the moment the second one went down.
     */
    private float lastFirstX;
    private float lastFirstY;
    private float lastSecondX;
    private float lastSecondY;


    private RotateListener listener;
    /**
     * Last computed angle; it stays as it is when fingers lift and changes only on the next
     * two-finger move.
     */
    private float rotation;

    public RotateGestureDetector(RotateListener listener) {
        super();
        this.listener = listener;
        this.firstPointerId = -1;
        this.secondPointerId = -1;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent event) {

        pointerCount = event.getPointerCount();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:

                firstPointerId = event.getPointerId(event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
                firstPointerId = -1;

                break;
            case MotionEvent.ACTION_MOVE:
                // -1 marks an empty pointer slot; both ids must be set and at least two pointers
                // must be down.
                if (firstPointerId != -1 && secondPointerId != -1 && pointerCount > 1) {


                    float firstX = event.getX(event.findPointerIndex(firstPointerId));
                    float firstY = event.getY(event.findPointerIndex(firstPointerId));

                    float secondX = event.getX(event.findPointerIndex(secondPointerId));
                    float secondY = event.getY(event.findPointerIndex(secondPointerId));


                    rotation = computeAngle(secondX, secondY, firstX, firstY, lastSecondX, lastSecondY, lastFirstX, lastFirstY);

                    if (listener != null) {
                        listener.onRotate(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                secondPointerId = event.getPointerId(event.getActionIndex());
                lastFirstX = event.getX(event.findPointerIndex(firstPointerId));
                lastFirstY = event.getY(event.findPointerIndex(firstPointerId));

                lastSecondX = event.getX(event.findPointerIndex(secondPointerId));
                lastSecondY = event.getY(event.findPointerIndex(secondPointerId));

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When any secondary pointer lifts, the second id is cleared, so updates stop
                // until another finger goes down and sets a new baseline.
                secondPointerId = -1;
                break;

        }

        // Every event is reported as handled.
        return true;
    }

    private float computeAngle(float currentSecondX, float currentSecondY, float currentFirstX, float currentFirstY, float lastSecondX, float lastSecondY, float lastFirstX, float lastFirstY) {
        float angle = 0;
        // atan2 of the vector from the first pointer to the second gives the line's direction in
        // radians.
        double currentAngleRad = Math.atan2((double) (currentSecondY - currentFirstY), (double) (currentSecondX - currentFirstX));

        double lastAngleRad = Math.atan2((double) (lastSecondY - lastFirstY), (double) (lastSecondX - lastFirstX));

        // Both angles are narrowed to float before they are subtracted.
        double rotationRad = (float) currentAngleRad - (float) lastAngleRad;
        angle = (float) Math.toDegrees((float)rotationRad);
        // Wraps the result into -180..180: a current angle of 170 deg against a baseline of -170
        // deg gives 340, which becomes -20, the short way round.
        angle= angle% 360;

        if (angle<-180f){
            angle+=360.0f;
        }
        if(angle>180f){
            angle-=360.0f;
        }

        return angle;
    }

    public static interface RotateListener {
        void onRotate(RotateGestureDetector detector);
    }
}
