package info.lanvidex.flashlight;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that hands every touch to a GestureDetector, whose SwipeGestureListener calls the
 * swipe methods below; a subclass overrides the ones it acts on.
 */
abstract class SwipeControl implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    SwipeControl(Context context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The detector's result is returned, so a touch it does not consume falls through to the
        // view's own onTouchEvent.
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Both swipes default to false, meaning not handled, unless a subclass overrides them.
     */
    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public abstract boolean turnOn();

    public abstract boolean turnOff();
}
