/*
 * Turns the wheel's horizontal scroll position into a speed level and writes it to speedText,
 * which FlashThread reads on each cycle. When the level changes while the flash is on, it stops
 * the running thread and calls turnOnFlash to start a fresh one.
 */
package info.lanvidex.flashlight;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final MainActivity activity;

    ScrollListener(MainActivity aMainActivity) {
        activity = aMainActivity;
    }

    @Override
    public void onScrollChanged() {
        int x = activity.wheel.getScrollX();
        int innerWidth = activity.wheel.getChildAt(0).getWidth();
        int wheelWidth = activity.wheel.getWidth();

        try {
            // The scrollable range is split into 30 integer steps: a 600 px range gives 20 px
            // steps, so x = 130 gives level 6.
            int newSpeedLevel = (int) ((float) x / ((innerWidth - wheelWidth) / 30));
            if (activity.speedLevel != newSpeedLevel) {
                activity.speedText.setText("" + newSpeedLevel);
                if (activity.flashOn) {
                    for (FlashThread flashThread : activity.flashThreads) {
                        flashThread.stopRequested = true;
                        flashThread.interrupt();
                    }
                    activity.flashThreads.clear();
                    activity.turnOnFlash();
                }
                activity.speedLevel = newSpeedLevel;
            }
        } catch (Exception e) {
        }
    }
}
