/*
 * Feeds every touch on its view to a GestureDetector and reports a fling as a swipe only when it
 * is mostly sideways, longer than 100 px and faster than 100 px per second; subclasses override
 * the two empty callbacks.
 */
package com.km.pipphoto;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns a horizontal fling on the view it listens to into onSwipeRight (finger moved right) or
 * onSwipeLeft. It takes every touch, so the view gets no clicks of its own.
 */
public class SwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The detector can pass a null first event when it did not see the down, so such a
                // fling is dropped.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Example: a move of dx = -150 and dy = 40 at 300 px/s sideways passes all three
                // tests and calls onSwipeLeft, while dx = 80 fails the distance test.
                if (Math.abs(dx) > Math.abs(e2.getY() - e1.getY()) && Math.abs(dx) > SWIPE_DISTANCE
                        && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
