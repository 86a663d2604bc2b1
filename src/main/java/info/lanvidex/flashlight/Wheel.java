/*
 * HorizontalScrollView with two changes to touch handling. It takes touches away from its children
 * only while swipeEnabled is true, and it never passes ACTION_UP to the superclass. swipeEnabled
 * starts true, and nothing here changes it.
 */
package info.lanvidex.flashlight;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

class Wheel extends HorizontalScrollView {
    private boolean swipeEnabled = true;

    public Wheel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Wheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Wheel(Context context) {
        super(context);
    }

    @TargetApi(21)
    public Wheel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Both conditions must hold; with swipeEnabled false, child views always keep the gesture.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean processed = false;

        switch (event.getAction()) {
            // Returning false without calling the superclass means the base scroll view never sees
            // the finger lift, so any release handling it has, such as flinging, is skipped.
            case MotionEvent.ACTION_UP:
                break;
            default:
                processed = super.onTouchEvent(event);
        }
        return processed;
    }
}
