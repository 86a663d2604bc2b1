/*
 * Posted by FlashThread to the UI thread to light the torch: it starts the red lamp blink
 * animation and sets the shared camera parameters to torch mode. It skips all of this once its
 * thread has been asked to stop, or after onStop has released the camera and set it to null.
 */
package info.lanvidex.flashlight;

import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;

class TorchOnRunnable implements Runnable {

    final FlashThread flashThread;

    TorchOnRunnable(FlashThread aFlashThread){
        flashThread = aFlashThread;
    }

    @Override
    public void run() {
        if (!this.flashThread.stopRequested)
            if (flashThread.activity.camera != null) {
                flashThread.activity.yellowLamp.setImageResource(R.drawable.red_light_blink);
                if (flashThread.activity.yellowLamp.getDrawable() != null) {
                    ((AnimationDrawable) flashThread.activity.yellowLamp.getDrawable()).start();
                }

                // The same Parameters object is reused, and FlashThread later sets it back to off.
                flashThread.activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                flashThread.activity.camera.setParameters(flashThread.activity.cameraParameters);
            }
    }
}
