package info.lanvidex.flashlight;

import android.hardware.Camera;

/**
 * Background loop that blinks the torch at the rate shown in speedText until stopRequested is set.
 */
public class FlashThread extends Thread {

    /**
     * Plain, non-volatile flag that is checked after every sleep; interrupt() is also called so a
     * sleep ends early.
     */
    public boolean stopRequested = false;

    final MainActivity activity;

    public FlashThread(MainActivity aActivity) {
        super();

        activity = aActivity;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (this.stopRequested) return;

            // Reads the speed from the UI text; a non-numeric value throws and ends the thread.
            int speed = Integer.parseInt(activity.speedText.getText().toString());

            if (!activity.redLampOn) {
                activity.runOnUiThread(new TorchOnRunnable(this));
                if (this.stopRequested) return;
                activity.redLampOn = true;
            }

            // Speed 0 keeps the torch on steadily and polls every 100 ms instead of blinking.
            if ( speed <= 0) continue;

            // Sleep for some time (delay)
            try {
                Thread.sleep(activity.blinkPeriod / speed);
            } catch (InterruptedException e) {
            }
            // The torch is switched off on this background thread, while it is switched on through
            // the UI thread. Locking the activity keeps onStop from releasing the camera between
            // the check and its use.
            synchronized (activity) {
                if (this.stopRequested) return;
                activity.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                activity.camera.setParameters(activity.cameraParameters);
            }

            if (this.stopRequested) return;
            activity.runOnUiThread(new TorchOffRunnable(this));

            // Sleep for some time (delay)
            try {
                Thread.sleep(activity.blinkPeriod / speed);
            } catch (InterruptedException e) {
            }
        }
    }
}
