/*
 * Posted by FlashThread to the UI thread after the torch is switched off. It shows the red lamp
 * off animation and clears redLampOn so the next cycle lights the torch again. It does nothing
 * once the thread has been asked to stop.
 */
package info.lanvidex.flashlight;

import android.graphics.drawable.AnimationDrawable;

class TorchOffRunnable implements Runnable {

    final FlashThread flashThread;

    TorchOffRunnable(FlashThread aFlashThread){
        flashThread = aFlashThread;
    }

    @Override
    public void run() {
        if (!this.flashThread.stopRequested) {
            flashThread.activity.yellowLamp.setImageResource(R.drawable.red_light_off);
            if (flashThread.activity.yellowLamp.getDrawable() != null) {
                ((AnimationDrawable) flashThread.activity.yellowLamp.getDrawable()).start();
            }
            flashThread.activity.redLampOn = false;
        }
    }
}
