/*
 * Runnable that MainActivity starts on a new thread to open the camera after a 200 ms pause,
 * storing the camera and its parameters in the activity's fields. If the camera is already open,
 * it only fills in missing parameters. An open failure is logged and leaves camera null.
 */
package info.lanvidex.flashlight;

import android.hardware.Camera;
import android.util.Log;

class CameraOpener implements Runnable {
    final MainActivity activity;

    CameraOpener(MainActivity aMainActivity) {
        activity = aMainActivity;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (activity.camera == null) {
            try {
                activity.camera = Camera.open();
                activity.camera.startPreview();
                activity.camera.autoFocus(null);
                // This one Parameters object is kept and reused; the flash code changes its mode
                // and passes it back to setParameters.
                activity.cameraParameters = activity.camera.getParameters();
                Log.v("err", "err : not error: ");
            } catch (RuntimeException e) {
                e.printStackTrace();
                Log.v("err", "err : " + e.getMessage());
            }
        } else {
            if (activity.cameraParameters == null)
                activity.cameraParameters = activity.camera.getParameters();
        }
    }
}
