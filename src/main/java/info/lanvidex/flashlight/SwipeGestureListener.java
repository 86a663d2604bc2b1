/*
 * Sorts a fling by its stronger axis and forwards it to a SwipeControl: right and left go to
 * onSwipeRight and onSwipeLeft, down to turnOff and up to turnOn. It returns what the control
 * returns, or false when the fling is too small or slow.
 */
package info.lanvidex.flashlight;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    final SwipeControl control;

    SwipeGestureListener(SwipeControl aControl) {
        control = aControl;
    }

    @Override public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        boolean result = false;

        final int SWIPE_THRESHOLD = 100;
        final int SWIPE_VELOCITY_THRESHOLD = 100;
        try {
            float diffY = event2.getY() - event1.getY();
            float diffX = event2.getX() - event1.getX();
            // The axis with the larger movement wins. The fling must move more than 100 px along
            // it, at more than 100 px per second. For example, a 150 px upward fling at 300 px/s
            // calls turnOn, while a 90 px one returns false.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffX > 0) {
                        result = control.onSwipeRight();
                    } else {
                        result = control.onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        result = control.turnOff();
                    } else {
                        result = control.turnOn();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return result;
    }
}
